/*
 * Shows one client overdraft from the runtime cache. onCreateView finds the overdraft whose String
 * id equals the "productOverdraftId" argument, wires two header views to this click handler and
 * fills the text fields. Two collapsible sections (sum and debt) each keep a boolean that onClick
 * flips and changeView applies. No sums are computed here: every amount, including the total debt,
 * comes straight from a getter.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.mbs.api.bean.ClientOverdraft;

public class ClientOverdraftDetailsFragment extends CustomDetailFragment implements OnClickListener {

	private View view;
	private ClientOverdraft overdraft;
	private LinearLayout overdraftSumExpandedLayout;
	private LinearLayout overdraftDebtExpandedLayout;
	private ImageView overdraftSumIcon;
	private ImageView overdraftDebtIcon;

	/**
	 * Both flags start false, so the first tap on a header expands its section.
	 */
	private boolean isOverdraftSumExpanded = false;
	private boolean isOverdraftDebtExpanded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_client_overdraft_details, container, false);
		// The id is compared as a String with no parsing, unlike the loan screen.
		overdraft = getClientOverdraft(getArguments().getString("productOverdraftId"));
		view.findViewById(R.id.overdraft_sum_upper_layout).setOnClickListener(this);
		view.findViewById(R.id.overdraft_debt_upper_layout).setOnClickListener(this);
		overdraftSumExpandedLayout = (LinearLayout) view.findViewById(R.id.client_overdraft_sum_expanded_view);
		overdraftDebtExpandedLayout = (LinearLayout) view.findViewById(R.id.client_overdraft_debt_expanded_view);
		overdraftSumIcon = (ImageView) view.findViewById(R.id.ic_overdraft_sum);
		overdraftDebtIcon = (ImageView) view.findViewById(R.id.ic_overdraft_debt);
		// fillData reads view and overdraft, so it runs only after both are set.
		fillData();

		return view;
	}


	/**
	 * Same dd/MM/yyyy conversion of epoch milliseconds used by the other detail screens.
	 */
	private String formatDate(long date) {
		return DateFormat.format("dd/MM/yyyy", new Date(date)).toString();
	}

	/**
	 * Amounts go through "" + value, so they show Java's default number text, such as "500.0", and
	 * are not rounded. Overdue principal, overdue interest and penalty each fill two fields, one
	 * in the sum section and one in the debt section.
	 */
	private void fillData() {
		((TextView) view.findViewById(R.id.client_overdrafts_details_type_name)).setText(overdraft.getOverdraftType());
		((TextView) view.findViewById(R.id.client_overdraft_details_agreement_number)).setText(overdraft.getAgreementNumber());
		((TextView) view.findViewById(R.id.client_overdraft_details_limit)).setText("" + overdraft.getOverdraftLimit());
		((TextView) view.findViewById(R.id.client_overdraft_details_currency)).setText(overdraft.getCurrency());
		((TextView) view.findViewById(R.id.client_overdraft_details_available_amount)).setText("" + overdraft.getAvailableAmount());
		((TextView) view.findViewById(R.id.client_overdraft_details_issue_date)).setText(formatDate(overdraft.getIssueDate()));
		((TextView) view.findViewById(R.id.client_overdraft_exp_date)).setText(formatDate(overdraft.getExpDate()));
		((TextView) view.findViewById(R.id.client_overdraft_details_next_payment_date)).setText(formatDate(overdraft.getNextPaymentDate()));
		((TextView) view.findViewById(R.id.client_overdraft_details_next_payment)).setText("" + overdraft.getNextPayment());
		((TextView) view.findViewById(R.id.client_overdraft_details_principal)).setText("" + overdraft.getCurrentPrincipal());
		((TextView) view.findViewById(R.id.client_overdraft_details_overdue_principal)).setText("" + overdraft.getOverduePrincipal());
		((TextView) view.findViewById(R.id.client_overdraft_details_interest_rate)).setText("" + overdraft.getCurrentInterest());
		((TextView) view.findViewById(R.id.client_overdraft_details_overdue_interest_rate)).setText("" + overdraft.getOverdueInterest());
		((TextView) view.findViewById(R.id.client_overdraft_details_penalty)).setText("" + overdraft.getPenalty());
		((TextView) view.findViewById(R.id.client_overdraft_details_debt)).setText("" + overdraft.getTotalDebt());
		((TextView) view.findViewById(R.id.client_overdraft_details_debt_principal)).setText("" + overdraft.getTotalPrincipal());
		((TextView) view.findViewById(R.id.client_overdraft_details_debt_overdue_principal)).setText("" + overdraft.getOverduePrincipal());
		((TextView) view.findViewById(R.id.client_overdraft_details_debt_interest_rate)).setText("" + overdraft.getTotalInterest());
		((TextView) view.findViewById(R.id.client_overdraft_details_debt_overdue_interest_rate)).setText("" + overdraft.getOverdueInterest());
		((TextView) view.findViewById(R.id.client_overdraft_details_debt_penalty)).setText("" + overdraft.getPenalty());
	}

	/**
	 * Returns the first cached overdraft whose id equals the argument by String.equals, or null
	 * when none matches.
	 */
	private ClientOverdraft getClientOverdraft(String productOverdraftId) {
		for (ClientOverdraft overdraft : rdc.getClientOverdrafts()) {
			if (overdraft.getOverdraftId().equals(productOverdraftId))
				return overdraft;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Each case flips its flag first, then passes the new value to changeView.
		switch (v.getId()) {
			case R.id.overdraft_sum_upper_layout:
				isOverdraftSumExpanded = !isOverdraftSumExpanded;
				changeView(overdraftSumExpandedLayout, v, isOverdraftSumExpanded, overdraftSumIcon);
				break;
			case R.id.overdraft_debt_upper_layout:
				isOverdraftDebtExpanded = !isOverdraftDebtExpanded;
				changeView(overdraftDebtExpandedLayout, v, isOverdraftDebtExpanded, overdraftDebtIcon);
				break;
			default:
				// Unknown view ids are only logged.
				logger.d("unexpected Id");
		}

	}

	/**
	 * An expanded section is VISIBLE with the expanded icon and child colour on its header. A
	 * collapsed one is GONE with the closed icon and parent colour.
	 */
	private void changeView(LinearLayout layout, View v, boolean isExpanded, ImageView img) {
		layout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		img.setImageResource(isExpanded ? R.drawable.ic_expanded_loan : R.drawable.ic_closed_loan);
		v.setBackgroundColor(isExpanded ?
				getResources().getColor(R.color.expendable_list_child_color) : getResources().getColor(R.color.expendable_list_parent_color));
	}

}
