/*
 * Groups the client's accounts from rdc into an expandable list, with one group for each account
 * type that has accounts: cards first, then current, deposit and credit. An account is left out
 * when its first sub-account has no positive available balance, unless the zero-balance setting is
 * on. Only one group is open at a time. The expand listener collapses the other groups and
 * remembers the open one, so a later call to setUpInformationList reopens it or, if that index no
 * longer exists, the last group.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.adapters.InformationExpandableListAdapter;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.mbs.api.bean.AccountType;
import org.dratevel.mbs.api.bean.ClientAccount;

/**
 * Basic Account info fragment
 */

public class InformationFragment extends CustomDetailFragment {
    private ExpandableListView informationList;
    private InformationExpandableListAdapter adapter;
    private Map<String, List<ClientAccount>> listChildren;
    /**
     * -1 means no group has been expanded yet.
     */
    private int lastGroupExpanded = -1;
    private boolean isFragmentFocused = false;
    private View sadView;

    public InformationFragment() {
        positionInDrawer = 0;
    }

    /**
     * adapter is assigned only when setUpInformationList finds accounts, so calling this before
     * then throws NullPointerException.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_information, container, false);

        FrameLayout frameLayout = (FrameLayout) layout.findViewById(R.id.operations_list_holder);
        sadView = addSadFaceView(frameLayout, inflater, getString(R.string.insufficiant_funds));

        informationList = (ExpandableListView) layout.findViewById(R.id.information_fragment_expendable_list);
        informationList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The expanded index is stored first so it survives a rebuild, and then every
                // other open group is collapsed.
                lastGroupExpanded = groupPosition;

                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (groupPosition != i && informationList.isGroupExpanded(i)) {
                        informationList.collapseGroup(i);
                    }
                }
            }
        });
        setUpInformationList();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setUpInformationList() {

        // With no accounts nothing is built, and the list keeps whatever adapter it had before, if
        // any.
        if (rdc.getAccounts() != null) {

            List<String> headers = new ArrayList<String>();
            headers.add(getString(R.string.acc_type_current));
            headers.add(getString(R.string.acc_type_card));
            headers.add(getString(R.string.acc_type_deposit));
            headers.add(getString(R.string.credit_cards));

            List<ClientAccount> currentAccounts = new ArrayList<ClientAccount>();
            List<ClientAccount> cardAccounts = new ArrayList<ClientAccount>();
            List<ClientAccount> depositAccounts = new ArrayList<ClientAccount>();
            List<ClientAccount> creditAccounts = new ArrayList<ClientAccount>();

            // LinkedHashMap keeps insertion order, and that order becomes the order of the groups.
            listChildren = new LinkedHashMap<String, List<ClientAccount>>();

            for (ClientAccount clientAccount : rdc.getAccounts()) {
                // get(0) requires at least one sub-account, since an empty list throws
                // IndexOutOfBoundsException. A balance of 0 or less hides the account unless the
                // setting is on, and account types other than the four checked here are always
                // dropped.
                if (clientAccount.getSubAccounts().get(0).getTotalAvailableBalance() > 0 || Settings.showZeroBalanceAccounts()) {

                    if (clientAccount.getAccType() == AccountType.CURRENT) {
                        currentAccounts.add(clientAccount);
                    } else if (clientAccount.getAccType() == AccountType.CARD) {
                        cardAccounts.add(clientAccount);
                    } else if (clientAccount.getAccType() == AccountType.DEPOSIT) {
                        depositAccounts.add(clientAccount);
                    } else if (clientAccount.getAccType() == AccountType.CREDIT) {
                        creditAccounts.add(clientAccount);
                    }
                }
            }

            // Groups are put in the order card, current, deposit, credit, which differs from the
            // index order of headers, and empty groups are skipped. For example, an account list
            // with only current and credit accounts yields the groups current and credit at
            // indices 0 and 1.
            if (cardAccounts.size() > 0) {
                listChildren.put(headers.get(1), cardAccounts); //List of Card Accounts
            }

            if (currentAccounts.size() > 0) {
                listChildren.put(headers.get(0), currentAccounts); //List of current Accounts
            }

            if (depositAccounts.size() > 0) {
                listChildren.put(headers.get(2), depositAccounts); //List of Deposit Accounts
            }

            if (creditAccounts.size() > 0) {
                listChildren.put(headers.get(3), creditAccounts); //List of Credit Cards
            }

            // Groups are rebuilt from the map's keys, in the order of the puts above.
            headers.clear();
            for (String header : listChildren.keySet()) {
                headers.add(header);
            }

            adapter = new InformationExpandableListAdapter(getActivity(), headers, listChildren, sadView);

            informationList.setAdapter(adapter);
            if (adapter.getGroupCount() > 0) {

                // Reopens the remembered group if it still exists, otherwise the last one. For
                // example, with lastGroupExpanded 3 but only two groups, group 1 is expanded, and
                // the expand listener then records 1.
                if (lastGroupExpanded > -1 && lastGroupExpanded < adapter.getGroupCount()) {
                    informationList.expandGroup(lastGroupExpanded);
                } else {
                    informationList.expandGroup(adapter.getGroupCount() - 1);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

}
