/*
 * Shows a scrolling list of one client account's operations for the last 30 days and fetches
 * further pages when the list end comes into view. onCreateView builds the header, footer and
 * adapter over the shared statements list, reads the account number from the arguments, starts the
 * first download and finds the matching cached account. Each download asks for operations starting
 * at the count already loaded, then appends the result and refreshes the adapter. The first
 * successful result also fills the header balances. onPause cancels a running download and
 * onResume starts a new one if it was cancelled.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.adapters.BaseListAdapter;
import org.dratevel.ksbmobilebank.ui.components.CustomTextView;
import org.dratevel.ksbmobilebank.ui.components.StretchListView;
import org.dratevel.ksbmobilebank.ui.fragments.CustomDetailFragment;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.AccountStatement;
import org.dratevel.mbs.api.bean.BalanceOnPeriod;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.Statement;
import org.dratevel.mbs.api.exception.MobileBankException;

/**
 * Fragment displaying the statement of a client account for the last month,
 * loading further operations while scrolling.
 * 
 */

public class AccountStatementFragment extends CustomDetailFragment implements AbsListView.OnScrollListener {

	/**
	 * The L suffixes keep the product in long arithmetic; as an int it would overflow, since it is
	 * above 2,147,483,647. It is a fixed 30 days, not a calendar month.
	 */
	private static final long MONTH_IN_MILLISECONDS = 30L * 24L * 60L * 60L * 1000L; // 2592000000
	private StretchListView operationsList;
	private BaseListAdapter<Statement> adapter;
	/**
	 * The same list object is given to the adapter and grown by every download. Its size is the
	 * offset sent with the next request.
	 */
	private List<Statement> statements = new ArrayList<>();
	/**
	 * Holds only the first successful response. Being non-null means the header balances are
	 * already built, so later pages don't add the balance views again.
	 */
	private AccountStatement accStatements;
	private View header;
	private View footer;
	/**
	 * List total at which a load was last triggered, so onScroll starts one load per new list end.
	 */
	private int preLast;
	private MobileBankTask<AccountStatement> downloadAccountStatementsTask;
    private long clientAccountNumber;
	private ClientAccount account;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_account_statement, container, false);

		header = inflater.inflate(R.layout.account_statement_list_header, null);
        header.setClickable(false);
        
		footer = inflater.inflate(R.layout.progress_footer_header_item, null);
		operationsList = (StretchListView) v.findViewById(R.id.account_statement_operations_list);

		operationsList.addHeaderView(header);
		operationsList.addFooterView(footer);
		operationsList.setOnScrollListener(this);

		adapter = createListAdapter();
		operationsList.setAdapter(adapter);
		adapter.setItemList(statements);
		// Bundle.getLong returns 0 for a missing key. The number must match an account in rdc,
		// because createBalanceFields reads that account's name and balance.
		clientAccountNumber = getArguments().getLong("clientAccountNumber");
		downloadAccountStatement();
		
		// If several cached accounts share the number, the break keeps the first.
		for (ClientAccount acc:rdc.getAccounts()){
			if(acc.getAccountNumber() == clientAccountNumber){
				account = acc;
				break;
			}
		}
		
		return v;
	}

	private void showFooter(boolean isVisible) {
		if (isVisible) {
			footer.setVisibility(View.VISIBLE);
			footer.findViewById(R.id.progress_item_spinner).setVisibility(View.VISIBLE);
			footer.findViewById(R.id.progress_footer_header_content).setVisibility(View.VISIBLE);
			footer.findViewById(R.id.progress_footer_header_divider).setVisibility(View.VISIBLE);
		} else {
			footer.setVisibility(View.GONE);
			footer.findViewById(R.id.progress_item_spinner).setVisibility(View.GONE);
			footer.findViewById(R.id.progress_footer_header_content).setVisibility(View.GONE);
			footer.findViewById(R.id.progress_footer_header_divider).setVisibility(View.GONE);
		}
	}

	private BaseListAdapter<Statement> createListAdapter() {
		return new BaseListAdapter<Statement>() {
			// One formatter is shared by all rows of this adapter. It uses the device's default
			// locale and time zone.
			private Format formatter = new SimpleDateFormat("dd MMM. yyyy");

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				StatementViewHolder holder;
				// Inflates and caches the child views only for a new row. Recycled rows reuse the
				// holder stored in the view's tag.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.account_history_operation_list_item, parent, false);
					holder = new StatementViewHolder();
					holder.date = (TextView) convertView
							.findViewById(R.id.account_history_operation_list_item_date);
					holder.amount = (TextView) convertView
							.findViewById(R.id.account_history_operation_list_item_amount);
					holder.info = (TextView) convertView
							.findViewById(R.id.account_history_operation_list_item_info);
					holder.topStretch = convertView
							.findViewById(R.id.progress_footer_header_divider);
					convertView.setTag(holder);
				} else {
					holder = (StatementViewHolder) convertView.getTag();
				}

				Statement item = getItem(position);

				holder.date.setText(formatDate(item.getDate()));
				holder.info.setText(item.getDescription());

				String amountText = item.getAmount() + " " + item.getCurr();
				int amountColor;
				// Any type other than exactly "Debit" (case-sensitive) counts as incoming. For
				// example, amount 25.5, currency EUR and type "Credit" show as "+25.5 EUR" in the
				// date color.
				if (!item.getType().equals("Debit")) {
					amountColor = getResources().getColor(R.color.account_statement_date_color);
					amountText = "+" + amountText;
				} else {
					amountColor = getResources().getColor(R.color.account_history_operation_list_debit_color);
					amountText = "-" + amountText;
				}
				holder.amount.setText(amountText);
				holder.amount.setTextColor(amountColor);

				holder.topStretch.getLayoutParams().height = 
						getResources().getDimensionPixelSize(R.dimen.drawer_list_divider_height);
				return convertView;
			}

			private String formatDate(long date) {
				return formatter.format(new Date(date));
			}
		};
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header and footer rows count in totalItemCount. Example: first visible 10, 8
		// visible, total 18 gives lastItem 18, so the end is on screen.
		int lastItem = firstVisibleItem + visibleItemCount;
		if (lastItem == totalItemCount) {
			if (preLast != lastItem) { // to avoid multiple calls for last item
				showFooter(true);
				// preLast is recorded before the running-task check. If the end is reached while a
				// load is already running, no new load starts until the total changes.
				preLast = lastItem;
				if (Utils.isTaskRunning(downloadAccountStatementsTask)) {
					return;
				}
				downloadAccountStatement();
			}
		}
	}

	private void downloadAccountStatement() {
		downloadAccountStatementsTask = new MobileBankTask<AccountStatement>(false) {
			@Override
			protected AccountStatement doInBackground(Void... params) {
				AccountStatement accountStatement;
				IBankService mbs  = MobileBankService.getInstance();
				// The window is recomputed from the current time on every page, so each request
				// covers now minus 30 days up to now.
				long endDate = Calendar.getInstance().getTimeInMillis();
				long startDate = endDate - MONTH_IN_MILLISECONDS;
				try {
					// Offset is the number already loaded. With 20 statements shown, the server is
					// asked for operations after the first 20.
					accountStatement = mbs.getAccountStatement(
							clientAccountNumber, 
							app.getClient().getSessionId(), startDate, endDate, statements.size());
				} catch (MobileBankException e) {
					logger.e(e);
					accountStatement = null;
				}
				return accountStatement;
			}

			@Override
			protected void onPostExecute(AccountStatement accountStatements) {
				super.onPostExecute(accountStatements);
				// A failed download appends nothing but still hides the footer. Since preLast is
				// unchanged, scrolling to the same end does not retry.
				if (accountStatements != null) {
					if(AccountStatementFragment.this.accStatements == null){
						AccountStatementFragment.this.accStatements = accountStatements;
						createBalanceFields();
					}
					statements.addAll(accountStatements.getStatements());
					operationsList.setItemAmount(statements.size());
					adapter.notifyDataSetChanged();
				}
				showFooter(false);
			}
		};
		downloadAccountStatementsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	public void onResume() {
		super.onResume();
		// A load that the pause cancelled starts again.
		if (downloadAccountStatementsTask.isCancelled()) {
			downloadAccountStatement();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a running load on pause so no result is applied to a fragment that is no longer
		// shown. onResume starts it again.
		if (Utils.isTaskRunning(downloadAccountStatementsTask)) {
			Utils.cancelTasks(downloadAccountStatementsTask);
		}
	}

	private static class StatementViewHolder {
		private TextView date;
		private TextView amount;
		private TextView info;
		private View topStretch;
	}
	/**
	 * Runs once, from the first successful download. It fills the header from the cached account
	 * and from the balances in accStatements. The shown dates use the current device time, so they
	 * can differ by milliseconds from the request window.
	 */
	private void createBalanceFields(){
		((TextView)header.findViewById(R.id.tv_account_balance_history_name)).setText(account.getName());
		((TextView)header.findViewById(R.id.tv_account_balance_history_balance)).setText(""+account.getBalance());
		TextView start_date = (TextView)header.findViewById(R.id.tv_account_balance_history_date_start);
		TextView end_date = (TextView)header.findViewById(R.id.tv_account_balance_history_date_end);
		
		header.findViewById(R.id.account_statement_balance_divider).setVisibility(View.VISIBLE);
		end_date.setText(DateFormat.format("dd/MM/yyyy", new Date()).toString());
		start_date.setText(DateFormat.format("dd/MM/yyyy", new Date(System.currentTimeMillis()-MONTH_IN_MILLISECONDS)).toString());
		start_date.setVisibility(View.VISIBLE);
		end_date.setVisibility(View.VISIBLE);
		
		LinearLayout startDeposits = (LinearLayout) header.findViewById(R.id.account_statement_deposit_start);
		LinearLayout endDeposits = (LinearLayout) header.findViewById(R.id.account_statement_deposit_end);
		
		addViewsDynamically(accStatements.getBalancesOnPeriodStart(), startDeposits);
		addViewsDynamically(accStatements.getBalancesOnPeriodEnd(), endDeposits);
		operationsList.setTopOffset(header.getHeight());
	}
	private void addViewsDynamically(List<BalanceOnPeriod> balances, LinearLayout parent){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 2);
		
		int textColor = getResources().getColor(R.color.account_statement_date_color);
		// setTextSize(float) takes sp, so the pixel dimension is divided by density and truncated
		// to an int. For example, 24 px at density 1.5 gives 16.
		int textSize = (int) (getResources().getDimension(R.dimen.account_history_general_text_size) / getResources().getDisplayMetrics().density);
		logger.d("TextSize = "+textSize);
		for (BalanceOnPeriod b : balances){
			TextView txt = new CustomTextView(getActivity(), "ksb_nusxuri.ttf");
			txt.setLayoutParams(params);
			txt.setTextColor(textColor);
			txt.setTextSize(textSize);
			// Prints the amount and then the upper-cased currency, for example 100.0 and "usd"
			// give "100.0 USD".
			txt.setText(b.getAmount()+" "+b.getCurrency().toUpperCase());
			parent.addView(txt);
		}
	}
}
