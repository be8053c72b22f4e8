/*
 * Shows one client card from the runtime cache. It looks the card up by the "productCardId"
 * argument and fills a header view with type, masked number, holder and dates. The header is
 * attached to the list, and the list gets a CreditCardDetailsListAdapter built with the same card.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.adapters.CreditCardDetailsListAdapter;
import org.dratevel.mbs.api.bean.ClientCard;

public class CreditCardDetailsFragment extends CustomDetailFragment{

	private View view;
	private ClientCard clientCard;
	private ListView creditCardDetailsList;
	private CreditCardDetailsListAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

        // The card is looked up before inflating because addInfoToHeader reads it.
        clientCard = getClientCard(getArguments().getString("productCardId"));
		view = inflater.inflate(R.layout.activity_credit_card_details, container, false);
        creditCardDetailsList = (ListView) view.findViewById(R.id.credit_card_details_list);
        View header = inflater.inflate(R.layout.credit_card_details_list_header, null);
        addInfoToHeader(header);
        // The header is added before setAdapter; on Android versions before 4.4, ListView throws
        // if a header is added after an adapter has been set.
        creditCardDetailsList.addHeaderView(header);        
        adapter = new CreditCardDetailsListAdapter(getActivity(), clientCard);
        creditCardDetailsList.setAdapter(adapter );
		
        return view;
	}
	
	
	/**
	 * Converts epoch milliseconds to dd/MM/yyyy text in the device's default time zone.
	 */
	private String formatDate(long date){
		return DateFormat.format("dd/MM/yyyy", new Date(date)).toString();
	}

	/**
	 * Only the last digits from getCardLastNumbers are shown, after a fixed "**** **** **** "
	 * prefix.
	 */
	private void addInfoToHeader(View header){
        ((TextView)header.findViewById(R.id.credit_card_details_type_name)).setText(clientCard.getCardType());
        ((TextView)header.findViewById(R.id.credit_card_details_card_number)).setText("**** **** **** " + clientCard.getCardLastNumbers());
        ((TextView)header.findViewById(R.id.credit_card_user_name)).setText(clientCard.getCardHolder());        
        ((TextView)header.findViewById(R.id.credit_card_details_expiration_date)).setText(formatDate(clientCard.getExpDate()));
        ((TextView)header.findViewById(R.id.credit_card_details_issue_date)).setText(formatDate(clientCard.getIssueDate()));
    }
	
	private ClientCard getClientCard(String productCardId) {
		for (ClientCard card : rdc.getClientCards()) {
			// The card id is turned into text by concatenation before equals, so id 42 matches
			// "42" but not "042"; the method returns null if nothing matches.
			if (("" + card.getCardId()).equals(productCardId))
				return card;
		}
		return null;
	}
	
}
