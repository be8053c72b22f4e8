/*
 * Shows one client loan taken from the runtime cache. onCreateView reads the loan id from the
 * arguments and finds the matching cached loan. It then wires four header views to this click
 * handler and calls fillData to set every text field. Three collapsible sections (loan sum,
 * current payment, next payment) each keep a boolean that onClick flips and changeView turns into
 * visibility, icon and header colour. The repayment-history header opens a
 * LoanRepaymentHistoryFragment in the hosting TabActivity.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.TabActivity;
import org.dratevel.mbs.api.bean.ClientLoan;

public class ClientLoanDetailsFragment extends CustomDetailFragment implements OnClickListener {

	private View view;
	private ClientLoan loan;
	private LinearLayout currPaymentExpandedLayout;
	private LinearLayout loanSumExpandedLayout;
	private LinearLayout nextPaymentExpandedLayout;
	private ImageView currPaymentIcon;
	private ImageView loanSumIcon;
	private ImageView nextPaymentIcon;

	/**
	 * Each flag starts false, so the first tap on a header sets it true and changeView shows that
	 * section; later taps alternate.
	 */
	private boolean isLoanSumExpanded = false;
	private boolean isCurrentPaymentExpanded = false;
	private boolean isNextPaymentExpanded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_client_loan_details, container, false);
		// The loan id arrives as a String under "productLoanId" and is parsed to a long;
		// Long.parseLong throws NumberFormatException if the text is not a whole number.
		loan = getClientLoan(Long.parseLong(getArguments().getString("productLoanId")));
		view.findViewById(R.id.loan_sum_upper_layout).setOnClickListener(this);
		view.findViewById(R.id.client_loan_current_payment_header_layout).setOnClickListener(this);
		view.findViewById(R.id.client_loan_next_payment_header_layout).setOnClickListener(this);
		view.findViewById(R.id.client_loan_details_show_repayment_history).setOnClickListener(this);
		loanSumExpandedLayout = (LinearLayout) view.findViewById(R.id.client_loan_sum_expanded_view);
		currPaymentExpandedLayout = (LinearLayout) view.findViewById(R.id.client_loan_current_payment_expanded_view);
		nextPaymentExpandedLayout = (LinearLayout) view.findViewById(R.id.client_loan_next_payment_expanded_view);
		loanSumIcon = (ImageView) view.findViewById(R.id.ic_loan_sum);
		currPaymentIcon = (ImageView) view.findViewById(R.id.client_loan_current_payment_icon);
		nextPaymentIcon = (ImageView) view.findViewById(R.id.client_loan_next_payment_icon);
		// fillData reads both view and loan, so it must run after they are assigned above.
		fillData();

		return view;
	}

	private void fillData() {
		// With US symbols and the "#.##" pattern, sums print with at most two decimals and no
		// trailing zeros, using DecimalFormat's default HALF_EVEN rounding: 1234.567 gives
		// "1234.57" and 100.0 gives "100". The pattern has no grouping, so the grouping separator
		// never appears.
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		otherSymbols.setGroupingSeparator('.');
		DecimalFormat df = new DecimalFormat("#.##", otherSymbols);
		((TextView) view.findViewById(R.id.client_loan_details_type_name)).setText(loan.getLoanName());
		((TextView) view.findViewById(R.id.client_loan_details_agreement_number)).setText(loan.getAgreementNumber());
		((TextView) view.findViewById(R.id.client_loan_details_currency)).setText(loan.getCurrency());
		((TextView) view.findViewById(R.id.client_loan_details_amount)).setText(Double.toString(loan.getInitialPrincipal()));
		// The debt total adds principal, interest, penalty and early repayment fee: 1000 + 50.5 +
		// 2.25 + 0 = 1052.75, shown as "1052.75". Fields set with "" + value instead use Java's
		// default double text, such as "1000.0".
		double debtSum = loan.getTotalPrincipal() + loan.getTotalInterest() + loan.getPenalty() + loan.getEarlyRepaymantFee();
		((TextView) view.findViewById(R.id.client_loan_details_debt_sum)).setText(df.format(debtSum));
		((TextView) view.findViewById(R.id.client_loan_details_principal)).setText("" + loan.getTotalPrincipal());
		((TextView) view.findViewById(R.id.client_loan_details_debt_interest_rate)).setText("" + loan.getTotalInterest());
		((TextView) view.findViewById(R.id.client_loan_details_overdue_principal)).setText("" + loan.getOverduePrincipal());

		((TextView) view.findViewById(R.id.client_loan_details_penalty)).setText("" + loan.getPenalty());
		((TextView) view.findViewById(R.id.client_loan_details_penalty)).setText("" + loan.getPenalty());
		((TextView) view.findViewById(R.id.client_loan_details_early_repayment_fee)).setText("" + loan.getEarlyRepaymantFee());
		((TextView) view.findViewById(R.id.client_loan_details_maturity_date)).setText(loan.getMaturityDate());
		((TextView) view.findViewById(R.id.client_loan_details_initial_principal)).setText("" + loan.getInitialPrincipal());
		((TextView) view.findViewById(R.id.client_loan_details_issue_date)).setText("" + formatDate(loan.getIssueDate()));
		((TextView) view.findViewById(R.id.client_loan_details_end_date)).setText("" + formatDate(loan.getEndDate()));
		((TextView) view.findViewById(R.id.client_loan_details_loan_interest_rate)).setText("" + loan.getInterestRate());
		((TextView) view.findViewById(R.id.client_loan_details_loan_effective_interest_rate)).setText("" + loan.getEffectiveInterestRate());

		((TextView) view.findViewById(R.id.loan_details_current_payment_overdue_principal)).setText("" + loan.getOverduePrincipal());
		((TextView) view.findViewById(R.id.loan_details_current_payment_overdue_interest_rate)).setText("" + loan.getOverdueInterest());
		((TextView) view.findViewById(R.id.loan_details_current_payment_penalty)).setText("" + loan.getPenalty());
		((TextView) view.findViewById(R.id.loan_details_current_payment_principal)).setText("" + loan.getCurrentPrincipal());
		((TextView) view.findViewById(R.id.loan_details_current_payment_interest_rate)).setText("" + loan.getCurrentInterest());

		((TextView) view.findViewById(R.id.loan_details_next_payment_date)).setText("" + formatDate(loan.getNextPaymentDate()));
		((TextView) view.findViewById(R.id.loan_details_next_payment_principal)).setText("" + loan.getNextPrincipal());
		((TextView) view.findViewById(R.id.loan_details_next_payment_interest_rate)).setText("" + loan.getNextInterest());
		((TextView) view.findViewById(R.id.client_loan_details_debt_overdue_interest_rate)).setText("" + loan.getOverdueInterest());

		// The current payment is current principal plus current interest plus penalty; overdue
		// amounts are not added in. For example, 200 + 15.333 + 0 = 215.333, shown as "215.33".
		double currentPayment = loan.getCurrentPrincipal() + loan.getCurrentInterest() + loan.getPenalty();
		((TextView) view.findViewById(R.id.client_loan_details_current_payment)).setText(df.format(currentPayment));
		// The next payment is only next principal plus next interest, with no penalty.
		double nextPayment = loan.getNextPrincipal() + loan.getNextInterest();
		((TextView) view.findViewById(R.id.client_loan_details_next_payment)).setText(df.format(nextPayment));

	}


	/**
	 * Turns epoch milliseconds into day/month/four-digit-year text, using Android's DateFormat
	 * with the device's default time zone.
	 */
	private String formatDate(long date) {
		return DateFormat.format("dd/MM/yyyy", new Date(date)).toString();
	}

	/**
	 * Scans the cached loans in order, compares ids numerically and returns the first match, or
	 * null when no loan has that id.
	 */
	private ClientLoan getClientLoan(long loanId) {
		for (ClientLoan loan : rdc.getClientLoans()) {
			if (loan.getLoanId() == loanId)
				return loan;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// Each header case flips its flag before calling changeView, so changeView receives the
		// new state.
		switch (v.getId()) {
			case R.id.loan_sum_upper_layout:
				isLoanSumExpanded = !isLoanSumExpanded;
				changeView(loanSumExpandedLayout, v, isLoanSumExpanded, loanSumIcon);
				break;
			case R.id.client_loan_current_payment_header_layout:
				isCurrentPaymentExpanded = !isCurrentPaymentExpanded;
				changeView(currPaymentExpandedLayout, v, isCurrentPaymentExpanded, currPaymentIcon);
				break;
			case R.id.client_loan_next_payment_header_layout:
				isNextPaymentExpanded = !isNextPaymentExpanded;
				changeView(nextPaymentExpandedLayout, v, isNextPaymentExpanded, nextPaymentIcon);
				break;

			case R.id.client_loan_details_show_repayment_history:
				CustomFragment fragment = new LoanRepaymentHistoryFragment();
				Bundle args = new Bundle();
				// The history screen gets the id as a long under "loanId", unlike the String this
				// fragment receives.
				args.putLong("loanId", loan.getLoanId());
				fragment.setArguments(args);
				((TabActivity) getActivity()).addFragment(fragment);
				break;
			default:
				// Any other clicked id is only logged.
				logger.d("unexpected Id");
		}

	}

	/**
	 * v is the tapped header. When expanded, the section is made VISIBLE and gets the expanded
	 * icon and child colour. When collapsed, it becomes GONE and takes no space, with the closed
	 * icon and parent colour on the header.
	 */
	private void changeView(LinearLayout layout, View v, boolean isExpanded, ImageView img) {
		layout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		img.setImageResource(isExpanded ? R.drawable.ic_expanded_loan : R.drawable.ic_closed_loan);
		v.setBackgroundColor(isExpanded ?
				getResources().getColor(R.color.expendable_list_child_color) : getResources().getColor(R.color.expendable_list_parent_color));
	}
}
