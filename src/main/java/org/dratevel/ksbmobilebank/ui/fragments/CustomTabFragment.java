/*
 * Keeps the tab's own stack of child fragments next to the child FragmentManager's back stack, and
 * updates the action bar buttons from the top entry. addFragment and popFragment change both
 * stacks. fixLeftButton and fixRightButton then read only the list. The list records only
 * back-stacked fragments, so its last entry can differ from currentFragment.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;

public class CustomTabFragment extends CustomFragment {

	/**
	 * Holds only fragments added with toBackStack true, in order; the last entry is what the
	 * button fixers treat as the top.
	 */
	public ArrayList<CustomFragment> fragments = new ArrayList<CustomFragment>();
	/**
	 * Set on every addFragment, whether or not the fragment went onto the back stack.
	 */
	public Fragment currentFragment;

	@Override
	public String getStackName() {
		return "CUSTOM_TAB_FRAGMENT";
	}

	/**
	 * A fragment added with toBackStack false replaces the one on screen but leaves the list
	 * untouched, so the fixers still see the previous stacked entry.
	 */
	public void addFragment(CustomFragment fragment, boolean toBackStack) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (toBackStack) {
			fragments.add(fragment);
			ft.addToBackStack(fragment.getStackName());
		}
		// The container id comes from getFragmentHolderId, which returns -1 here.
		ft.replace(getFragmentHolderId(), fragment);
		currentFragment = fragment;
		ft.commit();
	}
	

	public int getFragmentHolderId() {
		return -1;
	}

	@Override
	public void onResume(){
		super.onResume();
	}

	public void popFragment() {
		getChildFragmentManager().popBackStack();
		// The list is never trimmed below one entry: with size 1 the manager is still popped but
		// the list keeps its first fragment.
		if (fragments.size() > 1) {
			fragments.remove(fragments.size() - 1);
		}
	}

	public void fixLeftButton() {
		// The list must not be empty: size 0 passes the first test and get(-1) is then reached.
		// With one entry, or an Inbox or Settings fragment on top, the button is hidden.
		boolean isBackButton = (fragments.size() != 1)
				&& !(fragments.get(fragments.size() - 1) instanceof InboxFragment)
				&& !(fragments.get(fragments.size() - 1) instanceof SettingsFragment);

		if (isBackButton) {
			showBackButton();
		} else {
			hideBackButton();
		}
	}

	public void fixRightButton() {

		// An empty list falls through to the else branch, which reaches the action bar through the
		// current activity cast to AuthorizedActivity.
		if (fragments.size() > 0 && fragments.get(fragments.size() - 1) instanceof BasketFragment) {
			((BasketFragment) fragments.get(fragments.size() - 1)).showAddButton(true);
            ((BasketFragment) fragments.get(fragments.size() - 1)).downloadBaskets();
		}else if (fragments.size() > 0 && fragments.get(fragments.size() - 1) instanceof BasketItemListFragment) {
            ((BasketItemListFragment) fragments.get(fragments.size() - 1)).showAddButton(true);
            ((BasketItemListFragment) fragments.get(fragments.size() - 1)).downloadBasketList();

        } else {
			((AuthorizedActivity) CustomActivity.getCurrentActivity())
					.getCustomLayoutActionBar()
					.getCustomView()
					.findViewById(R.id.action_bar_add_item)
					.setVisibility(View.GONE);
		}
	}
	
	public interface FocusListener {
		public void onFocusChange(boolean hasFocus);
	}
}
