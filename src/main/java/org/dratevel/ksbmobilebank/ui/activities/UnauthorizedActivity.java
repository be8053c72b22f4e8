/*
 * Hosts the screens reachable before login as four ViewPager pages. Each page is an
 * UnauthorizedFragmentHolder made by TabPagerAdapter and stored in the fragments array. Tab clicks
 * reach onTabSelected, which moves the pager. Swipes reach onPageSelected, which calls
 * onTabSelected with the matching tab id, and the repeat stops once the pager is already on that
 * page or the tab is current. addFragment, popFragment and Back are passed to the holder of the
 * visible page. The menu opens the about and read-only rules screens, toggles the language by
 * restarting the activity, and dials the contact number.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.components.CustomViewPager;
import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;
import org.dratevel.ksbmobilebank.ui.fragments.CustomTabFragment;
import org.dratevel.ksbmobilebank.ui.fragments.MapFragment;
import org.dratevel.ksbmobilebank.ui.fragments.NewsDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.UnauthorizedFragmentHolder;
import org.dratevel.ksbmobilebank.utils.Language;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;

public class UnauthorizedActivity extends TabActivity implements
        ViewPager.OnPageChangeListener {

    private static final int CHANGE_LANGUAGE_REQUEST_CODE = 1;
    /**
     * Sizes the fragments array, and through fragments.length the pager's page count; as the
     * offscreen limit it keeps every page alive, since any page has at most three neighbours.
     */
    private static final int TAB_COUNT = 4;

    private CustomViewPager pager;
    private TabPagerAdapter pagerAdapter;

    private CustomTabFragment[] fragments;

    private ImageButton tabButton;
    private View tabBottomStripe;

    /**
     * Hides TabActivity.currentTab. The onTabSelected below uses only this field, while inherited
     * code such as forceSelectTab, restartSelectedTab, TabActivity.onBackPressed and
     * onSaveInstanceState reads the superclass field, so nothing is saved under CURR_TAB_ID.
     */
    protected View currentTab;

    private int lastScrollX = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.d("Ratio: " + getDensityScale(this));
        setContentView(R.layout.activity_unauthorized);

        tabButton = (ImageButton) findViewById(R.id.login_tab);
        tabBottomStripe = findViewById(R.id.unauthorized_tab_bottom_stripe);

        pager = (CustomViewPager) findViewById(R.id.unauthorized_view_pager);
        setPagerSwipeable(true);
        // The adapter's constructor fills the fragments array, so it must run before any code here
        // that indexes fragments.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        pager.setOffscreenPageLimit(TAB_COUNT);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // Starts on page 0 with the login tab marked; onTabSelected then asks for page 0, which is
        // already shown.
        pager.setCurrentItem(0);
        onTabSelected(R.id.login_tab);

        createProgressView((FrameLayout) findViewById(R.id.unauthorized_progress_holder));
        /**
         * check for intent extra
         */
        if (getIntent().getStringExtra("extra") != null) {
            // SESSION_TIMEOUT shows a cancelable session-expired dialog. Removing the extra
            // afterwards means later reads of this intent no longer find it.
            if (getIntent().getStringExtra("extra").equals("SESSION_TIMEOUT")) {
                /**
                 * show dialog box, then remove the extra
                 *
                 */
                try {
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.session_expired))
                            .setCancelable(true)
                            .setNeutralButton("OK", null).show();

                } catch (Exception e) {

                }

                getIntent().removeExtra("extra"); // remove extra
            }
        }
        app.getImageLoader().clearDiskCache();
        app.getImageLoader().clearMemoryCache();
    }

    public void setPagerSwipeable(boolean state) {
        this.pager.setFingerSwipable(state);
    }

    /**
     * Screen density in dpi divided by the 160 dpi default; for example, a 480 dpi screen gives
     * 3.0.
     */
    public static float getDensityScale(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        centerLogoInActionBar();
        // Views have real sizes only after layout, so the stripe is sized here and not in
        // onCreate. It takes the login button's width and height and sits at the bottom of its
        // frame. This runs on every focus change, whether focus is gained or lost.
        int visibleStripeWidth = tabButton.getWidth();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                visibleStripeWidth, tabButton.getHeight(), Gravity.BOTTOM);
        tabBottomStripe.setLayoutParams(params);
    }

    @Override
    public void popFragment() {
        // Pops inside the visible page's holder fragment rather than the activity-level back stack
        // that TabActivity pops.
        fragments[pager.getCurrentItem()].popFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        int requestCode = 0;

        if (item.getItemId() == R.id.menu_item_about_us) {
            i = new Intent(this, AboutAppActivity.class);

        } else if (item.getItemId() == R.id.menu_item_terms_and_conditions) {
            i = new Intent(this, RulesActivity.class);
            i.putExtra("showButtons", false);

        } else if (item.getItemId() == R.id.menu_item_change_language) {

            // Toggles the language: any stored value other than EN becomes EN. The activity then
            // finishes and starts again, so every view is rebuilt under the new locale.
            if (Settings.getLanguage() == Language.EN) {
                Settings.setLanguage(Language.KA);
            } else {
                Settings.setLanguage(Language.EN);
            }

            app.updateLocale();

            finish(); // restart activity
            startActivity(new Intent(this, UnauthorizedActivity.class));

        }

        if (i != null) {
            startActivityForResult(i, requestCode);
        }

        // Utils.callPhone gets the number from resources; when it returns false, CALL_PHONE is
        // requested with request code 99 instead.
        if (item.getItemId() == R.id.contact_info) {
            if (!Utils.callPhone(getString(R.string.contact_tel_number), this)) {
                requestCallPermission();
            }

        }

        // Every item, including ones not handled above, is reported as consumed.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 restarts the activity so it reloads under the current locale; other codes
        // go to the superclass.
        if (requestCode == CHANGE_LANGUAGE_REQUEST_CODE) {
            finish(); // restart activity
            startActivity(new Intent(this, UnauthorizedActivity.class));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar bar = getCustomLayoutActionBar();
        showActionBarToggle(bar, false);

        if (app.isLoggedIn()) {
            app.logout();
        }
    }

    private void requestCallPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 99);
    }

    @Override
    public void onTabClick(View view) {
        onTabSelected(view.getId(), view);
    }

    @Override
    public void onTabSelected(int tabId) {
        onTabSelected(tabId, null);
    }

    @Override
    public void onTabSelected(int tabId, View tabView) {
        if (tabView == null) {
            tabView = findViewById(tabId);
        }
        // skip if the tab does not exist or it is already selected
        if (tabView != null
                && (currentTab == null || currentTab.getId() != tabView.getId())) {
            tabView.setSelected(true);
            if (currentTab != null) {
                currentTab.setSelected(false);
            }

            // Maps the tab ids to page indexes: login is 0, exchange rates 1, service objects 2
            // and news 3. An unknown id still becomes currentTab, but the pager does not move. The
            // switch tests tabId rather than tabView's id; onTabClick passes view.getId(), so both
            // agree.
            switch (tabId) {
                case R.id.login_tab:
                    pager.setCurrentItem(0);
                    break;
                case R.id.exchange_rates_tab:
                    pager.setCurrentItem(1);
                    break;
                case R.id.service_objects_tab:
                    pager.setCurrentItem(2);
                    // On page 2, a current child that is not a MapFragment is cast to
                    // FocusListener and told it has gained focus. Any exception in this step, such
                    // as a failed cast, is swallowed.
                    try {
                        if (!(fragments[2].currentFragment instanceof MapFragment)) {
                            ((CustomTabFragment.FocusListener) fragments[2].currentFragment).onFocusChange(true);
                        }
                    } catch (Exception ex) {

                    }
                    break;
                case R.id.news_btn_tab:
                    pager.setCurrentItem(3);
                    break;
            }
            currentTab = tabView;
        }
    }

    @Override
    public void addFragment(CustomFragment fragment) {
        fragments[pager.getCurrentItem()].addFragment(fragment, true);
    }

    private void scrollTo(int position, int offset) {
        // The stripe's x is its width times the page position, plus the offset, plus position
        // times the pixel size of 1 dp. For example, with a 200 px stripe, position 1, offset 50
        // and 1 dp equal to 2 px, x = 200 + 50 + 2 = 252.
        int newScrollX = tabBottomStripe.getWidth() * position + offset;
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
        }
        tabBottomStripe.setX(newScrollX
                + position * UiUtils.convertDpToPixel(1f, this));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Turns the fraction of the swipe into pixels of stripe width, so the stripe follows the
        // finger; an offset of 0.25 with a 200 px stripe moves it 50 px past the position.
        scrollTo(position, (int) (tabBottomStripe.getWidth() * positionOffset));
    }

    @Override
    public void onPageSelected(int position) {
        // Hides any progress view left by the previous page, then marks the tab that matches the
        // new page.
        showProgress(false);

        switch (position) {
            case 0:
                onTabSelected(R.id.login_tab);
                break;
            case 1:
                onTabSelected(R.id.exchange_rates_tab);
                break;
            case 2:
                onTabSelected(R.id.service_objects_tab);
                break;
            case 3:
                onTabSelected(R.id.news_btn_tab);
                break;
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // The array is created only here. A new adapter replaces every page fragment, unless
            // the pager takes back a page restored with the activity (see instantiateItem).
            fragments = new CustomTabFragment[TAB_COUNT];
            for (int i = 0; i < TAB_COUNT; i++) {
                fragments[i] = UnauthorizedFragmentHolder.newInstance(i);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager shows the restored page, so the array holds that one.
            fragments[position] = (CustomTabFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected Fragment getFragmentForTab(int tabId) {
        // Ignores tabId and returns the visible page's holder.
        return fragments[pager.getCurrentItem()];
    }

    @Override
    protected void onLastBackPressed() {

    }

    @Override
    protected boolean deselectTabOnBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first pops the child back stack of the visible page's holder; only when that stack
        // is empty does TabActivity's handling run.
        if (fragments[pager.getCurrentItem()].getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragments[pager.getCurrentItem()].getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getCurrentFragmentIndex() {
        return pager.getCurrentItem();
    }

    /*
    * Navigates the news details web view back if it has history
    */
    private boolean newsWebViewCanGoBack() {
        // Acts only on the news page (index 3) while a NewsDetailsFragment is shown. If its web
        // view has history, it goes back one step and returns true; otherwise it returns false.
        if (pager.getCurrentItem() == 3 && fragments[pager.getCurrentItem()].currentFragment instanceof NewsDetailsFragment) {
            NewsDetailsFragment newsDetailsFragment = (NewsDetailsFragment) fragments[pager.getCurrentItem()].currentFragment;
            if (newsDetailsFragment.webView.canGoBack()) {
                newsDetailsFragment.webView.goBack();
                return true;
            }
        }
        return false;
    }

}
