/*
 * Base for tab fragments that fill a banner flipper from the cached banner list on each resume and
 * again on each banners-loaded broadcast received while resumed. Banners are used only on tall
 * screens. With no cached list, the flipper gets a single empty image and no click action.
 * Otherwise a ViewFlipperHolder receives the banners, a click opens the URL of the slide currently
 * shown, and touches go to the holder's gesture detector.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.AdBannerInfo;

public class FragmentWithBanners extends CustomTabFragment {

	protected View adFlipper;
	protected ViewFlipperHolder adHolder;

	@Override
	public void onResume() {
		super.onResume();
		loadBannerContent();
		activity.registerLocalBroadcastReceiver("ACTION_BANNERS_LOADED", bannersReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterLocalBroadcastReceiver(bannersReceiver);
	}

	private BroadcastReceiver bannersReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			logger.d("Got broadcast. banners receiver");
			loadBannerContent();
		}
	};

	// banners are shown only when the screen is taller than 800 pixels
	private boolean hasEnoughSpaceForBanners() {
		return UiUtils.getScreenSize(activity).y > 800;
	}

	public void loadBannerContent() {
		if (hasEnoughSpaceForBanners()) {
			List<AdBannerInfo> banners = rdc.getBanners();
			// getView() must already return the layout, so this works only after the fragment's
			// view exists.
			adFlipper = getView().findViewById(R.id.adv_flipper);

			if (banners == null) {
				ViewFlipper vFlipper = (ViewFlipper) adFlipper.findViewById(R.id.viewflipper);
				// Clearing first keeps repeated calls from piling up placeholder images.
				vFlipper.removeAllViews();

				ImageView iv = new ImageView(getActivity());
				vFlipper.addView(iv,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				adFlipper.setOnClickListener(null);
			} else {
				// A new holder is built on each load, and the click listener reads the field, so a
				// click always uses the latest holder.
				adHolder = new ViewFlipperHolder(adFlipper, getActivity());
				adFlipper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.openUrl(getActivity(), adHolder.getSelectedSlideUrl());
					}
				});
				adHolder.setBannerData(banners);

				// An empty list leaves the flipper's visibility as it was and adds no touch
				// handling.
				if (banners.size() > 0) {
					adFlipper.setVisibility(View.VISIBLE);

					adFlipper.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							adHolder.gestureDetector.onTouchEvent(event);
							return true;
						}
					});
				}
			}
		}
	}
}
