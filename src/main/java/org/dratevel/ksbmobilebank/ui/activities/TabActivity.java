package org.dratevel.ksbmobilebank.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;

/**
 * Base for screens whose tabs swap one fragment in R.id.fragment_holder. Subclasses supply the
 * fragment for each tab and decide what Back does on the last entry.
 */
public abstract class TabActivity extends CustomActivity {

	public static final String STACK_NAME = "MY_STACK";

	protected View currentTab;

	private static final String CURR_TAB_ID = "CURR_TAB_ID";

	/**
	 * -1 means no tab to restore. Restoring waits for onStart, after the subclass has set its
	 * content view.
	 */
	private int savedTabIdToSelect = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(CURR_TAB_ID)) {
				savedTabIdToSelect = savedInstanceState.getInt(CURR_TAB_ID);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (savedTabIdToSelect != -1) {
			onTabSelected(savedTabIdToSelect);
			// Reset so later restarts of the activity do not select the tab again.
			savedTabIdToSelect = -1;
		}
	}

	public void onTabClick(View view) {
		onTabSelected(view.getId(), view);
	}

	public void onTabSelected(int tabId) {
		onTabSelected(tabId, null);
	}

	public void onTabSelected(int tabId, View tabView) {
		if (tabView == null) {
			tabView = findViewById(tabId);
		}
		// skip if the tab does not exist or it is already selected
		if (tabView != null && (currentTab == null || currentTab.getId() != tabView.getId())) {
			tabView.setSelected(true);
			if (currentTab != null) {
				currentTab.setSelected(false);
			}
			// Pops every entry up to and including the first one tagged STACK_NAME, so a newly
			// selected tab starts from its own fragment.
			getFragmentManager().popBackStack(STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			Fragment f = getFragmentForTab(tabView.getId());
			showFragment(f);

			currentTab = tabView;
		}
	}

	public void restartSelectedTab() {
		if(currentTab != null){
			forceSelectTab(currentTab.getId());
		}
	}

	/**
	 * Clearing currentTab first makes onTabSelected treat the same tab as new, so its fragment is
	 * shown again.
	 */
	public void forceSelectTab(int tabId) {
		if (currentTab != null) {
			currentTab.setSelected(false);
		}
		currentTab = null;
		onTabSelected(tabId);
	}

	/**
	 * Override this method to provide specific fragment for the tab.
	 */
	protected abstract Fragment getFragmentForTab(int tabId);

	/**
	 * Override this method to determine if tab should be deselected if Back pressed when last item form the stack was removed
	 */
	protected abstract boolean deselectTabOnBack();

	/**
	 * Override this method to add new Child Fragment
	 *
	 * @param fragment
	 */
	public void addFragment(CustomFragment fragment) {
	}

	/**
	 * Override this method to determine what should happen if Back pressed when current fragment is the last one
	 */
	protected abstract void onLastBackPressed();

	public void showFragment(Fragment fragment) {
		showFragment(fragment, true);
	}

	public void showFragment(Fragment fragment, boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment_holder, fragment);
		if (addToBackStack) {
			transaction.addToBackStack(STACK_NAME);
		}
		transaction.commit();
	}

	public void popFragment() {
		getFragmentManager().popBackStackImmediate();
	}

	public void clearBackStack() {
		getFragmentManager().popBackStackImmediate(STACK_NAME, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onBackPressed() {
		int backStackCount = getFragmentManager().getBackStackEntryCount();
		// A count of one means only the tab's root fragment is left.
		if (backStackCount > 1) {
			// if stack contains more than one item then just pop last item from stack
			super.onBackPressed();
		} else {
			if (currentTab != null) {
				if (deselectTabOnBack()) {
					popFragment();

					// reset current tab because it is no more selected
					currentTab.setSelected(false);
					currentTab = null;

				}

				// do actions, if last item form stack was popped
				onLastBackPressed();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentTab != null) {
			// Stored only while a tab is selected. Without it, savedTabIdToSelect stays -1 and
			// nothing is restored.
			outState.putInt(CURR_TAB_ID, currentTab.getId());
		}
	}
}
