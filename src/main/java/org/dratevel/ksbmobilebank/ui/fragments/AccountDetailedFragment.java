/*
 * Shows one client account, picked by the "clientAccountNumber" argument: its IBAN, available and
 * blocked balances for each currency, a currency spinner with the summed balance, the cards linked
 * to the account, and an inline editor for the account name. onCreateView runs first; it finds the
 * account in rdc's list and binds the views that onActivityCreated then fills. onResume builds the
 * card pager from the cards linked to this account, and onPause empties it and hands both tasks to
 * Utils.cancelTasks. Blocking a card and renaming the account each run as a MobileBankTask on the
 * thread pool, and onPostExecute updates the in-memory card or account only when no
 * MobileBankException was stored.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AccountStatementFragment;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.TabActivity;
import org.dratevel.ksbmobilebank.ui.adapters.AccountCurrencySpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.components.CardView;
import org.dratevel.ksbmobilebank.ui.dialogs.BlockCardDialog;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.ClientCard;
import org.dratevel.mbs.api.exception.MobileBankException;

public class AccountDetailedFragment extends CustomDetailFragment implements
		OnItemSelectedListener, ViewPager.OnPageChangeListener {

	/**
	 * Read from the fragment arguments in onCreateView; used to find the account in clientAccounts
	 * and passed on under the same key to the statement and chart fragments.
	 */
	private long clientAccountNumber;
	private List<ClientAccount> clientAccounts;
	/**
	 * One shared params object (full width, wrap height, weight 17) used by every balance TextView
	 * added in onActivityCreated.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * The first entry of clientAccounts whose number equals clientAccountNumber, set by
	 * setInformation; it stays null when no account matches.
	 */
	private ClientAccount account;
	private TextView accountNumber;
	private LinearLayout blockedLayout;
	private LinearLayout balanceLayout;
	private CardView cardView;
	private Button blockCardButton;
	private FrameLayout blockCardFrame;
	private BlockCardDialog blockCardDialog;
	private Spinner currencySpinner;
	private AccountCurrencySpinnerAdapter currencySpinnerAdapter;
	private TextView summedBalance;
	private ImageButton editButton;
	private EditText accountNameET;
	/**
	 * Swapped onto accountNameET: full width while the name is being edited, wrap width once
	 * editing ends.
	 */
	private LinearLayout.LayoutParams etMatchWidthParams;
	private LinearLayout.LayoutParams etWrapWidthParams;
	private ChangeAccountNameTask changeAccountNameTask;
	private BlockCardTask blockCardTask;
	/**
	 * Not used by the tasks: inside BlockCardTask and ChangeAccountNameTask, exception is the field
	 * each inherits from MobileBankTask, so every task keeps its own failure.
	 */
	protected MobileBankException exception;
	
	/**
	 * Runs after onCreateView, so account, balanceLayout and blockedLayout are already set when
	 * the balance rows are built here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		blockCardDialog = new BlockCardDialog(getActivity());
		blockCardDialog.setOwnerActivity(getActivity());
		// Keeps the keyboard hidden when the screen opens; the edit button switches to
		// STATE_VISIBLE and backPressed sets ALWAYS_HIDDEN again.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		List<String> currencyIds = new ArrayList<String>();
		for(ClientAccount acc : account.getSubAccounts()){


			// A sub-account whose available balance is not above zero (zero, negative or NaN) is
			// skipped unless the zero-balance setting is on; for example, 0.0 with the setting off
			// gives no balance row and no spinner currency.
			if(!(acc.getAvailableBalance() > 0.0) && !Settings.showZeroBalanceAccounts()){
				continue;
			}
					// Each kept sub-account adds one row to balanceLayout and one to
					// blockedLayout, so the two columns line up row by row, and its currency goes
					// into currencyIds in the same order.
					TextView availableBalanceView = new TextView(getActivity());
					availableBalanceView.setLayoutParams(layoutParams);
					availableBalanceView.setGravity(Gravity.LEFT);
					availableBalanceView.setTextColor(getResources().getColor(R.color.app_main_color));
					availableBalanceView.setText(Utils.roundMoney(acc.getAvailableBalance()) + " " + acc.getCurrency());
					balanceLayout.addView(availableBalanceView);
					TextView blockedAmountView = new TextView(getActivity());
					blockedAmountView.setLayoutParams(layoutParams);
					blockedAmountView.setGravity(Gravity.RIGHT);
					blockedAmountView.setTextColor(getResources().getColor(R.color.login_error_message_color));
					blockedAmountView.setText(Utils.roundMoney(acc.getBlockedAmount()) + " " + acc.getCurrency());
					blockedLayout.addView(blockedAmountView);
					currencyIds.add(acc.getCurrency());
		}


		blockCardDialog.setOnYesClickedListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code shakes the dialog and leaves it open. A non-empty code blocks the
				// card shown at that moment and closes the dialog, but only if no block task is
				// running; otherwise the click does nothing.
				if (!blockCardDialog.getIcode().equals("")) {
					if (!Utils.isTaskRunning(blockCardTask)) {
						blockCardTask = new BlockCardTask(
								cardView.getCurrentCardId());
						blockCardTask
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						blockCardDialog.dismiss();
					}
				} else {
					blockCardDialog.shakeView();
				}
			}
		});

		// An account with no name shows the prompt text instead.
		if (TextUtils.isEmpty(account.getName())) {
			accountNameET.setText(getString(R.string.enter_account_name));
		} else {
			accountNameET.setText(account.getName());
		}
		
		currencySpinnerAdapter = new AccountCurrencySpinnerAdapter(
				currencyIds, getActivity());
		currencySpinner.setAdapter(currencySpinnerAdapter);
		currencySpinner.setOnItemSelectedListener(this);
		// Starts at the first kept currency, and onItemSelected writes that currency's total into
		// summedBalance.
		currencySpinner.setSelection(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cards are rebuilt on every resume because onPause empties the card view.
		setUpCards();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		cardView.cleanView();
		Utils.cancelTasks(blockCardTask, changeAccountNameTask);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_account_detailed,
				container, false);

		clientAccounts = rdc.getAccounts();
		this.cardView = (CardView) view
				.findViewById(R.id.account_detailed_card_view);
		clientAccountNumber = getArguments().getLong("clientAccountNumber");

		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 17.0f);

		currencySpinner = (Spinner) view.findViewById(R.id.id_summed_currency_spinner);
		summedBalance = (TextView) view.findViewById(R.id.id_summed_balance);
		accountNameET = (EditText) view
				.findViewById(R.id.account_detailed_name_text);
		editButton = (ImageButton) view
				.findViewById(R.id.account_detailed_edit_account_name);
		blockCardButton = (Button) view
				.findViewById(R.id.account_detailed_block_card);
		blockCardFrame = (FrameLayout) view.findViewById(R.id.account_detailed_block_card_frame);

		etMatchWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		etWrapWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Focus goes to summedBalance so the disabled name field does not start out focused.
		accountNameET.clearFocus();
		summedBalance.requestFocus();

		// setInformation must run before addListeners, because it binds the accountNumber view
		// that gets the long-click listener.
		setInformation(view);
		addListeners(view);

		return view;
	}

	/**
	 * A card is added once for each of its account numbers that equals this account's number. With
	 * no match, the card view and the block-button frame are hidden; otherwise the card view gets
	 * the list and the button label is set for the first card shown.
	 */
	private void setUpCards() {
		ArrayList<ClientCard> clientCards = new ArrayList<ClientCard>();
		for (ClientCard card : rdc.getClientCards()) {
			for (long accountNumber : card.getAccountNumbers()) {
				if (accountNumber == account.getAccountNumber()) {
					clientCards.add(card);
				}
			}
		}
		if (clientCards.size() == 0) {
			cardView.setVisibility(View.GONE);
			blockCardFrame.setVisibility(View.GONE);
		} else {
			cardView.setClientCards(clientCards);
			checkIfBlocked();
		}
	}

	/**
	 * Sets the button label from the card currently shown. It needs at least one card, and it is
	 * called after cards are set, on every page change and after a successful block.
	 */
	private void checkIfBlocked() {

		if (cardView.getCurrentCard().isCardBlocked()) {
			blockCardButton.setText(getString(R.string.card_blocked));
		} else {
			blockCardButton.setText(getString(R.string.block_card));
		}
	}

	/**
	 * Linear search where the first match wins; the IBAN, not the numeric account number, is what
	 * is shown.
	 */
	private void setInformation(View v) {
		for (ClientAccount acc : clientAccounts) {
			if (acc.getAccountNumber() == clientAccountNumber) {
				account = acc;
				break;
			}
		}
		accountNumber = (TextView) v.findViewById(R.id.id_account_number);
		accountNumber.setText(account.getIban());
		balanceLayout = (LinearLayout) v.findViewById(R.id.id_account_balance);
		blockedLayout = (LinearLayout) v.findViewById(R.id.id_account_blocked);
		logger.d(account.getDebtData() + "");
	}

	private void addListeners(View v) {
		// Page changes come back to this fragment, so onPageSelected can relabel the block button
		// for the new card.
		cardView.addOnPageChangeListener(this);
		v.findViewById(R.id.account_detailed_balance_history)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putLong("clientAccountNumber",
								clientAccountNumber);

						CustomDetailFragment accountStatementFragment = new AccountStatementFragment();
						accountStatementFragment.setArguments(bundle);

						((AuthorizedActivity) getActivity())
								.addFragment(accountStatementFragment);
					}
				});
		v.findViewById(R.id.account_detailed_data_chart).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						CustomFragment fragment = new BalanceChartsFragment();
						Bundle bundle = new Bundle();
						bundle.putLong("clientAccountNumber", clientAccountNumber);
						fragment.setArguments(bundle);		

						((TabActivity)getActivity()).addFragment(fragment);
					}
				});

		accountNumber
				.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						// A long press copies the shown IBAN to the clipboard, and returning true
						// stops the press from also counting as a click.
						String accountNumber = ((TextView) view).getText().toString();
						Utils.copyTextToClipBoard(accountNumber, activity);
						Toast.makeText(activity,
								getString(R.string.text_copied),
								Toast.LENGTH_SHORT).show();
						return true;
					}
				});
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters edit mode: the field is enabled, white and full width, and its text is
				// cleared so the name is typed from scratch; IME Done or backPressed leaves it.
				accountNameET.setEnabled(true);
				accountNameET.setBackgroundColor(Color.WHITE);
				accountNameET.setLayoutParams(etMatchWidthParams);
				accountNameET.requestFocus();
				accountNameET.setText("");

				getActivity()
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(accountNameET, InputMethodManager.SHOW_IMPLICIT);
			}

		});

		blockCardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!cardView.getCurrentCard().isCardBlocked()) {
					blockCardDialog.show();
				}
				else {
					Toast.makeText(getActivity(), getString(R.string.contact_bank_to_unblock), Toast.LENGTH_SHORT).show();
				}
			}
		});
		accountNameET
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean response = false;
						// Only the Done action ends editing and is consumed; any other action
						// returns false. Non-empty text starts a rename task with that text, while
						// empty text shows the prompt again and calls nothing.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							response = true;
							accountNameET.setEnabled(false);
							accountNameET.setBackgroundColor(Color.TRANSPARENT);
							accountNameET.setLayoutParams(etWrapWidthParams);
							if (!TextUtils.isEmpty(accountNameET.getText().toString())) {
								changeAccountNameTask = new ChangeAccountNameTask();
								changeAccountNameTask
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								accountNameET
										.setText(getString(R.string.enter_account_name));
							}
						}
						return response;
					}
				});
	}

	/**
	 * Returns true only when it consumes the press by cancelling an edit in progress, restoring
	 * the stored name and hiding the keyboard again; it returns false when the field is not being
	 * edited.
	 */
	public boolean backPressed() {
		if (accountNameET.isEnabled()) {
			accountNameET.setText(account.getName());
			accountNameET.setEnabled(false);
			accountNameET.setBackgroundColor(Color.TRANSPARENT);
			accountNameET.setLayoutParams(etWrapWidthParams);
			getActivity()
					.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			return true;
		}

		return false;
	}

	/**
	 * The card id is fixed when Yes is clicked, so paging to another card later does not change
	 * which card gets blocked.
	 */
	private class BlockCardTask extends MobileBankTask<Void> {
		private long cardId;

		public BlockCardTask(long cardId) {
			super(false);
			this.cardId = cardId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			IBankService mbs = MobileBankService.getInstance();
			try {
				// The card id is sent as a decimal string, and the code is read from the dialog
				// when the task runs.
				mbs.blockCard(app.getClient().getSessionId(), cardId + "",
						blockCardDialog.getIcode());
			} catch (MobileBankException e) {
				// A failure is stored rather than thrown, so onPostExecute takes the failure
				// branch on the UI thread.
				exception = e;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (exception == null) {
				logger.d("successful block card");
				// On success, every card in the view with this id is marked as blocked; the button
				// is then relabeled and the card view refreshed.
				for(ClientCard card : cardView.getClientCards()){
					if(card.getCardId() == cardId){
						card.setIsCardBlocked(true);
					}
				}
				checkIfBlocked();
				Toast.makeText(getActivity(),
						getString(R.string.block_card_successful),
						Toast.LENGTH_SHORT).show();
				cardView.refreshCards();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.block_card_unsuccessful),
						Toast.LENGTH_SHORT).show();
				logger.d("unsuccessful block card");

				exception = null;
			}
		}
	}

	private class ChangeAccountNameTask extends MobileBankTask<Void> {

		public ChangeAccountNameTask() {
			super(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			IBankService mbs = MobileBankService.getInstance();
			try {
				// Sends the text the field holds when the task runs, together with the account's
				// main account id and the session id.
				mbs.changeAccountName(accountNameET.getText().toString(),
						account.getMainAccountId(), app.getClient().getSessionId());
			} catch (MobileBankException e) {
				exception = e;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if (exception == null) {
				// The stored name changes only after the server accepts it. On failure the field
				// goes back to the stored name, so backPressed and later failures always restore a
				// confirmed name.
				account.setName(accountNameET.getText().toString());
				Toast.makeText(getActivity(),
						getString(R.string.account_name_changed_successfully),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.account_name_not_changed),
						Toast.LENGTH_SHORT).show();
				accountNameET.setText(account.getName());
				exception = null;
			}
		}
	}

	/**
	 * Looks up the account again in clientAccounts and uses the first sub-account whose currency
	 * equals the selected item. Its total available balance is shown unrounded, unlike the rows,
	 * which go through Utils.roundMoney; if no currency matches, the old text stays.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		ClientAccount account = null;
		for (ClientAccount acc : clientAccounts) {
			if (acc.getAccountNumber() == clientAccountNumber) {
				account = acc;
				break;
			}
		}
		for (ClientAccount acc : account.getSubAccounts()) {
			if (acc.getCurrency().equals(currencySpinnerAdapter.getItem(position))) {
					summedBalance.setText(acc.getTotalAvailableBalance() + "");
				break;
			}
		}


	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Keeps the block button label in step with the card that was paged to.
	 */
	@Override
	public void onPageSelected(int position) {
		checkIfBlocked();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
