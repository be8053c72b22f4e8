/*
 * Base fragment shared by the app's screens. onCreate caches the App, the RuntimeDataCache
 * singleton, the host activity and a logger, and turns on the options menu. onActivityCreated then
 * wires the custom action bar's back view, so showBackButton and hideBackButton only work after it
 * has run. Helpers add hidden sad-face, info-box and progress views for subclasses to show later.
 * onResume reports the screen name and, inside an AuthorizedActivity, marks the drawer and fixes
 * the left menu button.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.utils.AppLogger;
import org.dratevel.ksbmobilebank.utils.UiUtils;

public class CustomFragment extends Fragment {

    public static final String NEWS_STACK_NAME = "NEWS_STACK_NAME";
    public static final String EXCHANGE_RATES_STACK_NAME = "EXCHANGE_RATES_STACK_NAME";
    public static final String SERVICE_OBJECTS_STACK_NAME = "SERVICE_OBJECTS_STACK_NAME";
    public static final String LOGIN_FRAGMENT_STACK_NAME = "LOGIN_FRAGMENT_STACK_NAME";

    protected App app;
    protected RuntimeDataCache rdc;

    protected CustomActivity activity;
    protected ActionBar actionBar;
    protected AppLogger logger;

    protected View backButton;

    private FrameLayout progressLayout;

    /**
     * Returned by getPositionInDrawer unless a subclass assigns another value.
     */
    protected int positionInDrawer = -2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These casts require the application to be App and the host to be a CustomActivity;
        // otherwise a ClassCastException is thrown.
        app = (App) getActivity().getApplicationContext();
        rdc = RuntimeDataCache.getInstance();
        activity = (CustomActivity) getActivity();
        logger = AppLogger.getLogger(getClass());
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * When spanned is non-null it wins and text is ignored. The view is added to the container
     * already GONE and returned, so the caller decides when to show it.
     */
    protected View addSadFaceView(final FrameLayout container, LayoutInflater inflater, String text, Spanned spanned) {
        View v = inflater.inflate(R.layout.layout_sad_face, null);
        if (spanned == null) {
            ((TextView) v.findViewById(R.id.sad_face_text_view)).setText(text);
        } else {
            ((TextView) v.findViewById(R.id.sad_face_text_view)).setText(spanned);
        }
        container.addView(v);
        v.setVisibility(View.GONE);

        return v;
    }

    /**
     * Works like addSadFaceView but uses the hint bubble layout and its text view.
     */
    protected View addInfoBox(FrameLayout container, LayoutInflater inflater, String text, Spanned spanned) {
        View v = inflater.inflate(R.layout.hint_bubble, null);
        if (spanned == null) {
            ((TextView) v.findViewById(R.id.hint_info_text)).setText(text);
        } else {
            ((TextView) v.findViewById(R.id.hint_info_text)).setText(spanned);
        }
        container.addView(v);
        v.setVisibility(View.GONE);
        return v;
    }

    /**
     * Passing null for spanned makes the plain text be used.
     */
    protected View addSadFaceView(final FrameLayout container, LayoutInflater inflater, String text) {
        return addSadFaceView(container, inflater, text, null);
    }

    /**
     * The overlay fills its frame and is clickable, so it absorbs taps while shown; it starts
     * INVISIBLE. activity must already be set, which means after onCreate.
     */
    public void createProgressView(FrameLayout progressFrame) {
        progressLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.layout_progress, null);
        progressLayout.setClickable(true);
        progressLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressFrame.addView(progressLayout);
        progressLayout.setVisibility(View.INVISIBLE);
    }

    public void showProgress(boolean show) {
        // Before createProgressView has run, progressLayout is null and the call does nothing.
        if (progressLayout != null) {
            if (show) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Subclasses can override this to give their own stack name.
     */
    public String getStackName() {
        return "CustomFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The action bar's custom view must contain custom_action_bar_back; otherwise backButton
        // is null and setting its listener fails.
        actionBar = activity.getCustomLayoutActionBar();
        backButton = actionBar.getCustomView().findViewById(R.id.custom_action_bar_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not stay open after going back.
                UiUtils.hideKeyboard(activity);
                activity.onBackPressed();
            }
        });

        // The title is hidden so only the custom view shows in the bar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
        // A visible back button goes with the drawer toggle hidden, and hideBackButton reverses
        // both.
        activity.showActionBarToggle(actionBar, false);
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
        activity.showActionBarToggle(actionBar, true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The reported name is the class's simple name plus " Screen", for example
        // "ClientLoanDetailsFragment Screen".
        app.sendScreenName(getClass().getSimpleName() + " Screen");
        if (getActivity() instanceof AuthorizedActivity) {
            markDrawer();
            ((AuthorizedActivity) getActivity()).fixLeftMenuButton();
        }
    }

    /**
     * Empty hook that onResume calls inside an AuthorizedActivity; subclasses override it to mark
     * their drawer entry.
     */
    public void markDrawer() {
    }

    public int getPositionInDrawer() {
        return positionInDrawer;
    }

    public void sendPageSelectedEvent() {
        // Broadcasts the fixed "PAGE_SELECTED" action through the App.
        app.sendBroadcast("PAGE_SELECTED");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing unless the host is an AuthorizedActivity.
     */
    public void showNewTabs() {
        if (getActivity() instanceof AuthorizedActivity)
            ((AuthorizedActivity) getActivity()).showNewTabs();
    }
}
