/*
 * Base activity shared by the app's screens: it styles the window, sets up the custom action bar
 * and a full-frame progress overlay, and watches the login session. When the device setting to
 * always finish activities is on, startActivity records the current screen's class in the static
 * lastActivity and finishes the screen; back presses then restart that recorded class. Each resume
 * refreshes the last action time and, on screens other than UnauthorizedActivity, either logs out
 * at once if the session has timed out or listens for a local SESSION_TIMEOUT broadcast until
 * onPause. The static currentActivity holds the last screen created or resumed.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.Manifest;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.utils.AppLogger;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;

public class CustomActivity extends FragmentActivity {

    /**
     * app and rdc are set in onCreate, so subclasses can use them only after super.onCreate.
     */
    protected App app;
    protected RuntimeDataCache rdc;
    private FrameLayout progressLayout;
    /**
     * Class of the screen to return to on back when activities are always finished. Reset whenever
     * an AuthorizedActivity or UnauthorizedActivity is created.
     */
    private static Class<? extends CustomActivity> lastActivity;
    protected boolean alwaysFinishActivitiesEnabled;
    protected AppLogger logger;
    /**
     * Sent as the lastTab extra when back navigation restarts lastActivity; it starts at -1.
     */
    private static int lastTab = -1;
    /**
     * Static, so it outlives the screen and points to whichever activity ran onCreate or onResume
     * last.
     */
    private static FragmentActivity currentActivity;

    @Override
    public void startActivity(Intent intent) {
        // With always-finish on, every launch from this screen records its class and finishes it;
        // logout and back navigation also pass through here.
        if (alwaysFinishActivitiesEnabled) {
            lastActivity = getClass();
            finish();
        }
        super.startActivity(intent);
    }

    /**
     * Delegates to Utils.isTaskRunning so that subclasses can check their AsyncTasks.
     */
    protected boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
        return Utils.isTaskRunning(task);
    }

    /**
     * Needs a window with an action bar; it shows the back button and hides the drawer toggle.
     */
    public void initActionBarWithBackButton() {
        ActionBar actionBar = getCustomLayoutActionBar();
        View backButton = actionBar.getCustomView().findViewById(R.id.custom_action_bar_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        showActionBarToggle(actionBar, false);
    }

    /**
     * Same as initActionBarWithBackButton, except that the back button is hidden and the drawer
     * toggle is shown.
     */
    public void initActionBarWithDrawer() {
        ActionBar actionBar = getCustomLayoutActionBar();
        View backButton = actionBar.getCustomView().findViewById(R.id.custom_action_bar_back);
        backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        showActionBarToggle(actionBar, true);
    }

    @Override
    public void onBackPressed() {
        if (alwaysFinishActivitiesEnabled && lastActivity != null)
            handleBackPress();
        else
            super.onBackPressed();
    }

    private void handleBackPress() {
        // As onBackPressed, a screen with none recorded just finishes.
        if (alwaysFinishActivitiesEnabled && lastActivity != null) {
            // Example: AuthorizedActivity starts B, which records AuthorizedActivity; back in B
            // restarts it through startActivity, which records B and finishes B, and
            // AuthorizedActivity's onCreate then clears the record, so its own back press falls
            // through to the default.
            Intent intent = new Intent(this, lastActivity);
            intent.putExtra("lastTab", lastTab);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * The custom view is set only once per action bar; without an action bar this returns null.
     */
    public ActionBar getCustomLayoutActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (actionBar.getCustomView() == null) {
                actionBar.setCustomView(R.layout.actionbar_custom_view);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }
        return actionBar;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Centers the logo horizontally in the action bar.
     */
    protected void centerLogoInActionBar() {
        // The screen width stands in for the action bar width, and the logo width is 0 before
        // layout; example: width 1080 and logo 300 give x = 540 - 150 = 390.
        final int actionBarWidth = UiUtils.getScreenSize(this).x;
        ImageView mTitleImageView = (ImageView) getCustomLayoutActionBar().getCustomView().findViewById(
                R.id.actionbar_logo);
        final int titleImageWidth = mTitleImageView.getWidth();
        final int titleXPos = actionBarWidth / 2 - titleImageWidth / 2;
        mTitleImageView.setX(titleXPos);
        getCustomLayoutActionBar().getCustomView().requestLayout();
    }

    public void showActionBarToggle(ActionBar actionBar, boolean show) {
        final View actionBarToggle = actionBar.getCustomView().findViewById(R.id.custom_action_bar_toggle);
        if (show)
            actionBarToggle.setVisibility(View.VISIBLE);
        else
            actionBarToggle.setVisibility(View.GONE);
    }

    public void showBackButton(ActionBar actionBar, boolean show) {
        final View backButton = actionBar.getCustomView().findViewById(R.id.custom_action_bar_back);
        if (show)
            backButton.setVisibility(View.VISIBLE);
        else
            backButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before Lollipop, a custom opening animation is used; from Lollipop on, the status bar is
        // colored, which needs the system bar background flag set and translucent status cleared.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Utils.getColor(this, R.color.app_main_color_dark));
        }

        // These two screens start a fresh back chain, so the recorded screen is cleared.
        if (this instanceof AuthorizedActivity || this instanceof UnauthorizedActivity) {
            lastActivity = null;
        }
        // Up to API 17 the setting is read from Settings.System, later from Settings.Global; 1
        // means it is on, and a missing value counts as 0.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
            alwaysFinishActivitiesEnabled = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
        else
            alwaysFinishActivitiesEnabled = Settings.System.getInt(getContentResolver(),
                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
        setCurrentActivity();
        logger = AppLogger.getLogger(getClass());
        app = (App) getApplicationContext();
        rdc = RuntimeDataCache.getInstance();
        // Logged after logger is set two lines above, which this line needs.
        logger.d("alwaysFinishActivitiesEnabled " + alwaysFinishActivitiesEnabled);
    }

    /**
     * The overlay fills the given frame and starts invisible; being clickable, it takes taps meant
     * for the views beneath it while shown.
     */
    public void createProgressView(FrameLayout progressFrame) {
        progressLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_progress, null);
        progressLayout.setClickable(true);
        progressLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        progressFrame.addView(progressLayout);
        progressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing until createProgressView has been called.
     */
    public void showProgress(boolean show) {
        if (progressLayout != null)
            if (show) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.INVISIBLE);
            }
    }

    private boolean hasSessionTimedOut() {
        return app.hasSessionTimedOut();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Check which request we're responding to
        if (requestCode == 99) {
            // Only the first result is checked, and the outcome is only logged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("permission", "permission granted");
            } else {
                Log.d("permission", "permission denied");

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentActivity();
        // Resuming counts as user activity for the session timeout.
        app.updateLastActionTime();
        logger.d("registering broadcast receiver");
        // the unauthorized screen has no session to watch
        if (!(this instanceof UnauthorizedActivity)) {
            // A session that ran out while the screen was in the background ends here, before any
            // receiver is registered.
            if (hasSessionTimedOut()) {
                logout();
            } else {
                // Registered on each resume and unregistered in onPause, so only the screen in
                // front reacts to the broadcast.
                LocalBroadcastManager.getInstance(this).registerReceiver(sessionExpiredReceiver,
                        new IntentFilter("SESSION_TIMEOUT"));
            }

        }
    }

    private BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("received message should sign out");
            logout();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Before Lollipop, the matching closing animation is set when leaving.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
        logger.d("unregistering session broadcast receiver");
        if (!(this instanceof UnauthorizedActivity))
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionExpiredReceiver);
    }

    /**
     * Ends the app session, finishes this screen and opens UnauthorizedActivity with
     * SESSION_TIMEOUT as its extra.
     */
    public void logout() {
        app.logout();
        finish();
        Intent logoutIntent = new Intent(this, UnauthorizedActivity.class);
        // Clear activities above the target
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        logoutIntent.putExtra("extra", "SESSION_TIMEOUT");
        startActivity(logoutIntent);
    }

    public void requestLocationPermission() {
        // Request code 100 identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }

    public int getCurrentFragmentIndex() {
        // Returns -1 at this level.
        return -1;
    }

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();
        // Touches and key presses keep the session alive on every screen except the unauthorized
        // one.
        if (!(this instanceof UnauthorizedActivity))
            app.updateLastActionTime();
    }

    private void setCurrentActivity() {
        currentActivity = this;
    }

    public static FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Registers with the app-local broadcast manager; callers pair it with
     * unregisterLocalBroadcastReceiver.
     */
    public void registerLocalBroadcastReceiver(String key, BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(key));
    }

    public void unregisterLocalBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

}
