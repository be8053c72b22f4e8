/*
 * Runs the logged-in screen: a non-swipable pager holds one AuthorizedTabFragment per tab button,
 * and every screen change goes through the fragment at the pager's current page. Tab clicks reach
 * onTabSelected, which moves the pager and refreshes the action bar buttons; drawer clicks return
 * to the home tab's root and push a screen there. Each tab fragment keeps a child back stack plus
 * a fragments list whose first entry is the tab's root, and clearBackStack, getCurrentFragment and
 * onBackPressed rely on both staying in step. After a language change, startShowingLoading waits
 * for the reload broadcast and then replaces the activity with a new instance.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.adapters.DrawerItemCustomAdapter;
import org.dratevel.ksbmobilebank.ui.adapters.ObjectDrawerItem;
import org.dratevel.ksbmobilebank.ui.adapters.ObjectDrawerRow;
import org.dratevel.ksbmobilebank.ui.components.CustomViewPager;
import org.dratevel.ksbmobilebank.ui.fragments.AccountDetailedFragment;
import org.dratevel.ksbmobilebank.ui.fragments.AuthorizedTabFragment;
import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;
import org.dratevel.ksbmobilebank.ui.fragments.CustomTabFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ExchangeRatesFragment;
import org.dratevel.ksbmobilebank.ui.fragments.InboxFragment;
import org.dratevel.ksbmobilebank.ui.fragments.NewsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ServiceListFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ServiceObjectsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.SettingsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.SuccessfulTransferFragment;
import org.dratevel.ksbmobilebank.ui.fragments.TemplateChooseFragment;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.ServiceVisualTree;
import org.dratevel.mbs.api.bean.Template;

/**
 * Logged-in screen: four tabs (operations, communal services, mobile services, baskets), each an
 * AuthorizedTabFragment with its own child back stack, and a drawer that opens the other screens.
 */
public class AuthorizedActivity extends TabActivity implements AdapterView.OnItemClickListener {

    /**
     * Tab views in page order.
     */
    private static final int[] TAB_IDS = {R.id.home_tab, R.id.communal_tab, R.id.mobile_tab, R.id.basket_tab};

    /**
     * Roots of the communal and mobile tabs: the first two root groups of the service tree.
     */
    public ServiceVisualTree visualTree;
    public ServiceVisualTree visualTreeMobile;

    private CustomViewPager pager;
    /**
     * Indexed like TAB_IDS and the pager's pages, so fragments[pager.getCurrentItem()] is the
     * shown tab's fragment.
     */
    private AuthorizedTabFragment[] fragments = new AuthorizedTabFragment[TAB_IDS.length];
    private View tabBar;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private DrawerItemCustomAdapter drawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorized);

        // Service entries are skipped; the first non-service tree becomes the communal root and
        // the second the mobile root, and later ones are ignored. Example: [service, A, service,
        // B, C] gives A and B. With fewer than two, a field stays null and showTreeIcon leaves
        // that tab icon alone.
        for (ServiceVisualTree tree : rdc.getVisualTrees()) {
            if (tree.isService()) {
                continue;
            }
            if (visualTree == null) {
                visualTree = tree;
            } else if (visualTreeMobile == null) {
                visualTreeMobile = tree;
            }
        }
        showTreeIcon(visualTree, R.id.communal_tab);
        showTreeIcon(visualTreeMobile, R.id.mobile_tab);

        // The tab fragments are built before the adapter, which only hands out these same
        // instances; other methods reach a tab through this array, not through the fragment
        // manager.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = AuthorizedTabFragment.newInstance(i);
        }
        pager = (CustomViewPager) findViewById(R.id.fragment_holder);
        // With swiping off, the page changes only through onTabSelected and stays matched to
        // currentTab.
        pager.setFingerSwipable(false);
        // All pages stay alive, so each tab keeps its stack while another one is shown.
        pager.setOffscreenPageLimit(fragments.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // Page 0 is home, so the home tab starts selected; onTabSelected compares against this
        // view's id.
        currentTab = findViewById(R.id.home_tab);
        currentTab.setSelected(true);
        tabBar = findViewById(R.id.authorized_tab_bar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(this);
        setUpDrawerList();

        initActionBarWithDrawer();
        getCustomLayoutActionBar().getCustomView().findViewById(R.id.custom_action_bar_toggle)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.openDrawer(drawerList);
                    }
                });
        createProgressView((FrameLayout) findViewById(R.id.authorized_progress_holder));
    }

    /**
     * A null tree, when there are fewer root groups than tabs, leaves the tab view as laid out.
     */
    private void showTreeIcon(ServiceVisualTree tree, int viewId) {
        if (tree != null) {
            app.getImageLoader().displayImage(Utils.getServiceImageUri(tree.isService(), tree.getTreeId()),
                    (ImageView) findViewById(viewId), UiUtils.imageLoadingListener);
        }
    }

    /**
     * Builds the drawer in the current language; called again after a language change.
     */
    public void setUpDrawerList() {
        // onItemClick picks the screen by each row's name string id, so names must stay unique and
        // a new row needs a case there as well.
        drawerAdapter = new DrawerItemCustomAdapter(this, R.layout.drawer_list_item, new ObjectDrawerItem[]{
                section(R.string.drawer_header_main,
                        new ObjectDrawerRow(R.drawable.ic_drawer_home, R.string.drawer_home),
                        new ObjectDrawerRow(R.drawable.ic_drawer_inbox, R.string.drawer_inbox)),
                section(R.string.drawer_header_other,
                        new ObjectDrawerRow(R.drawable.ic_drawer_templates, R.string.drawer_templates),
                        new ObjectDrawerRow(R.drawable.ic_drawer_rates, R.string.drawer_exchange_rates),
                        new ObjectDrawerRow(R.drawable.ic_drawer_branches, R.string.drawer_service_objects),
                        new ObjectDrawerRow(R.drawable.ic_drawer_news, R.string.drawer_news),
                        new ObjectDrawerRow(R.drawable.ic_drawer_settings, R.string.drawer_settings))});
        drawerList.setAdapter(drawerAdapter);
    }

    private static ObjectDrawerItem section(int headerTitle, ObjectDrawerRow... rows) {
        ObjectDrawerItem item = new ObjectDrawerItem();
        item.setHeaderTitle(headerTitle);
        item.setRows(rows);
        return item;
    }

    /**
     * A drawer row opens its screen on top of the home tab's root.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Headers are disabled, so position is always a row.
        ObjectDrawerRow row = (ObjectDrawerRow) drawerAdapter.getItem(position);
        drawerLayout.closeDrawer(drawerList);
        // Runs before the switch for every row, so the chosen screen lands on the home tab's root
        // whatever tab was showing; the home row has no case and only does this.
        gotoHomeTab();
        switch (row.getName()) {
            case R.string.drawer_inbox:
                addFragment(new InboxFragment());
                break;
            case R.string.drawer_templates:
                addFragment(new TemplateChooseFragment());
                break;
            case R.string.drawer_exchange_rates:
                addFragment(new ExchangeRatesFragment());
                break;
            case R.string.drawer_service_objects:
                addFragment(new ServiceObjectsFragment());
                break;
            case R.string.drawer_news:
                addFragment(new NewsFragment());
                break;
            case R.string.drawer_settings:
                addFragment(new SettingsFragment());
                break;
        }
    }

    @Override
    public void onTabSelected(int tabId, View tabView) {
        // Callers may pass just the id; the view is then looked up.
        if (tabView == null) {
            tabView = findViewById(tabId);
        }
        // A click on the already selected tab, or an id with no view, changes nothing.
        if (tabView != null && currentTab.getId() != tabView.getId()) {
            currentTab.setSelected(false);
            currentTab.setAlpha(0.5f);
            tabView.setSelected(true);
            tabView.setAlpha(1f);
            currentTab = tabView;
            // Finds the page whose tab id matches; an id missing from TAB_IDS leaves the pager
            // page unchanged.
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == tabView.getId()) {
                    pager.setCurrentItem(i);
                }
            }
            // Fragments of the other tab are not resumed again, so the action bar is set here.
            fixLeftMenuButton();
            // Read after setCurrentItem, so the button comes from the newly shown tab's fragment.
            fragments[pager.getCurrentItem()].fixRightButton();
        }
    }

    @Override
    public void addFragment(CustomFragment fragment) {
        // Pushes onto the shown tab's own stack, so the other tabs keep theirs.
        fragments[pager.getCurrentItem()].addFragment(fragment, true);
    }

    /**
     * Returns, without adding it, a list of the tree's children, or of the root trees when tree is
     * null. The caller's args (e.g. "basketId") are copied, never changed.
     */
    public CustomTabFragment getServiceFragment(ServiceVisualTree tree, Bundle args) {
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        if (tree != null) {
            bundle.putParcelable("tree", tree);
        }
        ServiceListFragment fragment = new ServiceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void addServiceFragment(ServiceVisualTree tree, Bundle args) {
        addFragment(getServiceFragment(tree, args));
    }

    /**
     * The transfer form is taken off first, so the result sits right on the tab's root.
     */
    public void addSuccessFullTransferFragment(Template template) {
        SuccessfulTransferFragment fragment = new SuccessfulTransferFragment();
        Bundle args = new Bundle();
        args.putParcelable("template", template);
        fragment.setArguments(args);
        clearBackStack();
        addFragment(fragment);
    }

    /**
     * Returns the current tab to its root.
     */
    @Override
    public void clearBackStack() {
        AuthorizedTabFragment tab = fragments[pager.getCurrentItem()];
        // Pops every child back stack entry at once, including the first; the immediate pop is
        // done before the list is trimmed.
        tab.getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The list mirrors the stack with the root at index 0, so everything after it goes;
        // subList(1, size) throws on an empty list, so a tab must always hold its root.
        tab.fragments.subList(1, tab.fragments.size()).clear();
    }

    /**
     * The fragment on top of the current tab.
     */
    public CustomFragment getCurrentFragment() {
        CustomTabFragment tab = fragments[pager.getCurrentItem()];
        // The last entry is the top; with only the root left, the root itself is returned.
        return tab.fragments.get(tab.fragments.size() - 1);
    }

    public void gotoHomeTab() {
        // The first clear empties the tab being left and the second empties home's own stack after
        // the switch. Example: leaving tab 2 with three screens open while home has one pushed,
        // both tabs end at their roots.
        clearBackStack();
        onTabSelected(R.id.home_tab);
        clearBackStack();
    }

    public void showTabs() {
        tabBar.setVisibility(View.VISIBLE);
    }

    public void hideTabs() {
        tabBar.setVisibility(View.GONE);
    }

    public void showNewTabs() {
        showTabs();
    }

    /**
     * Back arrow or drawer toggle for the current tab's top fragment, whose drawer row is marked.
     */
    public void fixLeftMenuButton() {
        fragments[pager.getCurrentItem()].fixLeftButton();
        // The drawer marks the row reported by the top fragment, so it follows each push, pop and
        // tab switch that calls this.
        drawerAdapter.setChecked(getCurrentFragment().getPositionInDrawer());
    }

    /**
     * Covers the screen while RequestInvoker.loadClientData reloads after a language change.
     */
    public void startShowingLoading() {
        // The cover stays up until the load status broadcast reaches the receiver below.
        showProgress(true);
        registerLocalBroadcastReceiver(RequestInvoker.ACTION_DATA_LOAD_STATUS, dataLoadStatusReceiver);
    }

    private BroadcastReceiver dataLoadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered first, so only one status broadcast is handled and no later one
            // restarts the screen again.
            unregisterLocalBroadcastReceiver(this);
            showProgress(false);
            // a fresh screen shows the reloaded data in the new language
            finish();
            startActivity(new Intent(AuthorizedActivity.this, AuthorizedActivity.class));
        }
    };

    @Override
    public void onBackPressed() {
        // An account detail screen may consume back itself when its backPressed returns true, and
        // then nothing else happens.
        CustomFragment current = getCurrentFragment();
        if (current instanceof AccountDetailedFragment && ((AccountDetailedFragment) current).backPressed()) {
            return;
        }
        AuthorizedTabFragment tab = fragments[pager.getCurrentItem()];
        // Entries on the tab's child stack are popped one at a time; only at the tab's root does
        // the activity's own back handling run.
        if (tab.getChildFragmentManager().getBackStackEntryCount() > 0) {
            tab.popFragment();
        } else {
            // TabActivity sees no entries of its own and calls onLastBackPressed.
            super.onBackPressed();
        }
    }

    @Override
    protected void onLastBackPressed() {
        // At the home tab's root back leaves the activity; at another tab's root it first returns
        // home, so a second press is needed to exit.
        if (pager.getCurrentItem() == 0) {
            finish();
        } else {
            gotoHomeTab();
        }
    }

    @Override
    protected boolean deselectTabOnBack() {
        return false;
    }

    @Override
    protected Fragment getFragmentForTab(int tabId) {
        // tabId is not used: the fragment of the current page is returned whatever tab is asked
        // for.
        return fragments[pager.getCurrentItem()];
    }
}
