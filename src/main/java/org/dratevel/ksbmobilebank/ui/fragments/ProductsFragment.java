/*
 * Shows the client's products in an expandable list grouped into deposits, overdrafts, loans and
 * credit cards, all taken from the runtime data cache. Groups with no items are dropped, and
 * credit cards are the cards whose product type is "Credit". A sad-face view, which opens
 * ProductsInfoActivity when tapped, is handed to the adapter along with the groups. Expanding one
 * group collapses the others, and the last expanded index is reused when the list is rebuilt.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.ProductsInfoActivity;
import org.dratevel.ksbmobilebank.ui.adapters.ProductsExpandableListAdapter;
import org.dratevel.mbs.api.bean.ClientCard;
import org.dratevel.mbs.api.bean.ClientDeposit;
import org.dratevel.mbs.api.bean.ClientLoan;
import org.dratevel.mbs.api.bean.ClientOverdraft;

public class ProductsFragment extends CustomDetailFragment {

    private ExpandableListView productsList;
    private ProductsExpandableListAdapter adapter;
    private View sadView;
    private Map<String, List<?>> listChildren;
    /**
     * Index of the most recently expanded group, or -1 until one is expanded; setUpProductList
     * reopens it if it is still in range.
     */
    private int lastGroupExpanded = -1;

    public ProductsFragment() {
        positionInDrawer = 0;
    }

    /**
     * Requires onCreateView to have run, because adapter is only created in setUpProductList.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_products, container, false);

        FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.products_list_holder);
        sadView = addSadFaceView(frameLayout, inflater, null, Html.fromHtml(getString(R.string.no_products)));
        sadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, ProductsInfoActivity.class));
            }
        });

        productsList = (ExpandableListView) v.findViewById(R.id.products_fragment_expendable_list);

        // Only one group stays expanded at a time.
        productsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

                lastGroupExpanded = groupPosition;
                // Checks every group and collapses any other group that is expanded.
                for (int i = 0; i < adapter.getGroupCount(); ++i) {
                    if (groupPosition != i && productsList.isGroupExpanded(i)) {
                        productsList.collapseGroup(i);
                    }
                }
            }
        });

        setUpProductList();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setUpProductList() {
        // Headers start in the display order deposits, overdrafts, loans, credit cards. Empty
        // groups are then removed by their localized name, and listChildren maps each remaining
        // name to its items.
        List<String> headers = new ArrayList<String>();

        List<ClientLoan> loans = rdc.getClientLoans();
        List<ClientOverdraft> overdrafts = rdc.getClientOverdrafts();
        List<ClientCard> creditCards = new ArrayList<ClientCard>();
        List<ClientDeposit> deposits = rdc.getClientDeposits();

        headers.add(getString(R.string.deposits));
        headers.add(getString(R.string.overdrafts));
        headers.add(getString(R.string.loans));
        headers.add(getString(R.string.credit_cards));

        // A null card list gives no credit-card group.
        if (rdc.getClientCards() != null) {
            for (ClientCard card : rdc.getClientCards()) {
                if (card.getProductType().equals("Credit")) {
                    creditCards.add(card);
                }
            }
        }

        listChildren = new HashMap<String, List<?>>();

        if (creditCards.size() > 0) {
            listChildren.put(getString(R.string.credit_cards), creditCards);
        } else {
            headers.remove(getString(R.string.credit_cards));
        }

        if (deposits != null && deposits.size() > 0) {
            listChildren.put(getString(R.string.deposits), deposits);
        } else {
            headers.remove(getString(R.string.deposits));
        }

        if (overdrafts != null && overdrafts.size() > 0) {
            listChildren.put(getString(R.string.overdrafts), overdrafts);
        } else {
            headers.remove(getString(R.string.overdrafts));
        }

        if (loans != null && loans.size() > 0) {
            listChildren.put(getString(R.string.loans), loans);
        } else {
            headers.remove(getString(R.string.loans));
        }

        adapter = new ProductsExpandableListAdapter(getActivity(), headers, listChildren, sadView);
        productsList.setAdapter(adapter);

        // Reopens the remembered group if the rebuilt list still has that index, and otherwise the
        // last group. With only deposits and loans left, a remembered index of 3 or -1 expands
        // index 1, the loans group.
        if (adapter.getGroupCount() > 0) {
            if (lastGroupExpanded > -1 && lastGroupExpanded < adapter.getGroupCount()) {
                productsList.expandGroup(lastGroupExpanded);
            } else {
                productsList.expandGroup(adapter.getGroupCount() - 1);
            }
        }

        adapter.notifyDataSetChanged();
    }

}
