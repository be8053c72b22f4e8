/*
 * A swipeable carousel of currency pages, each showing a currency code and its flag. setCurrencies
 * creates a CurrencyViewAdapter that inflates one page per string in currencies and records it in
 * currencyViews. The XML constructor installs a fixed 200 ms scroller, overlapping negative page
 * margins and a transformer that scales and fades pages by distance from the centre.
 * getCurrentCurrency maps the pager's current page back to its currency string.
 */
package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.utils.UiUtils;

public class CurrencyView extends ViewPager {

    public ArrayList<String> currencies;
    float lastValue;

    private CurrencyViewAdapter adapter;

    private ArrayList<View> currencyViews = new ArrayList<>();

    /**
     * Only the AttributeSet constructor sets up the scroller, margins, padding and transformer;
     * this one leaves plain ViewPager behavior.
     */
    public CurrencyView(Context context) {
        super(context);
    }

    /**
     * Builds a new adapter on every call; currencies must be set before getCurrentCurrency is
     * used.
     */
    public void setCurrencies(ArrayList<String> currencies) {
        this.currencies = currencies;
        adapter = new CurrencyViewAdapter(getContext());
        setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, whatever the number of
        // currencies.
        setOffscreenPageLimit(3);
    }

    public ArrayList<String> getCurrencies() {
        return currencies;
    }

    /**
     * Returns the string at the current page index, so an empty list makes ArrayList.get throw.
     */
    public String getCurrentCurrency() {
        return currencies.get(getCurrentItem());
    }

    public CurrencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field mScroller;
            // Reflection swaps in the fixed-speed scroller; any failure is printed and the default
            // scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
                    new DecelerateInterpolator(1.2F));
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int margin;
        // Tablets use half of 40 dp as the margin and a page margin ten times that, negated.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics()) / 2);
            setPageMargin(-margin * 10);
        } else {
            // On phones the page margin is eight margins, negated: with a 10 px margin, pages
            // overlap by 80 px and padding is 20 px each side.
            margin = context.getResources().getDimensionPixelSize(R.dimen.card_view_margin);
            setPageMargin(-margin * 8);
        }
        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        setPageTransformer(false, new ScalePageTransformer());
        setPadding(margin * 2, 0, margin * 2, 0);
        setClipToPadding(false);
        // The later call wins, so no overscroll glow is drawn.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Returns the constant -1 for every page, as no currency has a card id.
     */
    public long getCurrentCardId() {
        return -1;
    }


    /**
     * Creates one page per entry in currencies, tagged with its Integer position.
     */
    public class CurrencyViewAdapter extends PagerAdapter {

        Context context;

        CurrencyViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removes the page from both the container and currencyViews.
            currencyViews.remove(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_currency_view, null);

            TextView currencyTxt = (TextView) v.findViewById(R.id.currency_view_text);
            ImageView currencyImage = (ImageView) v.findViewById(R.id.currency_view_img);
            // The flag resource is resolved from the currency string by UiUtils.
            currencyImage.setImageResource(UiUtils.getFlagForCurrency(currencies.get(position),
                    context));
            currencyTxt.setText(currencies.get(position));
            v.setTag(position);
            container.addView(v);
            currencyViews.add(v);
            return v;
        }

        @Override
        public int getCount() {
            // Page count follows the current size of currencies.
            return currencies.size();
        }
    }

    /**
     * Same curve as in CardView: scale runs from 0.953 at the centre down to 0.8 at 0.3 pages or
     * more away, and alpha from 0.8825 down to 0.5.
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.8f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            if (Math.abs(position) >= 0.0f) {
                float scaleFactor = Math.max(MIN_SCALE, 1.1f - Math.abs(position));
                if (scaleFactor > 0.953) {
                    scaleFactor = 0.953f;
                }
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setAlpha(MIN_ALPHA + (((scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE)) * (1 - MIN_ALPHA)));
                lastValue = scaleFactor;
            }
        }
    }

    public class FixedSpeedScroller extends Scroller {
        /**
         * Both startScroll overloads use this fixed 200 ms duration.
         */
        private int mDuration = 200;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }
}
