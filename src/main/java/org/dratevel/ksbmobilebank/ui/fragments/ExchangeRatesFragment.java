/*
 * Shows two rate lists in tabs, the bank's own rates and the NBG rates, plus a two-way currency
 * calculator on the bank tab. Both lists are read from the cache in rdc; if either is missing when
 * the view is built, both loads are requested, and the two broadcast receivers draw the lists once
 * both are cached. The receivers are registered only between onResume and onPause. The calculator
 * runs ExchangeCalc off the main thread, and currentClickedCurrencyAmount decides both the
 * conversion direction and which field receives the result.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.TabActivity;
import org.dratevel.ksbmobilebank.ui.adapters.CurrencySpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.adapters.ExchangeRatesAdapter;
import org.dratevel.ksbmobilebank.ui.adapters.ExchangeRatesNBGAdapter;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.ExchangeRate;
import org.dratevel.mbs.api.bean.ExchangeRateEnum;
import org.dratevel.mbs.api.bean.ExchangeRates;
import org.dratevel.mbs.api.bean.ExchangeResult;
import org.dratevel.mbs.api.bean.NBGExchangeRate;
import org.dratevel.mbs.api.exception.MobileBankException;

/**
 * Serves as the convert button listener, as the row click listener on the bank tab, and as the
 * listener for both currency spinners.
 */
public class ExchangeRatesFragment extends CustomFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private View myView;
	private View exchangeEqualsView;
	private View calculatorLayout;
	private TextView sellTv;
	private TextView buyTv;
	private ListView exchangeRatesListView;
	private ExchangeRatesAdapter exchangeRatesAdapter;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Results always get four decimal places, so a value of 2.5 is shown as 2.5000.
	 */
	private NumberFormat doubleFormatter = new DecimalFormat("#0.0000");
	private ExchangeRates exchangeRates;
	private EditText fromCurrencyAmount;
	private EditText toCurrencyAmount;
	private Spinner fromCurrencySpinner;
	private Spinner toCurrencySpinner;
	private CurrencySpinnerAdapter currencySpinnerAdapter;
	/**
	 * The amount field the user last confirmed, or the from field after a convert button press.
	 * While it is null, spinner changes start no calculation.
	 */
	private EditText currentClickedCurrencyAmount;
	private TextView ksbTabTv;
	private TextView nbgTabTv;
	/**
	 * 0 shows the bank list with the calculator; 1 shows the NBG list and hides the calculator.
	 */
	private int currencyTabPos = 0;
	private List<NBGExchangeRate> exchangeRatesNBG;
	private ExchangeRatesNBGAdapter exchangeRatesNBGAdapter;
	private ExchangeCalc exchangeCalcTask;
	private SwipeRefreshLayout swipeRefreshLayout;

	public ExchangeRatesFragment() {
		super();
		positionInDrawer = 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_exchange_rates, container, false);
		exchangeEqualsView = myView.findViewById(R.id.exchange_convert_money);
		sellTv = ((TextView) myView.findViewById(R.id.sell_tv));
		buyTv = ((TextView) myView.findViewById(R.id.buy_tv));
		calculatorLayout = myView.findViewById(R.id.calculator_layout);
		createSwipeRefresh(myView);

		// Both lists must be cached before anything is drawn; otherwise both are requested and the
		// receivers draw them later.
		if (rdc.getExchangeRates() != null && rdc.getExchangeRatesNBG() != null) {
			showExchangeRates();
		} else {
			RequestInvoker.getInstance().loadExchangeRates();
			RequestInvoker.getInstance().loadExchangeRatesNBG();
		}
		exchangeEqualsView.setOnClickListener(this);
		fromCurrencyAmount = (EditText) myView.findViewById(R.id.from_currency_amount);
		toCurrencyAmount = (EditText) myView.findViewById(R.id.to_currency_amount);
		ksbTabTv = (TextView) myView.findViewById(R.id.ksb_tab_tv);
		nbgTabTv = (TextView) myView.findViewById(R.id.nbg_tab_tv);
		ksbTabTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currencyTabPos = 0;
				showExchangeRates();
			}
		});
		nbgTabTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currencyTabPos = 1;
				showExchangeRates();
			}
		});
		fromCurrencyAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Only text accepted by Utils.isDouble starts a calculation; anything else
					// clears the opposite field so it does not keep an old result.
					if (Utils.isDouble("" + fromCurrencyAmount.getText())) {
						currentClickedCurrencyAmount = fromCurrencyAmount;
						calculateExchange();
					} else {
						toCurrencyAmount.setText("");
					}
				}
				// Returning false leaves the Done action unconsumed, so the editor's default
				// handling still runs.
				return false;
			}
		});
		toCurrencyAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (Utils.isDouble("" + toCurrencyAmount.getText())) {
						currentClickedCurrencyAmount = toCurrencyAmount;
						calculateExchange();
					} else {
						fromCurrencyAmount.setText("");
					}
				}
				return false;
			}
		});
		fromCurrencySpinner = (Spinner) myView.findViewById(R.id.from_currency_spinner);
		toCurrencySpinner = (Spinner) myView.findViewById(R.id.to_currency_spinner);
		List<String> currencyIds = new ArrayList<>();
		// Spinner items are the enum constants' strings in declaration order, and both spinners
		// share this one adapter.
		for (ExchangeRateEnum e : ExchangeRateEnum.values()) currencyIds.add(e.toString());
		currencySpinnerAdapter = new CurrencySpinnerAdapter(currencyIds, myView.getContext());
		fromCurrencySpinner.setAdapter(currencySpinnerAdapter);
		toCurrencySpinner.setAdapter(currencySpinnerAdapter);
		// Starts the second spinner on the second currency so the two sides differ by default;
		// this needs at least two enum values.
		toCurrencySpinner.setSelection(1);


		// A selection callback fired during first layout does nothing until an amount field has
		// been chosen.
		fromCurrencySpinner.setOnItemSelectedListener(this);
		toCurrencySpinner.setOnItemSelectedListener(this);
		return myView;
	}

	private void createSwipeRefresh(View layout) {
		swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				logger.i("swipre refresh");
				// Both lists are reloaded; the refresh spinner is stopped by a receiver only once
				// both are cached again.
				RequestInvoker.getInstance().loadExchangeRates();
				RequestInvoker.getInstance().loadExchangeRatesNBG();

			}
		});
	}

	private void showExchangeRates() {
		// Until both lists are cached a tab only keeps the choice, and the receivers draw it.
		if (rdc.getExchangeRates() == null || rdc.getExchangeRatesNBG() == null) {
			return;
		}
		// Each redraw builds a new adapter from the cached data; onItemClick reads rows from
		// exchangeRatesAdapter.
		if (currencyTabPos == 0) {
			myView.findViewById(R.id.currency_left_tab_line).setVisibility(View.VISIBLE);
			myView.findViewById(R.id.currency_right_tab_line).setVisibility(View.INVISIBLE);
			exchangeRates = rdc.getExchangeRates();
			exchangeRatesListView = (ListView) myView.findViewById(R.id.exchange_rates_list);
			exchangeRatesAdapter = new ExchangeRatesAdapter(exchangeRates.getExchangeRates(), myView.getContext());
			exchangeRatesListView.setAdapter(exchangeRatesAdapter);
			exchangeRatesListView.setOnItemClickListener(this);
			TextView rateDate = (TextView) myView.findViewById(R.id.exchange_rates_date);
			rateDate.setText(dateFormat.format(exchangeRates.getRateDate()));
			buyTv.setText(getText(R.string.buy));
			sellTv.setText(getText(R.string.sell));
			calculatorLayout.setVisibility(View.VISIBLE);
		} else {
			myView.findViewById(R.id.currency_left_tab_line).setVisibility(View.INVISIBLE);
			myView.findViewById(R.id.currency_right_tab_line).setVisibility(View.VISIBLE);
			exchangeRatesNBG = rdc.getExchangeRatesNBG();
			exchangeRatesListView = (ListView) myView.findViewById(R.id.exchange_rates_list);
			exchangeRatesNBGAdapter = new ExchangeRatesNBGAdapter(exchangeRatesNBG, myView.getContext());
			exchangeRatesListView.setAdapter(exchangeRatesNBGAdapter);
			// Row clicks are turned off here because onItemClick reads from the bank tab's
			// adapter.
			exchangeRatesListView.setOnItemClickListener(null);
			TextView rateDate = (TextView) myView.findViewById(R.id.exchange_rates_date);
			// The date on the NBG tab is taken from the bank rates object, not from the NBG list.
			rateDate.setText(dateFormat.format(rdc.getExchangeRates().getRateDate()));
			buyTv.setText(getText(R.string.yesterday));
			sellTv.setText(getText(R.string.today));
			calculatorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.exchange_convert_money) {
			// The convert button always converts from the from field into the to field.
			currentClickedCurrencyAmount = fromCurrencyAmount;
			calculateExchange();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Both amounts are cleared before the chart for the clicked currency opens.
		ExchangeRate rate = exchangeRatesAdapter.getItem(position);
		fromCurrencyAmount.setText("");
		toCurrencyAmount.setText("");
		CustomFragment newFragment = new ChartsFragment();
		ExchangeRateEnum currencyId = rate.getId();
		Bundle bundle = new Bundle();
		// The chart fragment receives the currency as its enum string under the key "currencyId".
		bundle.putString("currencyId", currencyId.toString());
		newFragment.setArguments(bundle);
		((TabActivity) getActivity()).addFragment(newFragment);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (activity instanceof AuthorizedActivity) hideBackButton();
		// Registering here and unregistering in onPause limits redraws to the time the fragment is
		// resumed.
		activity.registerLocalBroadcastReceiver("ACTION_EXCHANGE_RATES_LOADED", exchangeRatesReceiver);
		activity.registerLocalBroadcastReceiver("ACTION_EXCHANGE_NBG_RATES_LOADED", exchangeRatesNBGReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterLocalBroadcastReceiver(exchangeRatesReceiver);
		activity.unregisterLocalBroadcastReceiver(exchangeRatesNBGReceiver);
	}

	private BroadcastReceiver exchangeRatesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			logger.d("Got broadcast. exchange rates receiver");
			// Both receivers run the same check, so whichever list arrives second triggers the
			// draw and stops the refresh spinner.
			if (rdc.getExchangeRates() != null && rdc.getExchangeRatesNBG() != null) {
				showExchangeRates();
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	private BroadcastReceiver exchangeRatesNBGReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			logger.d("Got broadcast. exchange rates nbg receiver");
			if (rdc.getExchangeRates() != null && rdc.getExchangeRatesNBG() != null) {
				showExchangeRates();
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Changing either currency recalculates from the field the user last confirmed.
		calculateExchange();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	private void calculateExchange() {
		// Does nothing if no field has been chosen yet or the chosen field is empty; otherwise
		// each call starts a new task.
		if (currentClickedCurrencyAmount != null && currentClickedCurrencyAmount.getText().length() > 0) {
			// The thread pool executor lets several calculations run at the same time instead of
			// queuing them one after another.
			new ExchangeCalc(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public String getStackName() {
		return "EXCHANGE_RATES_STACK_NAME";
	}

	private class ExchangeCalc extends MobileBankTask<ExchangeResult> {

		public ExchangeCalc(boolean showProgress) {
			super(showProgress);
		}

		@Override
		protected void onPreExecute() {
			activity.showProgress(showDialog);
		}

		@Override
		protected ExchangeResult doInBackground(Void... params) {
			IBankService mbs = MobileBankService.getInstance();
			ExchangeResult res = null;
			try {
				// The direction follows the edited field. With currency A selected in the from
				// spinner and B in the to spinner, 100 typed in the to field calls exchangeCalc(B,
				// A, 100), and the result is written to the from field.
				if (currentClickedCurrencyAmount.getId() == R.id.from_currency_amount) {
					if (Utils.isDouble(fromCurrencyAmount.getText().toString())) {
						Double amount = Double.parseDouble(fromCurrencyAmount.getText().toString());
						res = mbs.exchangeCalc(fromCurrencySpinner.getSelectedItem().toString(),
								toCurrencySpinner.getSelectedItem().toString(),
								amount);
					}
				} else {
					if (Utils.isDouble(toCurrencyAmount.getText().toString())) {
						Double amount = Double.parseDouble(toCurrencyAmount.getText().toString());
						res = mbs.exchangeCalc(toCurrencySpinner.getSelectedItem().toString(),
								fromCurrencySpinner.getSelectedItem().toString(),
								amount);
					}
				}
			} catch (MobileBankException e) {
				// On failure the error is logged and null is returned, so both fields keep their
				// current text.
				logger.e(e);
			}
			return res;
		}

		@Override
		protected void onPostExecute(ExchangeResult exchangeResult) {
			super.onPostExecute(exchangeResult);
			activity.showProgress(false);
			// Checks the edited field again, so the result is dropped if that field no longer
			// holds a number when the task finishes.
			if (exchangeResult != null && Utils.isDouble(currentClickedCurrencyAmount.getText().toString())) {
				if (currentClickedCurrencyAmount.getId() == R.id.from_currency_amount) {
					// The converted value goes into the field opposite the one the user edited.
					toCurrencyAmount.setText(doubleFormatter.format(exchangeResult.getValue()));
				} else {
					fromCurrencyAmount.setText(doubleFormatter.format(exchangeResult.getValue()));
				}
			}
		}
	}
}
