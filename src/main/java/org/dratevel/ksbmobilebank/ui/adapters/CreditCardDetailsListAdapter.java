/*
 * Shows debt details for the sub-accounts behind one credit card, one row per sub-account. The
 * constructor matches the card's account numbers against the accounts held in RuntimeDataCache and
 * keeps only sub-accounts that carry debt data, so fillData can call getDebtData without a null
 * check. getView inflates or recycles a row, then fillData writes the raw figures and the derived
 * totals. Each row has two tappable header layouts that open and close sections through onClick
 * and changeView, with the open state kept in the row's ViewHolder.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.ClientCard;

public class CreditCardDetailsListAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Filled only in the constructor. Later changes to the cached accounts do not reach this list.
	 */
	private List<ClientAccount> clientCardSubAccounts;
	private ClientCard clientCard;
	private Context context;

	public CreditCardDetailsListAdapter(Context context, ClientCard clientCard) {
		this.context = context;
		this.clientCard = clientCard;
		List<ClientAccount> accounts = RuntimeDataCache.getInstance().getAccounts();
		clientCardSubAccounts = new ArrayList<ClientAccount>();
		// Each card account number is compared with every cached account. A number listed twice on
		// the card, or matching two cached accounts, adds the same sub-accounts more than once. A
		// number with no match adds nothing.
		for (int i = 0; i < clientCard.getAccountNumbers().length; i++) {
			long accId = clientCard.getAccountNumbers()[i];
			for (ClientAccount account: accounts) {
				if (account.getAccountNumber() == accId) {
					for (ClientAccount subAccount: account.getSubAccounts())
						if (subAccount.getDebtData()!= null)
							clientCardSubAccounts.add(subAccount);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return clientCardSubAccounts.size();
	}

	@Override
	public ClientAccount getItem(int position) {
		return clientCardSubAccounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New rows get their view lookups and click listeners set up once, in initViewHolder.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.credit_card_details_list_item, parent, false);
			viewHolder = new ViewHolder();
			initViewHolder(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// a recycled row starts closed, whatever its last account had open
			viewHolder.isTotalSumExpanded = viewHolder.isCurrentSumExpanded = false;
			changeView(viewHolder.cardDetailsTotalSumExpandedView, viewHolder.cardDetailsTotalSumUpperLayout, false, viewHolder.cardDetailsTotalSumExpandedIcon);
			changeView(viewHolder.cardDetailsCurrentSumExpandedView, viewHolder.cardDetailsCurrentSumUpperLayout, false, viewHolder.cardDetailsCurrentSumExpandedIcon);
		}
		// fillData runs for new and recycled rows alike and overwrites every text field, so no
		// value from a previous account stays on screen.
		fillData(viewHolder, position);
		return convertView;
	}

	private String formatDate(long date) {
		// Uses Android's DateFormat with a day/month/four-digit-year pattern, treating the long as
		// epoch milliseconds.
		return DateFormat.format("dd/MM/yyyy", new Date(date)).toString();
	}

	private void fillData(ViewHolder viewHolder, int pos) {

		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
		otherSymbols.setDecimalSeparator('.');
		otherSymbols.setGroupingSeparator('.');

		// "#.##" prints at most two fractional digits and drops trailing zeros. For example,
		// 1234.567 becomes 1234.57 and 12.50 becomes 12.5.
		DecimalFormat df = new DecimalFormat("#.##", otherSymbols);

		// Most fields print raw values through string concatenation, so doubles appear in
		// Double.toString form such as 12.0. Only totalPrincipal, totalSum and currentSumBill go
		// through df.
		viewHolder.agreementNumber.setText(clientCardSubAccounts.get(pos).getDebtData().getAgreementNumber());
		viewHolder.debtLimit.setText(""+clientCardSubAccounts.get(pos).getDebtData().getDebtLimit());
		viewHolder.currency.setText(clientCardSubAccounts.get(pos).getCurrency());
		viewHolder.balance.setText(""+clientCardSubAccounts.get(pos).getBalance());
		viewHolder.dueDate.setText(formatDate(clientCardSubAccounts.get(pos).getDebtData().getDueDate()));
		viewHolder.billDate.setText(formatDate(clientCardSubAccounts.get(pos).getDebtData().getBillDate()));
		viewHolder.interestRate.setText(""+clientCardSubAccounts.get(pos).getDebtData().getInterestRate());

		viewHolder.currentPrincipal.setText(""+clientCardSubAccounts.get(pos).getDebtData().getCurrentPrincipal());
		viewHolder.principal.setText(""+clientCardSubAccounts.get(pos).getDebtData().getPrincipal());
		viewHolder.overduePrincipal.setText(""+clientCardSubAccounts.get(pos).getDebtData().getOverduePrincipal());

		// Total principal is current plus regular plus overdue principal. For example, 100 + 50 +
		// 25.5 gives 175.5.
		double totalPrincipal =  clientCardSubAccounts.get(pos).getDebtData().getCurrentPrincipal()
				+ clientCardSubAccounts.get(pos).getDebtData().getPrincipal()
				+ clientCardSubAccounts.get(pos).getDebtData().getOverduePrincipal();
		viewHolder.totalPrincipal.setText(df.format(totalPrincipal));

		viewHolder.onTermInterest.setText(""+clientCardSubAccounts.get(pos).getDebtData().getOnTermInterest());
		viewHolder.interest.setText(""+clientCardSubAccounts.get(pos).getDebtData().getInterest());
		viewHolder.overdueInterest.setText(""+clientCardSubAccounts.get(pos).getDebtData().getOverdueInterest());

		// Total interest is summed the same way, but it is printed without df.
		double totalInterest =  clientCardSubAccounts.get(pos).getDebtData().getOnTermInterest()
				+ clientCardSubAccounts.get(pos).getDebtData().getInterest()
				+ clientCardSubAccounts.get(pos).getDebtData().getOverdueInterest();
		viewHolder.totalInterest.setText(""+totalInterest);

		// The total sum is total principal plus total interest, rounded through df.
		viewHolder.totalSum.setText(df.format(totalPrincipal+totalInterest));

		viewHolder.untappedPrincipal.setText(""+clientCardSubAccounts.get(pos).getDebtData().getUntappedPrincipal());
		viewHolder.penalty.setText(""+clientCardSubAccounts.get(pos).getDebtData().getPenalty());

		// The current-sum section repeats the overdue and regular figures already shown in the
		// total section.
		viewHolder.currentSumOverduePrincipal.setText(""+clientCardSubAccounts.get(pos).getDebtData().getOverduePrincipal());
		viewHolder.currentSumOverdueInterest.setText(""+clientCardSubAccounts.get(pos).getDebtData().getOverdueInterest());
		viewHolder.currentSumPrincipal.setText(""+clientCardSubAccounts.get(pos).getDebtData().getPrincipal());
		viewHolder.currentSumInterest.setText(""+clientCardSubAccounts.get(pos).getDebtData().getInterest());

		// The bill covers only regular principal and regular interest. For example, 50 + 4.25 is
		// shown as 54.25.
		double bill = clientCardSubAccounts.get(pos).getDebtData().getPrincipal() + clientCardSubAccounts.get(pos).getDebtData().getInterest();
		viewHolder.currentSumBill.setText(df.format(bill));

		// Adds overdue principal and overdue interest to the bill and prints the result
		// unformatted. With overdue values 25.5 and 1.0, the bill above gives 80.75.
		viewHolder.currentSum.setText(""+(bill + clientCardSubAccounts.get(pos).getDebtData().getOverduePrincipal()
				+ clientCardSubAccounts.get(pos).getDebtData().getOverdueInterest()));
	}

	/**
	 * Looks up every view of a newly inflated row once. Both header layouts get this adapter as
	 * their click listener and the holder as their tag, which is how onClick reaches the row's
	 * state.
	 */
	private void initViewHolder(ViewHolder viewHolder, View view) {
		viewHolder.agreementNumber = (TextView) view.findViewById(R.id.card_details_agreement_number);
		viewHolder.debtLimit = (TextView) view.findViewById(R.id.card_details_debt_limit);
		viewHolder.currency = (TextView) view.findViewById(R.id.card_details_currency);
		viewHolder.balance = (TextView) view.findViewById(R.id.card_details_balance);
		viewHolder.dueDate = (TextView) view.findViewById(R.id.card_details_due_date);
		viewHolder.billDate = (TextView) view.findViewById(R.id.card_details_bill_date);
		viewHolder.interestRate = (TextView) view.findViewById(R.id.card_details_interest_rate);
		viewHolder.totalSum = (TextView) view.findViewById(R.id.card_details_total_sum);

		viewHolder.totalPrincipal = (TextView) view.findViewById(R.id.card_details_total_principal);
		viewHolder.currentPrincipal = (TextView) view.findViewById(R.id.card_details_current_principal);
		viewHolder.principal = (TextView) view.findViewById(R.id.card_details_principal);
		viewHolder.overduePrincipal = (TextView) view.findViewById(R.id.card_details_overdue_principal);
		viewHolder.totalInterest = (TextView) view.findViewById(R.id.card_details_total_interest);
		viewHolder.onTermInterest = (TextView) view.findViewById(R.id.card_details_on_term_interest);
		viewHolder.interest = (TextView) view.findViewById(R.id.card_details_interest);
		viewHolder.overdueInterest = (TextView) view.findViewById(R.id.card_details_overdue_interest);
		viewHolder.untappedPrincipal = (TextView) view.findViewById(R.id.card_details_untapped_principal);
		viewHolder.penalty = (TextView) view.findViewById(R.id.card_details_penalty);
		viewHolder.currentSum = (TextView) view.findViewById(R.id.card_details_current_sum);
		viewHolder.currentSumOverduePrincipal = (TextView) view.findViewById(R.id.card_details_current_overdue_principal);
		viewHolder.currentSumOverdueInterest = (TextView) view.findViewById(R.id.card_details_current_overdue_interest);
		viewHolder.currentSumBill = (TextView) view.findViewById(R.id.card_details_current_bill);
		viewHolder.currentSumPrincipal = (TextView) view.findViewById(R.id.card_details_current_sum_principal);
		viewHolder.currentSumInterest = (TextView) view.findViewById(R.id.card_details_current_sum_interest);

		viewHolder.cardDetailsTotalSumExpandedView = (LinearLayout) view.findViewById(R.id.card_details_total_sum_expanded_view);
		viewHolder.cardDetailsCurrentSumExpandedView = (LinearLayout) view.findViewById(R.id.card_details_current_sum_expanded_view);

		viewHolder.cardDetailsTotalSumExpandedIcon = (ImageView) view.findViewById(R.id.ic_card_total_sum);
		viewHolder.cardDetailsCurrentSumExpandedIcon = (ImageView) view.findViewById(R.id.ic_card_current_sum);

		viewHolder.cardDetailsTotalSumUpperLayout = (LinearLayout) view.findViewById(R.id.card_total_sum_upper_layout);
		viewHolder.cardDetailsCurrentSumUpperLayout = (LinearLayout) view.findViewById(R.id.card_current_sum_upper_layout);

		viewHolder.cardDetailsTotalSumUpperLayout.setOnClickListener(this);
		viewHolder.cardDetailsTotalSumUpperLayout.setTag(viewHolder);
		viewHolder.cardDetailsCurrentSumUpperLayout.setOnClickListener(this);
		viewHolder.cardDetailsCurrentSumUpperLayout.setTag(viewHolder);
	}

	@Override
	public void onClick(View v) {
		// The expanded flags live in the holder, which belongs to the recycled view and not to a
		// position. getView closes both sections when it recycles the view.
		if (v.getId() == R.id.card_total_sum_upper_layout) {
			// Flips the flag and then redraws the section from it, so repeated taps alternate
			// between open and closed.
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.isTotalSumExpanded = !holder.isTotalSumExpanded;
			changeView(holder.cardDetailsTotalSumExpandedView, v, holder.isTotalSumExpanded, holder.cardDetailsTotalSumExpandedIcon);

		}
		if (v.getId() == R.id.card_current_sum_upper_layout) {
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.isCurrentSumExpanded = !holder.isCurrentSumExpanded;
			changeView(holder.cardDetailsCurrentSumExpandedView, v, holder.isCurrentSumExpanded, holder.cardDetailsCurrentSumExpandedIcon);
		}
	}


	/**
	 * Applies one open or closed state to a section: the body's visibility, the icon, and the
	 * header background. The header takes the child color when open and the parent color when
	 * closed.
	 */
	private void changeView(LinearLayout layout, View v, boolean isExpanded, ImageView img){
		layout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
		img.setImageResource(isExpanded ? R.drawable.ic_expanded_loan : R.drawable.ic_closed_loan);
		v.setBackgroundColor(isExpanded ?
				context.getResources().getColor(R.color.expendable_list_child_color) :
				context.getResources().getColor(R.color.expendable_list_parent_color));
	}


	/**
	 * One holder per inflated row. Besides the cached views, it carries the two expanded flags,
	 * which start false in a new holder.
	 */
	private static class ViewHolder {
		TextView
			agreementNumber,
			debtLimit,
			currency,
			balance,
			dueDate,
			billDate,
			interestRate,
			totalSum,
			totalPrincipal,
			currentPrincipal,
			principal,
			overduePrincipal,
			totalInterest,
			onTermInterest,
			interest,
			overdueInterest,
			untappedPrincipal,
			penalty,
			currentSum,
			currentSumOverduePrincipal,
			currentSumOverdueInterest,
			currentSumPrincipal,
			currentSumInterest,
			currentSumBill;

		LinearLayout cardDetailsTotalSumExpandedView, cardDetailsCurrentSumExpandedView, cardDetailsTotalSumUpperLayout, cardDetailsCurrentSumUpperLayout;
		ImageView cardDetailsTotalSumExpandedIcon, cardDetailsCurrentSumExpandedIcon;

		boolean isTotalSumExpanded;
		boolean isCurrentSumExpanded;
	}
}
