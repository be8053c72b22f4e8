/*
 * Drives an ad banner carousel built from a ViewFlipper and an indicator row found in the given
 * layout. It fills both with one image and one dot per slide, and moves between slides on
 * horizontal flings reported by its own GestureDetector. The index field keeps the active dot and
 * the banner URL in step with the shown slide: setSlides resets it to 0, and onFling advances or
 * rewinds it with wrap-around. Touch events reach this listener only if the caller feeds them to
 * the public gestureDetector. A single tap is passed on as a click on the layout.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.List;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.utils.AppLogger;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.AdBannerInfo;

public class ViewFlipperHolder implements GestureDetector.OnGestureListener {

    private static final AppLogger logger = AppLogger.getLogger(ViewFlipperHolder.class);

    private View adLayout;
    private ViewFlipper adFlipper;

    private LinearLayout indicatorLayout;

    /**
     * Count of slides, 0 until setSlides runs; while it is 0, flings are consumed without effect.
     */
    private int slideNumber = 0;

    public GestureDetector gestureDetector = null;
    /**
     * Position of the shown slide and of the active dot, kept within 0 to slideNumber - 1.
     */
    private int index = 0;
    private Context context;
    
    /**
     * Set only by setBannerData, so getSelectedSlideUrl can map index to a banner.
     */
    List<AdBannerInfo> banners;

    public ViewFlipperHolder(View adLayout, Context context) {
        this.context = context;
        this.adLayout = adLayout;
        adFlipper = (ViewFlipper) adLayout.findViewById(R.id.viewflipper);
        gestureDetector = new GestureDetector(context, this);
        indicatorLayout = (LinearLayout) adLayout.findViewById(R.id.indicators);

    }

    /**
     * A null or empty array leaves the previous slides, dots and index untouched.
     */
    public void setSlides(Drawable[] slides) {
        if (slides == null || slides.length == 0)
            return;
        index = 0;
        slideNumber = slides.length;
        // Clearing the old images and dots keeps repeated calls from stacking slides.
        adFlipper.removeAllViews();

        indicatorLayout.removeAllViews();
        // Each pass adds one image and one dot, so flipper child i and indicator child i describe
        // the same slide; the first dot is then marked active to match index 0.
        for (int i = 0; i < slideNumber; i++) {
            ImageView image = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            image.setImageDrawable(slides[i]);
            image.setAdjustViewBounds(true);
            adFlipper.addView(image, params);

            ImageView point = new ImageView(context);
            point.setPadding(2, 5, 2, 5);
            point.setImageResource(R.drawable.ad_banner_indicator_point);
            point.setScaleType(ImageView.ScaleType.FIT_XY);
            indicatorLayout.addView(point);
        }
        ((ImageView) indicatorLayout.getChildAt(0)).setImageResource(R.drawable.ad_banner_indicator_point_active);
    }
    
    public void setBannerData(List<AdBannerInfo> banners){
        this.banners = banners;
        // Slides are built in list order, so banner i matches slide i and dot i. An empty list is
        // still stored here, but setSlides then returns without clearing the old slides.
        BitmapDrawable[] slides = new BitmapDrawable[banners.size()];
        for(int i=0; i < banners.size(); i++) {
            AdBannerInfo b = banners.get(i);
            slides[i] = Utils.getDrawableFromByteArray(b.getImgData());
        }
        setSlides(slides);
    }
    
    public String getSelectedSlideUrl() {
        // Returns "" when there are no banners or index is past the list, for example index 2 with
        // two banners.
        if (banners != null && banners.size() > index)
            return banners.get(index).getUrl();
        return "";
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // A fling with a missing start or end event, or over a holder with no slides, is consumed
        // without changing the slide.
        if (e1 == null || e2 == null || slideNumber == 0)
            return true;
        // A swipe counts only when the finger travels more than 120 pixels sideways; a leftward
        // move, where the start X is greater than the end X, shows the next slide.
        if (e1.getX() - e2.getX() > 120) {
            adFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
            adFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
            adFlipper.showNext();
            logger.d("scroll left " + index);
            ((ImageView) indicatorLayout.getChildAt(index)).setImageResource(R.drawable.ad_banner_indicator_point);
            // The index wraps the same way the flipper does: with 3 slides, index 2 becomes (2 +
            // 1) % 3 = 0.
            index = (index + 1) % slideNumber;
            ((ImageView) indicatorLayout.getChildAt(index))
                    .setImageResource(R.drawable.ad_banner_indicator_point_active);
        } else if (e1.getX() - e2.getX() < -120) {
            adFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
            adFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
            adFlipper.showPrevious();
            logger.d("scroll right " + index);
            ((ImageView) indicatorLayout.getChildAt(index)).setImageResource(R.drawable.ad_banner_indicator_point);
            // A rightward move rewinds: with 3 slides, index 0 becomes -1 and is reset to 2.
            index--;
            if (index < 0) {
                index = slideNumber - 1;
            }
            ((ImageView) indicatorLayout.getChildAt(index))
                    .setImageResource(R.drawable.ad_banner_indicator_point_active);
        }
        // Every fling is consumed, including short ones that change nothing.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The layout's touch listener takes every touch, so a tap reaches its click listener here.
        return adLayout.performClick();
    }

}
