/*
 * Hosts one tab of the unauthorized area. newInstance stores a tab number in the fragment
 * arguments, and onCreateView inflates the tab's holder layout. onActivityCreated then reads the
 * number back and adds the matching child fragment through the inherited addFragment. getStackName
 * and getFragmentHolderId supply the base class with a stack name and a container id.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.dratevel.ksbmobilebank.R;

public class UnauthorizedFragmentHolder extends CustomTabFragment {

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public UnauthorizedFragmentHolder() {

    }

    /**
     * Only numbers 0 to 3 put content in the tab; any other value leaves the holder empty.
     */
    public static UnauthorizedFragmentHolder newInstance(int inputFragmentNumber) {
        UnauthorizedFragmentHolder res = new UnauthorizedFragmentHolder();
        Bundle args = new Bundle();
        args.putInt("inputFragmentNumber", inputFragmentNumber);
        res.setArguments(args);

        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unauthorized_first, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Expects the fragment to have been built through newInstance, which is what stores this
        // argument.
        int inputFragmentNumber = getArguments().getInt("inputFragmentNumber");
        switch (inputFragmentNumber) {
            case 0:
                addFragment(new LoginFragment(), false);
                break;
            case 1:
                addFragment(new ExchangeRatesFragment(), false);
                break;
            case 2:
                addFragment(new ServiceObjectsFragment(), false);
                break;
            case 3:
                addFragment(new NewsFragment(), false);
                break;
            default:
                //ignored
                break;
        }
    }
    
    @Override
    public String getStackName() {
        return "UNAUTHORIZED_FIRST_FRAGMENT";
    }
   
    @Override
    public int getFragmentHolderId() {
        return R.id.unauthorized_first_tab_fragment_holder;
    }
}
