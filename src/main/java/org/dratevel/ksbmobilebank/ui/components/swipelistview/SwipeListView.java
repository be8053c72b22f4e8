package org.dratevel.ksbmobilebank.ui.components.swipelistview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView inside a SwipeRefreshLayout, with optional swipe-to-dismiss of rows. Pull-to-refresh
 * starts disabled: a screen that wants it sets an OnRefreshListener and enables getSwipeToRefresh().
 */
public class SwipeListView extends FrameLayout {
	private SwipeRefreshLayout swipeToRefresh;
	private ListView list;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		swipeToRefresh = new SwipeRefreshLayout(context);
		swipeToRefresh.setEnabled(false);
		swipeToRefresh.addView(list, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(swipeToRefresh, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public ListView getList() {
		return list;
	}

	public SwipeRefreshLayout getSwipeToRefresh() {
		return swipeToRefresh;
	}

	public void setAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);
	}

	/**
	 * Lets rows be swiped sideways; see SwipeDismissListViewTouchListener for autoRemove.
	 */
	public void setupSwipeToDismiss(SwipeDismissListViewTouchListener.DismissCallbacks callbacks, boolean autoRemove) {
		list.setOnTouchListener(new SwipeDismissListViewTouchListener(list, callbacks, autoRemove));
	}
}
