/*
 * Hosts one tab whose content is chosen by the "inputFragmentNumber" argument: 0 shows operations,
 * 1 and 2 a service fragment built by the activity from visualTree or visualTreeMobile, and 3 the
 * basket; any other number adds nothing. The chosen content is retained, recorded in fragments and
 * added with addFragment. A listener on the child fragment manager makes the AuthorizedActivity
 * show its tabs again whenever the child back stack becomes empty.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.mbs.api.bean.ServiceVisualTree;

public class AuthorizedTabFragment extends CustomTabFragment {
	private ServiceVisualTree visualTree;
	private ServiceVisualTree visualTreeMobile;
	private CustomTabFragment opFragment;
	private CustomTabFragment visualTreeFragment;
	private CustomTabFragment visualTreeMobileFragment;
	private CustomTabFragment basketFragment;
	
	/**
	 * The number is kept in the arguments Bundle, so it is still there when the framework
	 * recreates the fragment.
	 */
	public static AuthorizedTabFragment newInstance(int inputFragmentNumber){
		AuthorizedTabFragment res = new AuthorizedTabFragment();
		Bundle args = new Bundle();
		args.putInt("inputFragmentNumber", inputFragmentNumber);
		res.setArguments(args);
		return res;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Adds a listener and replaces none, so each call registers one more.
	 */
	public void setBackStackChangeListener(
		    FragmentManager.OnBackStackChangedListener backStackChangeListener) {
		    getChildFragmentManager()
		    .addOnBackStackChangedListener(backStackChangeListener);		
		}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_authorized_tab, container, false);

		return view;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Both trees are read from the host, which must be an AuthorizedActivity.
		visualTree = ((AuthorizedActivity)activity).visualTree;
		visualTreeMobile = ((AuthorizedActivity)activity).visualTreeMobile;
		int inputFragmentNumber = getArguments().getInt("inputFragmentNumber");
		switch (inputFragmentNumber){
		case 0:
				opFragment = new OperationsFragment();
				opFragment.setRetainInstance(true);
				fragments.add(opFragment);
				addFragment(opFragment, false);
				break;
		case 1:
				visualTreeFragment = ((AuthorizedActivity)activity).getServiceFragment(visualTree, null);
				visualTreeFragment.setRetainInstance(true);
				fragments.add(visualTreeFragment);
				addFragment(visualTreeFragment, false);
				break;
		case 2: 
				visualTreeMobileFragment = ((AuthorizedActivity)activity).getServiceFragment(visualTreeMobile, null);
				visualTreeMobileFragment.setRetainInstance(true);
				fragments.add(visualTreeMobileFragment);
				addFragment(visualTreeMobileFragment, false);
				break;
		case 3: 
				basketFragment = new BasketFragment();
				basketFragment.setRetainInstance(true);
				fragments.add(basketFragment);
				addFragment(basketFragment, false);
				break;
		default:
				break;
		}
		
	    // Registered after the content fragment is added; the listener only reacts when the child
	    // back stack count falls to zero.
	    setBackStackChangeListener(backStackChangedListener);
	    
	}
	
	FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
	    @Override
	    public void onBackStackChanged() {
			// Show the tabs again once the child back stack is empty
			if (getChildFragmentManager().getBackStackEntryCount() == 0) {
				((AuthorizedActivity)activity).showTabs();
			} 
	    }
	};


	@Override
	public String getStackName() {
		return "AUTHORIZED_FIRST_FRAGMENT";
	}
	
	@Override
	public int getFragmentHolderId(){
		return R.id.authorized_first_tab_fragment_holder;
	}

}
