/*
 * Tracks one touch at a time in fields shared across events. ACTION_DOWN records the row under the
 * finger, and ACTION_MOVE chooses between a list scroll and a sideways swipe, then drags the row.
 * ACTION_UP or ACTION_CANCEL animates the row out or back. A dismissed row then goes through
 * dismiss, which may collapse its height, and then finish, which calls onDismiss and restores the
 * view.
 */
package org.dratevel.ksbmobilebank.ui.components.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Lets the user drag a row sideways. Let go past a third of the list width, the row slides out and
 * DismissCallbacks.onDismiss gets its position; otherwise it slides back. With autoRemove the row
 * also collapses before onDismiss; without it the callback removes the item itself. The row view
 * is put back in place afterwards, since the list reuses it.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView listView;
	private DismissCallbacks callbacks;
	private boolean autoRemove;
	private int slop;
	private long animationTime;
	/**
	 * Raw screen coordinates of the down event; every later delta is measured from them.
	 */
	private float downX, downY;
	private View downView;
	private int downPosition;
	private boolean swiping;

	public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks, boolean autoRemove) {
		this.listView = listView;
		this.callbacks = callbacks;
		this.autoRemove = autoRemove;
		slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		animationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downView = null;
			int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
			// Touches between rows, or on rows the callback refuses, leave downView null, so the
			// rest of the gesture is ignored.
			if (position != ListView.INVALID_POSITION && callbacks.canDismiss(position)) {
				// getChildAt takes an index among the visible children, hence the subtraction:
				// position 12 with first visible 10 is child 2.
				downView = listView.getChildAt(position - listView.getFirstVisiblePosition());
				downPosition = position;
				downX = event.getRawX();
				downY = event.getRawY();
			}
			// Returning false lets the list see the down event too, so taps and scrolls still
			// work.
			return false;
		case MotionEvent.ACTION_MOVE:
			if (downView == null)
				return false;
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			// Vertical movement wins ties: with dx = dy = 20 and slop 8, the touch is left to the
			// list.
			if (!swiping && Math.abs(dy) > slop && Math.abs(dy) >= Math.abs(dx)) {
				// The list scrolls; this touch swipes nothing.
				downView = null;
				return false;
			}
			if (!swiping && Math.abs(dx) > slop) {
				swiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// The list drops this touch, so it neither scrolls nor clicks.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				downView.setTranslationX(dx);
				// Alpha fades linearly with distance: on a 900 px list, a 300 px drag leaves alpha
				// 2/3, and alpha stays at 0 once the drag reaches the full width.
				downView.setAlpha(1 - Math.min(1, Math.abs(dx) / listView.getWidth()));
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping)
				return false;
			float offset = event.getRawX() - downX;
			// A cancelled gesture never dismisses. The width is divided as an int, so 1000 px
			// gives a threshold of 333 and a release 334 px away dismisses.
			final boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(offset) > listView.getWidth() / 3;
			// Copied into finals because the fields are reset below and the next touch may reuse
			// them before the animation ends.
			final View view = downView;
			final int pos = downPosition;
			// Passing null for a row that springs back also clears a listener left on this view's
			// animator by an earlier dismiss, so no stale onDismiss fires.
			view.animate().translationX(dismiss ? Math.signum(offset) * listView.getWidth() : 0)
					.alpha(dismiss ? 0 : 1).setDuration(animationTime)
					.setListener(!dismiss ? null : new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							dismiss(view, pos);
						}
					});
			swiping = false;
			downView = null;
			return true;
		}
		return false;
	}

	private void dismiss(final View view, final int position) {
		if (!autoRemove) {
			finish(view, position);
			return;
		}
		// Saves the declared layout height, which may be WRAP_CONTENT or MATCH_PARENT, so the
		// reused view gets it back after being squashed.
		final int height = view.getLayoutParams().height;
		ValueAnimator collapse = ValueAnimator.ofInt(view.getHeight(), 1).setDuration(animationTime);
		collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				view.requestLayout();
			}
		});
		collapse.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.getLayoutParams().height = height;
				finish(view, position);
			}
		});
		collapse.start();
	}

	private void finish(View view, int position) {
		callbacks.onDismiss(listView, new int[] { position });
		// Translation and alpha are reset only after the callback, since the list may bind this
		// same view to another item.
		view.setTranslationX(0);
		view.setAlpha(1);
	}
}
