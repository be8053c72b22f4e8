/*
 * Builds a summary of a finished basket payment from its arguments: the paid items, the ids of
 * failed items and the account label. Each listed item becomes a row. A row whose id is not failed
 * shows its paid value and adds it to the total, and a failed row shows no amount. User-changed
 * items with nothing paid are left out. The headline counts failures as the length of the
 * failed-id array and successes as rows minus that count.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.BasketPaymentResultAdapter;
import org.dratevel.mbs.api.bean.BasketItem;
import org.dratevel.mbs.api.bean.BasketPaymentResultItem;

public class BasketPaymentResultFragment extends CustomTabFragment {

	private ArrayList<BasketItem> basketItems;
	private long[] failedItems;
	/**
	 * Holds the failed ids for constant-time lookup while the rows are built.
	 */
	private HashSet<Long> failedItemsSet;
	
	View holderView;
	ListView listView;
	
	private TextView transferResultTv;
	private TextView sentAccountTv;
	private TextView amountTv;
	
	private ArrayList<BasketPaymentResultItem> basketPaymentResultItems = new ArrayList<BasketPaymentResultItem>();
	BasketPaymentResultAdapter adapter;
	
	private int successfulTransfers = 0;
	private int failedTransfers = 0;
	private double amount = 0;
	
	private String sentAccount = "";
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		holderView = inflater.inflate(R.layout.fragment_basket_payment_result, container, false);
		listView = (ListView) holderView.findViewById(R.id.payed_basket_item_list);
		transferResultTv = (TextView) holderView.findViewById(R.id.transfer_result_tv);
		sentAccountTv = (TextView) holderView.findViewById(R.id.sent_account_tv);
		amountTv = (TextView) holderView.findViewById(R.id.amount_tv);
		
		// These keys must match the ones written by BasketItemListFragment after a successful
		// payment, and getArguments() must be non-null.
		failedItems = getArguments().getLongArray("faildItems");
		basketItems = getArguments().getParcelableArrayList("basketItems");
		sentAccount = getArguments().getString("sentAccount");
		
		failedItemsSet = new HashSet<Long>();
		// A view made again on this instance, e.g. back from the back stack, builds its rows and
		// total anew.
		basketPaymentResultItems.clear();
		amount = 0;
		
		for(int i=0 ; i<failedItems.length ; i++){
			failedItemsSet.add(failedItems[i]);
		}
		
		// Example: paid values 10 (changed), 0 (changed) and 5 (unchanged), with the third item's
		// id failed. That gives two rows, one showing 10 and one failed, and a total of 10.
		for(BasketItem i : basketItems){
			if(i.isHasChanged()){
				if(i.getPaid() > 0){
					BasketPaymentResultItem item = new BasketPaymentResultItem();
					item.setRecipientName(i.getServiceName());
					item.setRecipientAccountNumber(i.getExtraInfo());
					if(failedItemsSet.contains(i.getItemId())){
						item.setTransferFailed(true);
					}else{
						item.setTransferFailed(false);
						item.setAmount("" + i.getPaid());
						amount += i.getPaid();
					}
					basketPaymentResultItems.add(item);
				}
			}else{
				BasketPaymentResultItem item = new BasketPaymentResultItem();
				item.setRecipientName(i.getServiceName());
				item.setRecipientAccountNumber(i.getExtraInfo());
				if(failedItemsSet.contains(i.getItemId())){
					item.setTransferFailed(true);
				}else{
					item.setTransferFailed(false);
					item.setAmount("" + i.getPaid());
					amount += i.getPaid();
				}
				basketPaymentResultItems.add(item);
			}
			
		}
		adapter = new BasketPaymentResultAdapter(basketPaymentResultItems, getActivity());
		listView.setAdapter(adapter);
		// failedTransfers counts ids, not rows, so a failed id whose item was left out still
		// lowers successfulTransfers.
		failedTransfers = failedItems.length;
		successfulTransfers = adapter.getCount() - failedTransfers;
		setOtherInfo();
		
		holderView.findViewById(R.id.back_to_home_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AuthorizedActivity)getActivity()).gotoHomeTab();
			}
		});
		
		return holderView;
	}

	private void setOtherInfo() {
		String paymentsSuccessString = getResources().getString(R.string.payments_success);
		String paymentsErrorString = getResources().getString(R.string.payments_error);
		
		// A count of exactly 1 switches to the singular string.
		if(successfulTransfers == 1){
			paymentsSuccessString = getResources().getString(R.string.payment_success);
		}
		if(failedTransfers == 1){
			paymentsErrorString = getResources().getString(R.string.payment_error);
		}
		
		String result = "";
		// Each part appears only when its count is positive, so a run with no rows and no failures
		// shows an empty headline.
		if(successfulTransfers > 0){
			result += successfulTransfers + " " + paymentsSuccessString + " ";
		}
		if(failedTransfers > 0){
			result += failedTransfers + " " + paymentsErrorString;
		}
		transferResultTv.setText(result);
		// The total is rounded to cents and shown as a plain double, so 10.3 plus 12.4 appears as
		// "22.7".
		amountTv.setText(Math.round(amount * 100) / 100.0 + "");
		sentAccountTv.setText(sentAccount);
	}
	
}
