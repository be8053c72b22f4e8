/*
 * Robolectric tests that log in as the seeded client, tap through the logged-in screens, and check
 * both what the screens show and what the bank server holds afterwards. Each step waits with
 * waitFor, which idles the main looper until a condition holds, because data arrives from
 * background tasks after a screen opens. The helper open taps a view and waits until the expected
 * fragment is current and resumed. The helper row expands a group of an expandable list and waits
 * for a row with the given text. The helpers text, withText, texts and find read view trees. Some
 * tests keep the controller from logInHeld to pause and resume the activity, and some replace the
 * AsyncTask executor to decide when background loads run.
 */
package org.dratevel.ksbmobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AccountStatementFragment;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.dratevel.ksbmobilebank.ui.components.CurrencyView;
import org.dratevel.ksbmobilebank.ui.fragments.AccountDetailedFragment;
import org.dratevel.ksbmobilebank.ui.fragments.BalanceChartsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ClientDepositDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ClientLoanDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ClientOverdraftDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.CreditCardDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.InformationFragment;
import org.dratevel.ksbmobilebank.ui.fragments.LoanRepaymentHistoryFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ProductsFragment;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.ClientCard;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 17: home badge, accounts and cards, renaming, card blocking, statement, chart, products, loans. */
public class AccountsTest extends AppTestBase {

	// job 10
	@Test
	public void homeBadgeShowsBasketsDebt() throws Exception {
		AuthorizedActivity home = logIn();
		// The debt loads after the home screen opens, so the test waits for the badge to leave its
		// initial "0 GEL" before checking the exact sum.
		waitFor("badge", () -> !text(home, R.id.baskets_badge_rect).equals("0 GEL"));
		saveScreen(home, "B-home");
		assertEquals("60.5 GEL", text(home, R.id.baskets_badge_rect));
	}

	// job 11
	@Test
	public void accountsByTypeAndDetails() throws Exception {
		// The held controller lets this test pause and resume the activity later on.
		ActivityController<AuthorizedActivity> c = logInHeld();
		AuthorizedActivity home = c.get();
		InformationFragment info = open(home, home.findViewById(R.id.information_fragment_button),
				InformationFragment.class);
		ExpandableListView list = info.getView().findViewById(R.id.information_fragment_expendable_list);
		// row expands the current-account group only if it is collapsed, then returns the whole
		// row whose subtree holds this IBAN text.
		View current = row(list, info.getString(R.string.acc_type_current), "GE29NW0000000000100100");
		// texts collects visible, non-empty TextViews in depth-first order, so this list follows
		// the row layout: name, IBAN, one balance per currency, then the details label.
		assertEquals(List.of("Current account", "GE29NW0000000000100100", "3150.40 GEL", "1200.00 USD",
				"540.75 EUR", info.getString(R.string.details)), texts(current));
		// The deposit and credit-card rows are only checked for presence under their own headers.
		row(list, info.getString(R.string.acc_type_deposit), "GE65NW0000000000100300");
		row(list, info.getString(R.string.credit_cards), "GE83NW0000000000100400");
		View card = row(list, info.getString(R.string.acc_type_card), "GE47NW0000000000100200");
		saveScreen(home, "B-accounts");
		AccountDetailedFragment details = open(home, card.findViewById(R.id.info_list_detailed_button),
				AccountDetailedFragment.class);
		// The card list fills after the fragment resumes, so the test waits for the cardholder's
		// name text to appear anywhere in the fragment.
		waitFor("cards", () -> withText(details.getView(), "NINO BERIDZE") != null);
		saveScreen(home, "B-account");
		View v = details.getView();
		assertEquals("GE47NW0000000000100200", text(v, R.id.id_account_number));
		assertEquals("Card account", text(v, R.id.account_detailed_name_text));
		assertEquals(List.of("860.20 GEL", "150.00 USD", "75.00 EUR"), texts(v.findViewById(R.id.id_account_balance)));
		// The summed balance is shown without the trailing zero, as "860.2", unlike the
		// per-currency line "860.20 GEL".
		assertEquals("860.2", text(v, R.id.id_summed_balance));
		assertTrue(texts(v.findViewById(R.id.account_detailed_card_view)).toString().contains("4821"));
		assertEquals("card-gold", MobileBankService.getInstance().getCardImageIDs(session()).get(1).getCardImageID());
		// a card image that failed to download: the card shows without it, and the screen can pause
		home.deleteFile("image_card-visa");
		// Each pause and resume redraws the screen; the card number must still show, and the
		// second round checks that pausing again does not fail.
		c.pause().resume();
		assertTrue(texts(v.findViewById(R.id.account_detailed_card_view)).toString().contains("4821"));
		c.pause().resume();
	}

	// job 12
	@Test
	public void renameAccount() throws Exception {
		AuthorizedActivity home = logIn();
		View v = openAccount(home, R.string.acc_type_current, "GE29NW0000000000100100").getView();
		TextView name = v.findViewById(R.id.account_detailed_name_text);
		v.findViewById(R.id.account_detailed_edit_account_name).performClick();
		// Pressing Done before typing a name leaves the enter-account-name prompt in the field,
		// and no rename happens.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(home.getString(R.string.enter_account_name), name.getText().toString());
		v.findViewById(R.id.account_detailed_edit_account_name).performClick();
		name.setText("Household");
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The success toast appears only after the server answers, so the field and the server are
		// read only after it shows.
		waitFor("rename", () -> home.getString(R.string.account_name_changed_successfully)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Household", name.getText().toString());
		// The name is read back from the server as well, so a change made only on screen would
		// fail here.
		assertEquals("Household", serverAccount(100100).getName());
	}

	// job 13
	@Test
	public void blockCardWithSmsCode() throws Exception {
		AuthorizedActivity home = logIn();
		View v = openAccount(home, R.string.acc_type_card, "GE47NW0000000000100200").getView();
		waitFor("card", () -> withText(v, "NINO BERIDZE") != null);
		v.findViewById(R.id.account_detailed_block_card).performClick();
		// The block dialog is the latest dialog Robolectric recorded; the second attempt below
		// types into this same dialog object.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.block_card_get_sms_code).performClick();
		// lastSmsCode turns non-null only once the code request has reached the server for this
		// session.
		waitFor("SMS code", () -> server.lastSmsCode(session()) != null);
		String code = server.lastSmsCode(session());
		((TextView) dialog.findViewById(R.id.block_card_edittext)).setText((code.startsWith("1") ? "2" : "1")
				+ code.substring(1));
		// The code just typed differs from the real one only in its first digit: a leading 1
		// becomes 2 and any other digit becomes 1, so 483920 is sent as 183920 and is always
		// wrong.
		dialog.findViewById(R.id.block_card_yes_button).performClick();
		waitFor("refusal", () -> home.getString(R.string.block_card_unsuccessful)
				.equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the button still offers block_card, so a wrong code leaves the card
		// usable.
		assertEquals(home.getString(R.string.block_card), text(v, R.id.account_detailed_block_card));
		v.findViewById(R.id.account_detailed_block_card).performClick();
		((TextView) dialog.findViewById(R.id.block_card_edittext)).setText(code);
		dialog.findViewById(R.id.block_card_yes_button).performClick();
		waitFor("block", () -> home.getString(R.string.block_card_successful)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(home.getString(R.string.card_blocked), text(v, R.id.account_detailed_block_card));
		// On the server only card 2001 ends up blocked, and every other card of the client stays
		// unblocked.
		for (ClientCard card : MobileBankService.getInstance().getClientCards(session())) {
			assertEquals(card.getCardId() == 2001, card.isCardBlocked());
		}
	}

	// job 14 and the paging rule: offset = rows loaded, an empty page ends paging and is not retried;
	// a first page cut short by leaving the screen loads on return
	@Test
	public void statementPagesByOffset() throws Exception {
		// loads counts the tasks that actually reach the thread pool; hold drops the next
		// submitted task once, and getAndSet clears it.
		AtomicInteger loads = new AtomicInteger();
		AtomicBoolean hold = new AtomicBoolean();
		// Every AsyncTask passes through this executor: it is run on the real pool and counted,
		// unless hold is set, in which case it is silently dropped.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			if (!hold.getAndSet(false)) {
				loads.incrementAndGet();
				AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
			}
		});
		ActivityController<AuthorizedActivity> c = logInHeld();
		AuthorizedActivity home = c.get();
		View details = openAccount(home, R.string.acc_type_current, "GE29NW0000000000100100").getView();
		// Loads made while logging in and opening the account are cleared, so only statement pages
		// are counted from here on.
		loads.set(0);
		hold.set(true); // the first page is still on its way when the screen is left
		AccountStatementFragment statement = open(home, details.findViewById(R.id.account_detailed_balance_history),
				AccountStatementFragment.class);
		// The dropped first page never finishes, so the resume has to request it again; that
		// request is the first counted load.
		c.pause().resume();
		ListView list = statement.getView().findViewById(R.id.account_statement_operations_list);
		// With a header row first and a progress row last, 12 rows mean ten operations on the
		// first page, and 18 mean sixteen after the second.
		waitFor("first page", () -> list.getCount() == 12);
		saveScreen(home, "B-statement");
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("Current account", text(header, R.id.tv_account_balance_history_name));
		assertTrue(texts(header.findViewById(R.id.account_statement_deposit_start))
				.containsAll(List.of("2108.5 GEL", "1112.99 USD", "540.75 EUR")));
		assertTrue(texts(header.findViewById(R.id.account_statement_deposit_end))
				.containsAll(List.of("3250.4 GEL", "1200.0 USD", "540.75 EUR")));
		// Reaching the last row asks for the next page.
		scrollToEnd(list);
		waitFor("second page", () -> list.getCount() == 18);
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < 17; i++) {
			rows.add(text(list.getAdapter().getView(i, null, list), R.id.account_history_operation_list_item_info));
		}
		assertEquals(List.of("Supermarket, Vake", "Transfer from Giorgi Kapanadze", "Bookshop", "Online subscription",
				"Taxi", "Water, 445566", "Supermarket, Saburtalo", "Refund, online store",
				"Cash withdrawal, ATM Rustaveli", "Restaurant, Sololaki", "Dollar savings", "Rent for the flat",
				"Pharmacy", "Electricity, 123456", "Supermarket, Vake", "Salary"), rows);
		// Position 4 is the online subscription, the only USD debit on the page, shown with its
		// minus sign and currency.
		assertEquals("-12.99 USD", text(list.getAdapter().getView(4, null, list),
				R.id.account_history_operation_list_item_amount));
		// Position 17 is the trailing progress row; its spinner must be hidden once paging has
		// ended.
		View spinner = list.getAdapter().getView(17, null, list).findViewById(R.id.progress_item_spinner);
		scrollToEnd(list);
		// Three loads: the reissued first page, the second page and the empty third page, after
		// which the spinner is GONE.
		waitFor("empty page", () -> loads.get() == 3 && spinner.getVisibility() == View.GONE);
		// Scrolling back up and down to the end again must neither start a fourth load nor add
		// rows, because the empty page ended paging.
		list.scrollListBy(-list.getHeight());
		scrollToEnd(list);
		assertEquals(18, list.getCount());
		assertEquals(3, loads.get());
	}

	// job 15
	@Test
	public void balanceChartPerCurrency() throws Exception {
		AuthorizedActivity home = logIn();
		View details = openAccount(home, R.string.acc_type_current, "GE29NW0000000000100100").getView();
		BalanceChartsFragment charts = open(home, details.findViewById(R.id.account_detailed_data_chart),
				BalanceChartsFragment.class);
		LineChartView chart = charts.getView().findViewById(R.id.chart);
		// The chart stays hidden until the GEL history arrives.
		waitFor("GEL chart", () -> chart.getVisibility() == View.VISIBLE);
		saveScreen(home, "B-chart");
		// ends gives the first and last Y values of the first line; here they are the GEL opening
		// and closing balances, the same figures the statement header shows.
		assertEquals(List.of(2108.5f, 3250.4f), ends(chart));
		// EUR, then USD while the EUR download is still to be shown: the chart shows USD alone
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CurrencyView currency = charts.getView().findViewById(R.id.balance_charts_currencyview);
		currency.setCurrentItem(2);
		currency.setCurrentItem(1);
		// The chart is already visible from the GEL data, so the wait also needs the USD closing
		// balance of 1200 as the last point.
		waitFor("USD chart", () -> chart.getVisibility() == View.VISIBLE && ends(chart).get(1) == 1200f);
		List<Float> usd = new ArrayList<>();
		for (PointValue p : chart.getLineChartData().getLines().get(0).getValues()) {
			usd.add(p.getY());
		}
		// Four USD points, from the statement's USD opening balance of 1112.99 to the closing
		// balance of 1200.
		assertEquals(List.of(1112.99f, 1212.99f, 1200f, 1200f), usd);
	}

	// job 16
	@Test
	public void productsWithDetails() throws Exception {
		AuthorizedActivity home = logIn();
		ProductsFragment products = open(home, home.findViewById(R.id.products_fragment_button), ProductsFragment.class);
		saveScreen(home, "B-products");
		// Each case holds the products group header, the text that picks the row, the details
		// fragment class expected, a view id in that fragment, and its expected text.
		Object[][] cases = {
				{R.string.deposits, "Savings deposit", ClientDepositDetailsFragment.class,
						R.id.client_deposit_details_interest_accrued, "52.6"},
				{R.string.overdrafts, "Revolving", ClientOverdraftDetailsFragment.class,
						R.id.client_overdraft_details_agreement_number, "OD-2025-0042"},
				{R.string.loans, "CL-2024-0117", ClientLoanDetailsFragment.class, R.id.client_loan_details_debt_sum, "8881"},
				{R.string.credit_cards, "NINO BERIDZE", CreditCardDetailsFragment.class,
						R.id.credit_card_details_card_number, "**** **** **** 7713"}};
		for (Object[] c : cases) {
			// row expands a group only when it is collapsed, so groups opened in earlier rounds
			// are left as they are.
			View row = row(products.getView().findViewById(R.id.products_fragment_expendable_list),
					products.getString((int) c[0]), (String) c[1]);
			@SuppressWarnings("unchecked")
			Fragment details = open(home, row.findViewById(R.id.products_list_detailed_button),
					(Class<? extends Fragment>) c[2]);
			assertEquals(c[4], text(details.getView(), (int) c[3]));
			// Back returns to the products list; the next round needs that fragment resumed with
			// its view before it can find a row.
			home.onBackPressed();
			waitFor("products", () -> home.getCurrentFragment() == products && products.isResumed());
		}
	}

	// job 17
	@Test
	public void loanRepaymentSchedule() throws Exception {
		AuthorizedActivity home = logIn();
		ProductsFragment products = open(home, home.findViewById(R.id.products_fragment_button), ProductsFragment.class);
		View row = row(products.getView().findViewById(R.id.products_fragment_expendable_list),
				products.getString(R.string.loans), "CL-2024-0117");
		ClientLoanDetailsFragment loan = open(home, row.findViewById(R.id.products_list_detailed_button),
				ClientLoanDetailsFragment.class);
		LoanRepaymentHistoryFragment history = open(home,
				loan.getView().findViewById(R.id.client_loan_details_show_repayment_history),
				LoanRepaymentHistoryFragment.class);
		ListView list = history.getView().findViewById(R.id.loan_repayment_history_list);
		waitFor("repayments", () -> list.getCount() == 3);
		saveScreen(home, "B-repayments");
		// The dates are epoch milliseconds formatted here in the JVM's default time zone, so the
		// expected text follows the zone the tests run in.
		long[] dates = {1789430400000L, 1792022400000L, 1794700800000L};
		String[] totals = {"425.1", "421.2", "419.8"};
		for (int i = 0; i < 3; i++) {
			View item = list.getAdapter().getView(i, null, list);
			assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date(dates[i])),
					text(item, R.id.loan_repayment_history_date));
			// The principal is the same in every installment, while the total payment falls from
			// 425.1 to 421.2 to 419.8.
			assertEquals("333.33", text(item, R.id.loan_repayment_history_principal));
			assertEquals(totals[i], text(item, R.id.loan_repayment_history_total_payment));
		}
	}

	/**
	 * Only top-level accounts are searched, by account number; a missing account throws
	 * AssertionError so the test fails.
	 */
	private static ClientAccount serverAccount(long number) throws Exception {
		for (ClientAccount a : MobileBankService.getInstance().getClientAccounts(session())) {
			if (a.getAccountNumber() == number) {
				return a;
			}
		}
		throw new AssertionError("no account " + number);
	}

	/**
	 * If the tap opens a different fragment, the wait fails after its 60-second limit; otherwise
	 * the resumed fragment is returned, already cast to its type.
	 */
	private static <T extends Fragment> T open(AuthorizedActivity home, View tap, Class<T> type) {
		tap.performClick();
		waitFor(type.getSimpleName(), () -> type.isInstance(home.getCurrentFragment())
				&& home.getCurrentFragment().isResumed());
		return type.cast(home.getCurrentFragment());
	}

	/** As logIn, with the controller that pauses and resumes the screen. */
	private static ActivityController<AuthorizedActivity> logInHeld() throws ClassNotFoundException {
		UnauthorizedActivity login = openLoginScreen();
		typeLogin(login, "demo", "demo123");
		return start(login, AuthorizedActivity.class);
	}

	/**
	 * The account is always reached through the information screen, so the caller can be on any
	 * screen of the logged-in activity.
	 */
	private static AccountDetailedFragment openAccount(AuthorizedActivity home, int group, String iban) {
		InformationFragment info = open(home, home.findViewById(R.id.information_fragment_button),
				InformationFragment.class);
		View row = row(info.getView().findViewById(R.id.information_fragment_expendable_list), home.getString(group), iban);
		return open(home, row.findViewById(R.id.info_list_detailed_button), AccountDetailedFragment.class);
	}

	/**
	 * The group row is found among the list's visible children, and a click is sent only when it
	 * is collapsed, because clicking an expanded group would collapse it again.
	 */
	private static View row(ExpandableListView list, String header, String text) {
		waitFor(header, () -> rowWith(list, header) != null);
		View group = rowWith(list, header);
		int position = list.getPositionForView(group);
		// getExpandableListPosition turns the flat position into a packed one, and
		// getPackedPositionGroup extracts its group index.
		if (!list.isGroupExpanded(ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(position)))) {
			list.performItemClick(group, position, 0);
		}
		waitFor(text, () -> rowWith(list, text) != null);
		return rowWith(list, text);
	}

	/**
	 * Only attached child views are scanned, so rows scrolled off screen are not found; the whole
	 * row is returned, not the matching TextView.
	 */
	private static View rowWith(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Each attempt scrolls half the list height and then idles, until the last adapter position is
	 * visible; if a page adds rows meanwhile, scrolling continues to the new end.
	 */
	private static void scrollToEnd(ListView list) {
		waitFor("end", () -> {
			list.scrollListBy(list.getHeight() / 2);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
	}

	/**
	 * Only the chart's first line is read; an empty value list throws.
	 */
	private static List<Float> ends(LineChartView chart) {
		List<PointValue> values = chart.getLineChartData().getLines().get(0).getValues();
		return List.of(values.get(0).getY(), values.get(values.size() - 1).getY());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View withText(View root, String text) {
		// Matches the whole text exactly, and returns the first match in depth-first order.
		return find(root, v -> v instanceof TextView t && t.getText().toString().equals(text));
	}

	/**
	 * Pre-order and depth-first: a parent is tested before its children, and children in index
	 * order; the first match ends the walk.
	 */
	private static View find(View root, Predicate<View> p) {
		if (p.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup g && i < g.getChildCount(); i++) {
			View found = find(g.getChildAt(i), p);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		// The predicate always returns false, so find walks the whole tree and the texts are
		// collected along the way.
		find(root, v -> {
			// Only the view's own visibility is checked, so a visible TextView inside a GONE
			// parent is still collected.
			if (v instanceof TextView t && v.getVisibility() == View.VISIBLE && t.length() > 0) {
				texts.add(t.getText().toString());
			}
			return false;
		});
		return texts;
	}
}
