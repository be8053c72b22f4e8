/*
 * A swipeable carousel of bank card pages, one per ClientCard. setClientCards builds a
 * CardViewAdapter that inflates each page, loads and scales the card image from DataStorage, fills
 * in number, holder and expiry, and greys out blocked cards. The XML constructor swaps the pager's
 * scroller for a fixed 200 ms one, overlaps pages with a negative margin and scales and fades them
 * by their distance from the centre. The adapter and the outer view share the cards list of live
 * pages, which getRootView and cleanView read.
 */
package org.dratevel.ksbmobilebank.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.storage.DataStorage;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.ClientCard;

public class CardView extends ViewPager {

    /**
     * Backs both the adapter and the current-card getters; setClientCards must run before
     * getCurrentCard, getCurrentCardId or refreshCards, since those read this list or the adapter
     * it creates.
     */
    public ArrayList<ClientCard> clientCards;
    float lastValue;

    private CardViewAdapter adapter;

    /**
     * Pages currently instantiated: instantiateItem adds each one, destroyItem removes it, and
     * cleanView empties the list.
     */
    private ArrayList<View> cards = new ArrayList<>();

    /**
     * Only the AttributeSet constructor installs the fixed-speed scroller, margins, padding and
     * page transformer; a view built with this one gets plain ViewPager behavior.
     */
    public CardView(Context context) {
        super(context);
    }

    /**
     * Each call builds a fresh adapter; the offscreen page limit equals the card count, so the
     * pager keeps every card page alive instead of destroying distant ones.
     */
    @SuppressWarnings({"deprecation"})
    public void setClientCards(ArrayList<ClientCard> clientCards) {
        this.clientCards = clientCards;
        adapter = new CardViewAdapter(getContext());
        setAdapter(adapter);
        setOffscreenPageLimit(clientCards.size());
    }

    /**
     * PagerAdapter's default getItemPosition keeps existing pages, so this picks up a changed card
     * count but does not rebuild pages already instantiated.
     */
    public void refreshCards() {
        adapter.notifyDataSetChanged();
    }

    public ArrayList<ClientCard> getClientCards() {
        return clientCards;
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field mScroller;
            // Reflection replaces ViewPager's private scroller; if the field lookup or set throws,
            // the trace is printed and the default scroller stays in place.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
                    new DecelerateInterpolator(1.2F));
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int margin;
        // On tablets the margin is half of 40 dp: at density 2.0 that is 80 px / 2 = 40 px, giving
        // a page margin of -400 px and 80 px side padding.
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics()) / 2);
            setPageMargin(-margin * 10);
        } else {
            // On phones the margin comes from a dimension resource; a page margin of -margin makes
            // neighbouring pages overlap by that many pixels.
            margin = context.getResources().getDimensionPixelSize(R.dimen.card_view_margin);
            setPageMargin(-margin);
        }
        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        setPageTransformer(false, new ScalePageTransformer());
        // Side padding of twice the margin, with clipping to padding off, leaves room for the
        // neighbouring cards to show at the edges.
        setPadding(margin * 2, 0, margin * 2, 0);
        setClipToPadding(false);
        // This later call is the one that stays in effect, so no overscroll glow is drawn.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Looks up a live page by the "view" + position tag set in instantiateItem; returns null when
     * that page is not currently instantiated.
     */
    public View getRootView(int position) {
        View view = null;
        for (View card : cards) {
            if (card.getTag() != null && card.getTag().toString().equals("view" + position)) {
                view = card;
                break;
            }
        }
        return view;
    }

    /**
     * Indexes clientCards by the current page, so an empty list makes ArrayList.get throw.
     */
    public long getCurrentCardId() {
        return clientCards.get(getCurrentItem()).getCardId();
    }

    public ClientCard getCurrentCard() {
        return clientCards.get(getCurrentItem());
    }

    /**
     * Recycles the Bitmap each card image tag holds (none when its image failed to load) and
     * detaches the image, so these views must not be drawn again.
     */
    public void cleanView() {
        for (View view : cards) {
            ImageView card = (ImageView) view.findViewById(R.id.card_image);
            if (card.getTag() != null)
                ((Bitmap) card.getTag()).recycle();
            card.setTag(null);
            ViewGroup viewParent = (ViewGroup) card.getParent();
            // The image is detached from its page, and the page is then dropped from the cards
            // list below.
            viewParent.removeView(card);
            Log.d("View", "sd");
        }
        // After clearing, getRootView returns null for every position until the adapter
        // instantiates pages again.
        cards.clear();
    }

    /**
     * Builds one page per entry in clientCards and records each in the outer cards list.
     */
    public class CardViewAdapter extends PagerAdapter {

        Context context;

        CardViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key object, so identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
            // Dropping the page from cards keeps getRootView from returning a view no longer in
            // the pager.
            cards.remove(v);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.layout_card_view, null);

            TextView cardNumTV = (TextView) v.findViewById(R.id.card_number);
            TextView cardHolderTV = (TextView) v.findViewById(R.id.card_holder_text);
            TextView cardValidTV = (TextView) v.findViewById(R.id.card_valid);
            ImageView cardImage = (ImageView) v.findViewById(R.id.card_image);
            try {
                // The image bytes are fetched by the card's image id and decoded into a Bitmap.
                byte[] bitmapData =
                        DataStorage.getImage(clientCards.get(position).getCardImageID());
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0,
                        bitmapData.length);
                int reqHeight = 949;
                // Scales to a height of 949 keeping the aspect ratio, then halves both sides: a
                // 1000x600 source gives width 949000 / 600 = 1581, and a final 790x474 bitmap.
                int reqWidth = (bitmap.getWidth() * reqHeight) / bitmap.getHeight();
                bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth / 2, reqHeight / 2,
                        false);
                cardImage.setImageBitmap(bitmap);
                cardImage.setTag(bitmap);

            } catch (IOException e) {
                // On an IOException the image stays empty and its tag stays null, so cleanView
                // skips recycling it.
                e.printStackTrace();
            }
            cardNumTV.setText(context.getString(R.string.asterisks) + " " +
                    clientCards.get(position).getCardLastNumbers());
            cardHolderTV.setText(clientCards.get(position).getCardHolder());
            cardValidTV.setText(Utils.formatCardDate(clientCards.get(position).getExpDate()));

            // This tag is the key getRootView searches for.
            v.setTag("view" + position);
            container.addView(v);
            // Blocked cards get a multiply filter with grey 123,123,123 over the image and grey
            // text.
            if (clientCards.get(position).isCardBlocked()) {
                cardImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
                cardHolderTV.setTextColor(context.getResources().getColor(R.color.grey_font));
                cardNumTV.setTextColor(context.getResources().getColor(R.color.grey_font));
                cardValidTV.setTextColor(context.getResources().getColor(R.color.grey_font));
            }
            cards.add(v);
            return v;
        }

        @Override
        public int getCount() {
            // Page count follows the current size of clientCards.
            return clientCards.size();
        }
    }

    /**
     * Shrinks and fades pages by their distance from the centre, where position 0 is the centred
     * page and ±1 a full page away.
     */
    public class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.8f;
        private static final float MIN_ALPHA = 0.5f;

        public void transformPage(View view, float position) {
            if (Math.abs(position) >= 0.0f) {
                // Scale is 1.1 - |position|, floored at 0.8 and capped at 0.953: position 0 gives
                // 0.953, 0.25 gives 0.85, and 0.3 or more gives 0.8.
                float scaleFactor = Math.max(MIN_SCALE, 1.1f - Math.abs(position));
                if (scaleFactor > 0.953) {
                    scaleFactor = 0.953f;
                }
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                // Alpha maps scale 0.8..1.0 onto 0.5..1.0: scale 0.953 gives 0.5 + 0.765 * 0.5 =
                // 0.8825, scale 0.85 gives 0.625 and scale 0.8 gives 0.5.
                view.setAlpha(MIN_ALPHA + (((scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE)) * (1 - MIN_ALPHA)));
                lastValue = scaleFactor;
            }
        }
    }

    public class FixedSpeedScroller extends Scroller {
        /**
         * The 200 ms duration used for every scroll started through either startScroll overload.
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
