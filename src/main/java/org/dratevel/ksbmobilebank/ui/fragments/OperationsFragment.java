/*
 * Builds the operations menu screen: tiles that open information, products, transfers, payment
 * history, baskets and one service shortcut, plus a badge over the baskets tile that shows the
 * summed basket debt. Badge positions are measured once after the first layout and kept in the
 * static coordinates array, so later instances place badges at once. Baskets are requested when
 * the activity is created, and basketInformationReceiver recolours the badge when they arrive.
 * Opening products first loads product data behind a progress dialog, and dataLoadStatusReceiver
 * opens ProductsFragment on success; each receiver is registered and unregistered in paired
 * lifecycle callbacks.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.dialogs.MoneyTransferDialog;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.Basket;
import org.dratevel.mbs.api.bean.ServiceVisualTree;

public class OperationsFragment extends CustomTabFragment implements View.OnClickListener {

    private ProgressDialog progress;
    private View myPayments;
    private View baskets;
    private ServiceVisualTree visualTree;
    private ImageView myPaymentsTriangle;
    private ImageView basketsTriangle;
    private TextView basketsBadgeTV;
    private TextView myPaymentsBadgeTV;
    /**
     * Static, so it outlives this fragment and is shared by every instance; it stays null until
     * layoutBadges has run once. Index 0 is the badge triangle x, 1 and 2 are the tops measured
     * for the payments and baskets tiles, 3 and 4 are the baskets badge x and y, and 5 is the
     * payments badge y.
     */
    private static int[] coordinates;

    public OperationsFragment() {
        positionInDrawer = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout content = (FrameLayout) inflater.inflate(R.layout.fragment_operations, container, false);

        content.findViewById(R.id.operation_transfers_button).setOnClickListener(this);
        content.findViewById(R.id.operations_shortcut_button).setOnClickListener(this);
        content.findViewById(R.id.information_fragment_button).setOnClickListener(this);
        content.findViewById(R.id.products_fragment_button).setOnClickListener(this);

        myPayments = content.findViewById(R.id.operation_payments_button);
        baskets = content.findViewById(R.id.operations_baskets_button);

        baskets.setOnClickListener(this);
        myPayments.setOnClickListener(this);


        myPaymentsTriangle = (ImageView) content.findViewById(R.id.my_payments_triangle);
        basketsTriangle = (ImageView) content.findViewById(R.id.baskets_triangle);

        ImageView shortcutImage = (ImageView) content.findViewById(R.id.operations_shortcut_image_view);
        ProgressBar shortcutProgressBar = (ProgressBar) content.findViewById(R.id.operations_shortcut_progress_bar);
        shortcutImage.setTag(shortcutProgressBar);

        basketsBadgeTV = (TextView) content.findViewById(R.id.baskets_badge_rect);
        myPaymentsBadgeTV = (TextView) content.findViewById(R.id.my_payments_badge_rect);

        TextView shortcutTV = (TextView) content.findViewById(R.id.operations_additional_shortcut);

        // View positions are only known after layout, so the first instance waits for a layout
        // pass and later ones reuse the stored coordinates.
        if (coordinates == null) {
            addGlobalLayoutListener();
        } else {
            setUpBadges();
        }

        int shortcutCounter = 0;

        // The first operation shortcut is skipped; the second one is shown.
        for (ServiceVisualTree visualTree : rdc.getVisualTrees()) {
            if (visualTree.isOperationShortcut() && shortcutCounter == 0) {
                ++shortcutCounter;
                continue;
            }
            // If fewer than two trees are operation shortcuts, visualTree and the shortcut text
            // keep the values they already had.
            if (visualTree.isOperationShortcut()) {
                this.visualTree = visualTree;
                shortcutTV.setText(visualTree.getName());
                app.getImageLoader().displayImage(Utils.getServiceImageUri(visualTree.isService(), visualTree.getTreeId()), shortcutImage, UiUtils.imageLoadingListener);
                break;
            }
        }

        // A green, zero-debt badge is shown until basket data arrives and setBadgeData replaces
        // it.
        basketsTriangle.setColorFilter(getResources().getColor(R.color.information_badge_green_darker), PorterDuff.Mode.MULTIPLY);
        basketsBadgeTV.setText("0 GEL");

        return content;
    }

    public void addGlobalLayoutListener() {
        baskets.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the measurement runs once and not on every
                // later layout pass.
                Utils.removeGlobalLayoutListener(baskets, this);
                layoutBadges();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        activity.unregisterLocalBroadcastReceiver(dataLoadStatusReceiver);
    }

    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so product-load results are only handled
        // while the fragment is resumed.
        activity.registerLocalBroadcastReceiver("ACTION_PRODUCTS_LOAD_STATUS", dataLoadStatusReceiver);
        showNewTabs();
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregistration in onDestroyView, so basket results are handled for as
        // long as the view exists.
        activity.registerLocalBroadcastReceiver("BASKET_LOAD_STATUS", basketInformationReceiver);
        try {
            // Baskets are requested with false whether or not a cached list already exists; the
            // result reaches basketInformationReceiver, and any exception from the request is
            // ignored, which leaves the badge's initial text.
            if (RuntimeDataCache.getInstance().getBaskets() != null) {
                RequestInvoker.getInstance().loadBaskets(false);
            } else {
                RequestInvoker.getInstance().loadBaskets(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterLocalBroadcastReceiver(basketInformationReceiver);
    }

    @Override
    public void onClick(View v) {
        // Among the views given this listener, only the shortcut button reaches the final branch,
        // and it opens the service tree chosen in onCreateView.
        if (v.getId() == R.id.information_fragment_button) {
            ((AuthorizedActivity) activity).addFragment(new InformationFragment());
        } else if (v.getId() == R.id.products_fragment_button) {
            // Product data is loaded on demand: the progress dialog is created once and reused,
            // and dataLoadStatusReceiver, registered here under a second action, dismisses it and
            // opens ProductsFragment when loading succeeds.
            if (!rdc.areProductDataLoaded()) {
                if (progress == null) {
                    progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading_data), true);
                } else {
                    progress.show();
                }
                RequestInvoker.getInstance().loadProductData();
                activity.registerLocalBroadcastReceiver("ACTION_DATA_LOAD_STATUS", dataLoadStatusReceiver);
            } else {
                ((AuthorizedActivity) activity).addFragment(new ProductsFragment());
            }
        } else if (v.getId() == R.id.operation_transfers_button) {
            MoneyTransferDialog dialog = new MoneyTransferDialog(getActivity());
            dialog.show();
        } else if (v.getId() == R.id.operation_payments_button) {
            BasketItemListFragment basketItemListFragment = new BasketItemListFragment();
            Bundle bundle = new Bundle();
            // The payments tile opens the basket item list with isHistory set to true.
            bundle.putBoolean("isHistory",true);
            basketItemListFragment.setArguments(bundle);
            ((AuthorizedActivity) activity).addFragment(basketItemListFragment);
        } else if (v.getId() == R.id.operations_baskets_button) {
            ((AuthorizedActivity) activity).addFragment(new BasketFragment());
        } else {
            ((AuthorizedActivity) activity).addServiceFragment(visualTree, null);
        }
    }

    private void layoutBadges() {
        int[] locationOnScreen = new int[2];
        myPayments.getLocationInWindow(locationOnScreen);

        int right = locationOnScreen[0] + myPayments.getWidth();
        // Wraps right into one screen width by integer division: with a 1080-pixel screen, right
        // 1500 gives 1500 - 1080 * 1 = 420, while right 900 gives 900 - 1080 * 0 = 900.
        right -= UiUtils.getScreenSize(getActivity()).x * (right / UiUtils.getScreenSize(getActivity()).x);

        // Raises each badge by 40 percent of the payments tile height, so a 100-pixel tile gives
        // (int) 40.0 = 40.
        int topMargin = (int) (myPayments.getHeight() / 2.5);

        myPayments.getLocationInWindow(locationOnScreen);
        int topMyPayments = locationOnScreen[1] - topMargin;

        baskets.getLocationInWindow(locationOnScreen);
        int topBaskets = locationOnScreen[1] - topMargin;

        coordinates = new int[6];

        coordinates[0] = right;
        coordinates[1] = topMyPayments;
        coordinates[2] = topBaskets;

        // Lines up the badge's right edge with the triangle's right edge, and the next line puts
        // the badge directly above the triangle.
        coordinates[3] = right - basketsBadgeTV.getWidth() + basketsTriangle.getWidth();
        coordinates[4] = topBaskets - basketsBadgeTV.getHeight();

        coordinates[5] = topMyPayments - myPaymentsBadgeTV.getHeight();

        setUpBadges();
    }

    private void setUpBadges() {
        // Only the baskets badge is placed; the payments triangle and badge are hidden, so indexes
        // 1 and 5 are not read here.
        basketsTriangle.setX(coordinates[0]);
        basketsTriangle.setY(coordinates[2]);

        basketsBadgeTV.setX(coordinates[3]);
        basketsBadgeTV.setY(coordinates[4]);

        myPaymentsTriangle.setVisibility(View.GONE);
        myPaymentsBadgeTV.setVisibility(View.GONE);
    }

    private void updateBasketData() {
        setBadgeData();
    }

    Handler basketLoadingHandler = new Handler();

    /**
     * While baskets are null, the badge text animates as dots, cycling ".", "..", "..." and back
     * to "." every 800 ms; any text of three or more characters, such as the initial "0 GEL",
     * restarts at one dot. Once baskets exist, it fills the badge and stops reposting itself.
     */
    Runnable basketLoadingRunnable = new Runnable() {
        @Override
        public void run() {

            if (rdc.getBaskets() == null) {

                if (basketsBadgeTV.getText().length() < 3) {
                    basketsBadgeTV.setText(basketsBadgeTV.getText() + ".");
                } else {
                    basketsBadgeTV.setText(".");
                }
                basketLoadingHandler.postDelayed(basketLoadingRunnable, 800);
            } else {
                updateBasketData();
            }
        }
    };


    private BroadcastReceiver dataLoadStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after the products button has created the progress dialog; a missing
            // DATA_HAS_LOADED extra counts as failure and shows an error toast. Success marks
            // product data as loaded, so later clicks open ProductsFragment directly.
            if (progress != null) {
                progress.dismiss();

                boolean dataSuccessFullLoad = intent.getBooleanExtra("DATA_HAS_LOADED", false);

                if (dataSuccessFullLoad) {
                    rdc.setProductsDataLoaded(true);
                    ((AuthorizedActivity) activity).addFragment(new ProductsFragment());
                } else {
                    UiUtils.showToast(getResources().getString(R.string.uknown_error));
                }
            }
        }
    };

    private void setBadgeData() {
        // Expects rdc.getBaskets() to be non-null, since the loop iterates it directly.
        float basketsTotalDebt = 0;
        for (Basket basket : rdc.getBaskets()) {
            basketsTotalDebt += basket.getTotalDebt();
        }
        // Any positive total turns the badge red; a total of zero or below stays green.
        if (basketsTotalDebt > 0) {
            basketsBadgeTV.setBackgroundResource(R.drawable.red_rectangle);
            basketsTriangle.setColorFilter(getResources().getColor(R.color.information_badge_red_darker), PorterDuff.Mode.MULTIPLY);
        } else {
            basketsBadgeTV.setBackgroundResource(R.drawable.green_rectangle);
            basketsTriangle.setColorFilter(getResources().getColor(R.color.information_badge_green_darker), PorterDuff.Mode.MULTIPLY);
        }
        // The float total is appended as Java prints it, so debts of 12.5 and 7.5 show "20.0 GEL".
        basketsBadgeTV.setText(basketsTotalDebt + " GEL");
    }

    BroadcastReceiver basketInformationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A false or missing BASKET_DATA_LOADED extra leaves the badge unchanged.
            if (intent.getBooleanExtra("BASKET_DATA_LOADED", false))
                updateBasketData();
        }
    };


}
