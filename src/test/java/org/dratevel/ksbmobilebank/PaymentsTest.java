/*
 * Robolectric tests that drive the logged-in activity through service payments, baskets, basket
 * items, payment history and commission formulas. Each test checks what the screens show and also
 * reads balances, baskets and items back from MobileBankService with the test session. The helpers
 * share one way of working: top waits until a fragment of the asked type is current and has a
 * view, and view and field look views up by id and fail at once when a view is absent. texts
 * flattens a view tree into "|"-joined text, and row and tapRow use that text to find and press
 * list rows. After taps and swipes the main looper is idled so that queued work runs before the
 * next assertion.
 */
package org.dratevel.ksbmobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeListView;
import org.dratevel.ksbmobilebank.ui.fragments.BasketFragment;
import org.dratevel.ksbmobilebank.ui.fragments.BasketItemListFragment;
import org.dratevel.ksbmobilebank.ui.fragments.BasketPaymentResultFragment;
import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;
import org.dratevel.ksbmobilebank.ui.fragments.OperationsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ServiceFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ServiceListFragment;
import org.dratevel.ksbmobilebank.ui.fragments.TemplateChooseFragment;
import org.dratevel.ksbmobilebank.ui.listeners.ServicePerformPaymentFieldChangeListener;
import org.dratevel.mbs.api.bean.Basket;
import org.dratevel.mbs.api.bean.BasketItem;
import org.dratevel.mbs.api.bean.ServiceDescriptor;
import org.dratevel.mbs.api.bean.ServiceVisualTree;
import org.dratevel.mbs.api.exception.MobileBankException;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * On service forms, ids 1 to 7 are the form's own field ids: 1 subscriber, 2 the check button, 3
 * the name, 4 the debt, 5 the amount, 6 the commission and 7 the pay or add button.
 */
public class PaymentsTest extends AppTestBase {

	// 23 Pay a service: tree, search, debt check, commission, payment, receipt
	@Test
	public void payService() throws Exception {
		AuthorizedActivity a = logIn();
		tab(a, R.id.communal_tab);
		ServiceListFragment list = top(a, ServiceListFragment.class);
		ListView rows = (ListView) view(list, R.id.fragmenent_service_listview);
		// Each row adds its text plus "|", so three rows flatten to "Electricity|Water|Gas|".
		assertEquals("Electricity|Water|Gas|", texts(rows));
		((EditText) view(list, R.id.service_list_search_et)).setText("elec");
		// The count is asserted right after setText with no wait, so the filter has to apply
		// synchronously.
		assertEquals(1, rows.getCount());
		tapRow(rows, "Electricity");
		ServiceFragment form = top(a, ServiceFragment.class);
		// The form's fields are built only after the service's tree arrives, so the test waits
		// until field 1 exists.
		waitFor("form", () -> form.getView().findViewById(1) != null);
		saveScreen(a, "D-23-form");
		field(form, 1).setText("999999");
		view(form, 2).performClick();
		// An unknown subscriber is refused with an alert dialog and not with an inline error, so
		// the test waits for the latest alert.
		waitFor("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Electricity has no subscriber 999999.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		field(form, 1).setText("123456");
		view(form, 2).performClick();
		// Field 4 holds the debt and appears only after a successful check.
		waitFor("debt", () -> form.getView().findViewById(4) != null);
		saveScreen(a, "D-23-verified");
		assertEquals("42.60", field(form, 4).getText().toString());
		assertEquals("Nino Beridze", field(form, 3).getText().toString());
		long account = accountOf(form);
		double before = balance(session(), account);
		// With an empty amount, pressing pay starts an animation on the amount field and does not
		// pay.
		field(form, 5).setText("");
		view(form, 7).performClick();
		assertNotNull(field(form, 5).getAnimation());
		field(form, 5).setText("20");
		// All four Electricity checks in this class fit 0.5 plus 1% of the amount. Here 20 gives
		// 0.5 + 0.2 = 0.7, and later 42.60 gives 0.926, which shows as 0.93.
		assertEquals(0.7, num(field(form, 6)), 0.001);
		pay(form);
		saveScreen(a, "D-23-receipt");
		assertTrue(texts(view(form, R.id.successful_payment_linear)).contains("Amount, GEL:|20"));
		// The account is charged the amount plus the commission: 20 + 0.7 = 20.7.
		assertEquals(before - 20.7, balance(session(), account), 0.001);

		// a tree handed on in a parcel still says which services may go into a basket
		Parcel p = Parcel.obtain();
		RuntimeDataCache.getInstance().getVisualTrees().get(0).writeToParcel(p, 0);
		// The parcel has to be rewound to position 0 before reading, or createFromParcel would
		// start after the written data.
		p.setDataPosition(0);
		assertTrue(ServiceVisualTree.CREATOR.createFromParcel(p).getSubItems().get(0).isCanSaveInBasket());
	}

	// 24 Baskets: create, rename, delete
	@Test
	public void baskets() throws Exception {
		AuthorizedActivity a = logIn();
		tab(a, R.id.basket_tab);
		BasketFragment baskets = top(a, BasketFragment.class);
		ListView rows = ((SwipeListView) view(baskets, R.id.basket_list)).getList();
		// The user starts with two baskets, Home and Family, and the list fills in asynchronously.
		waitFor("baskets", () -> rows.getCount() == 2);
		addButton(a).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		create.findViewById(R.id.create_basket).performClick();
		// Pressing create with an empty name leaves the dialog open, and no basket is created.
		assertTrue(create.isShowing());
		((EditText) create.findViewById(R.id.basket_name_et)).setText("Car");
		create.findViewById(R.id.create_basket).performClick();
		waitFor("created", () -> rows.getCount() == 3);
		assertEquals("[Home, Family, Car]", basketNames());
		longPress(rows, "Car");
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.basket_name_et)).setText("Garage");
		rename.findViewById(R.id.rename_basket).performClick();
		waitFor("renamed", () -> texts(rows).contains("Garage"));
		assertEquals("[Home, Family, Garage]", basketNames());
		saveScreen(a, "D-24-baskets");
		// The row disappears from the list at once, while the server delete lands later, which is
		// why the next check waits.
		swipe(rows, "Family");
		assertEquals(2, rows.getCount());
		waitFor("deleted", () -> basketNames().equals("[Home, Garage]"));
	}

	// 25 Basket items: add, change amount, delete, pay the basket, results
	@Test
	public void basketItems() throws Exception {
		AuthorizedActivity a = logIn();
		tab(a, R.id.basket_tab);
		ListView baskets = ((SwipeListView) view(top(a, BasketFragment.class), R.id.basket_list)).getList();
		waitFor("baskets", () -> baskets.getCount() == 2);
		tapRow(baskets, "Family");
		// Family starts with one item, the Magenta row that is swiped away further down.
		items(a, 1);
		// a basket cannot take Orbit Cell: its group stays left out when a search is cleared
		addButton(a).performClick();
		ServiceListFragment tree = top(a, ServiceListFragment.class);
		ListView groups = (ListView) view(tree, R.id.fragmenent_service_listview);
		int count = groups.getCount();
		field(tree, R.id.service_list_search_et).setText("cell");
		field(tree, R.id.service_list_search_et).setText("");
		// Searching and then clearing must restore the same group count. If clearing rebuilt the
		// whole tree, the group that cannot go into a basket would come back and the count would
		// grow.
		assertEquals(count, groups.getCount());
		tapRow(groups, "Utilities");
		// When the form is opened from a basket, button 7 adds the service to that basket instead
		// of paying it.
		view(verify(a, "Electricity", "123456"), 7).performClick();
		items(a, 2);
		ListView rows = addItem(a, "Water", "445566", 3);
		waitFor("debts", () -> texts(rows).contains("42.6|"));
		// a lone point is no amount
		choose(rows, "Electricity", ".");
		choose(rows, "Electricity", "10.3");
		swipe(rows, "Magenta");
		// The chosen amount of 10.3 is only local, and the server still reports each item's full
		// debt.
		waitFor("deleted", () -> itemNames(2, false).equals("[Electricity 42.6, Water 12.4]"));
		BasketItemListFragment items = top(a, BasketItemListFragment.class);
		long account = ((Spinner) view(items, R.id.basket_item_list_spinner)).getSelectedItemId();
		double before = balance(session(), account);
		saveScreen(a, "D-25-items");
		view(items, R.id.basket_item_list_pay_btn).performClick();
		top(a, BasketPaymentResultFragment.class);
		saveScreen(a, "D-25-result");
		assertEquals("2 " + a.getString(R.string.payments_success) + " ", text(a, R.id.transfer_result_tv));
		// The total paid is the chosen 10.3 plus Water's full 12.4, which gives 22.7.
		assertEquals("22.7", text(a, R.id.amount_tv));
		// The balance falls by 22.9, which is 0.2 more than the 22.7 total shown.
		assertEquals(before - 22.9, balance(session(), account), 0.001);
		// The debts drop by what was paid: 42.6 - 10.3 = 32.3 and 12.4 - 12.4 = 0.0.
		assertEquals("[Electricity 32.3, Water 0.0]", itemNames(2, false));
		// the result screen shown again from the back stack keeps its rows and total
		a.addFragment(new TemplateChooseFragment());
		// Pushing another fragment and coming back makes the result fragment rebuild its view from
		// the back stack.
		a.onBackPressed();
		top(a, BasketPaymentResultFragment.class);
		assertEquals("22.7", text(a, R.id.amount_tv));

		// the bank stops answering and the basket is shown again: its reload and both debt checks
		// fail, each row keeps its debt. Tasks run at once, so none is in flight when the bank
		// stops, and both failures meet in one idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		a.onBackPressed();
		ListView shown = items(a, 2);
		waitFor("paid debts", () -> texts(shown).contains("|32.3|") && texts(shown).contains("|0.0|"));
		String held = texts(shown);
		server.stop();
		tab(a, R.id.home_tab);
		tab(a, R.id.basket_tab);
		// After the tab switch the reload fails against the stopped server, and the rows must
		// still show the text captured before.
		assertEquals(held, texts(items(a, 2)));
		// a failed payment keeps the chosen amount for the retry
		choose(shown, "Water", "5");
		view(top(a, BasketItemListFragment.class), R.id.basket_item_list_pay_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// row throws if no row shows "5.0 GEL", so this call alone asserts that the amount
		// survived the failed payment.
		row(shown, "5.0 GEL");
	}

	// 26 Add a paid service to a basket
	@Test
	public void addPaidToBasket() throws Exception {
		AuthorizedActivity a = logIn();
		tab(a, R.id.communal_tab);
		ServiceFragment form = verify(a, "Water", "112233");
		pay(form);
		view(form, R.id.succesful_payment_add_to_basket).performClick();
		tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_basket_choose_list), "Home");
		ListView rows = items(a, 3);
		saveScreen(a, "D-26-basket");
		assertTrue(texts(rows).contains("Water|112233|Giorgi Kapanadze|"));
		// The new item is the third in Home, after the two that were already there.
		assertEquals("[Electricity 42.6, Water 12.4, Water 0.0]", itemNames(1, false));
	}

	// 27 Payment history and repeating a payment
	@Test
	public void historyAndRepeat() throws Exception {
		AuthorizedActivity a = logIn();
		view(top(a, OperationsFragment.class), R.id.operation_payments_button).performClick();
		// Payment history uses the same item-list fragment as baskets, here with one row.
		ListView rows = items(a, 1);
		assertTrue(texts(rows).contains("Gas|778899|Nino Beridze|"));
		tapRow(rows, "Gas");
		ServiceFragment form = top(a, ServiceFragment.class);
		waitFor("verified", () -> form.getView().findViewById(7) != null);
		saveScreen(a, "D-27-repeat");
		assertEquals("778899", field(form, 1).getText().toString());
		// Repeating a payment fills the subscriber and the previous amount into a freshly checked
		// form.
		assertEquals("30.00", field(form, 5).getText().toString());
		field(form, 5).setText("40");
		assertEquals(0.4, num(field(form, 6)), 0.001);
		long account = accountOf(form);
		double before = balance(session(), account);
		pay(form);
		// The account is charged 40 + 0.4 = 40.4.
		assertEquals(before - 40.4, balance(session(), account), 0.001);
		assertEquals("[Gas -12.85, Gas -12.85]", itemNames(0, true));
	}

	// Commission formula: x<fieldId>y variables follow the fields, a formula without x is a constant
	@Test
	public void commissionFormula() throws Exception {
		AuthorizedActivity a = logIn();
		tab(a, R.id.communal_tab);
		ServiceFragment form = verify(a, "Electricity", "123456");
		// Right after the check the commission already uses the debt that was filled in, so it
		// reads 0.93 before any edit.
		assertEquals(0.93, num(field(form, 6)), 0.001);
		field(form, 5).setText("100");
		assertEquals(1.5, num(field(form, 6)), 0.001);
		field(form, 5).setText("7");
		assertEquals(0.57, num(field(form, 6)), 0.001);
		field(form, 5).setText("");
		// With an empty amount the commission field is cleared instead of being set to 0.
		assertEquals("", field(form, 6).getText().toString());
		a.onBackPressed();
		form = verify(a, "Water", "445566");
		assertEquals("0.3", field(form, 6).getText().toString());
		field(form, 5).setText("50");
		// Water's formula is a constant, so changing the amount leaves 0.3 as it is.
		assertEquals("0.3", field(form, 6).getText().toString());
		// no variables and an empty formula: an edited field makes the commission 0
		ServicePerformPaymentFieldChangeListener none = new ServicePerformPaymentFieldChangeListener(form.getView(),
				new Gson().fromJson("{commissionFormula: '', commissionFieldId: 6}", ServiceDescriptor.class), Set.of());
		none.onTextChanged("50", 0, 0, 2);
		assertEquals(0, num(field(form, 6)), 0);
	}

	/**
	 * Taps the service in the current list, enters the subscriber and runs the check. The check
	 * counts as finished once button 7 appears.
	 */
	private static ServiceFragment verify(AuthorizedActivity a, String service, String subscriber) {
		tapRow((ListView) view(top(a, ServiceListFragment.class), R.id.fragmenent_service_listview), service);
		ServiceFragment form = top(a, ServiceFragment.class);
		waitFor("form", () -> form.getView().findViewById(1) != null);
		field(form, 1).setText(subscriber);
		view(form, 2).performClick();
		waitFor("debt", () -> form.getView().findViewById(7) != null);
		return form;
	}

	private static void pay(ServiceFragment form) {
		view(form, 7).performClick();
		// The add-to-basket button exists only on the receipt, so its appearance marks a completed
		// payment.
		waitFor("receipt", () -> form.getView().findViewById(R.id.succesful_payment_add_to_basket) != null);
	}

	/**
	 * Walks up from button 7 to its parent, takes that parent's second child and then its first
	 * child as the account spinner. This only works while the layout keeps that order.
	 */
	private static long accountOf(ServiceFragment form) {
		return ((Spinner) ((ViewGroup) ((ViewGroup) view(form, 7).getParent()).getChildAt(1)).getChildAt(0))
				.getSelectedItemId();
	}

	private static ListView items(AuthorizedActivity a, int count) {
		ListView rows = ((SwipeListView) view(top(a, BasketItemListFragment.class), R.id.fragment_basket_item_listview)).getList();
		// Waits for an exact row count, so extra rows block this call just as missing ones do,
		// until waitFor gives up.
		waitFor(count + " items", () -> rows.getCount() == count);
		return rows;
	}

	private static ListView addItem(AuthorizedActivity a, String service, String subscriber, int count) {
		addButton(a).performClick();
		tapRow((ListView) view(top(a, ServiceListFragment.class), R.id.fragmenent_service_listview), "Utilities");
		view(verify(a, service, subscriber), 7).performClick();
		return items(a, count);
	}

	private static void choose(ListView rows, String item, String amount) {
		tapRow(rows, item);
		// The tap opens the row's amount editor, and the looper has to run before that editor's
		// views exist.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only the laid-out rows, so the first visible position is subtracted
		// from the adapter position.
		View row = rows.getChildAt(row(rows, item) - rows.getFirstVisiblePosition());
		((EditText) row.findViewById(R.id.basket_item_enter_money_et)).setText(amount);
		row.findViewById(R.id.basket_item_money_ok).performClick();
	}

	private static String itemNames(long basketId, boolean history) {
		List<String> names = new ArrayList<>();
		try {
			for (BasketItem i : MobileBankService.getInstance().getBasketItems(session(), basketId, history, true)) {
				names.add(i.getServiceName() + " " + i.getDebt());
			}
		} catch (MobileBankException e) {
			// Turns the service's checked exception into an assertion failure, so a server error
			// fails the test directly.
			throw new AssertionError(e);
		}
		return names.toString();
	}

	private static void tab(AuthorizedActivity a, int id) {
		a.findViewById(id).performClick();
		// Idles for one second of looper time so that delayed tab work and its loading run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static View addButton(AuthorizedActivity a) {
		View add = a.getCustomLayoutActionBar().getCustomView().findViewById(R.id.action_bar_add_item);
		// The add button must be visible on the current tab, or the test fails here.
		assertEquals(View.VISIBLE, add.getVisibility());
		return add;
	}

	private static void longPress(ListView list, String text) {
		int i = row(list, text);
		// Calls the long-click listener directly instead of simulating a long touch.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i - list.getFirstVisiblePosition()), i,
				list.getItemIdAtPosition(i));
	}

	private static void swipe(ListView list, String text) {
		View row = list.getChildAt(row(list, text) - list.getFirstVisiblePosition());
		// The gesture runs along the row's vertical middle: down at x = 10, then moves to a
		// quarter and to 80% of the list width, then up.
		float y = row.getTop() + row.getHeight() / 2f, w = list.getWidth();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w / 4, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, w * 0.8f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.8f, y, 0));
		// One second of looper time lets the swipe animation and whatever it schedules finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String basketNames() {
		List<String> names = new ArrayList<>();
		try {
			for (Basket b : MobileBankService.getInstance().getBasketList(session(), true)) {
				names.add(b.getName());
			}
		} catch (MobileBankException e) {
			throw new AssertionError(e);
		}
		return names.toString();
	}

	private static <T extends CustomFragment> T top(AuthorizedActivity a, Class<T> type) {
		// Both conditions are needed: a fragment can be current before its view has been created.
		waitFor(type.getSimpleName(), () -> type.isInstance(a.getCurrentFragment()) && a.getCurrentFragment().getView() != null);
		return type.cast(a.getCurrentFragment());
	}

	private static View view(CustomFragment f, int id) {
		View v = f.getView().findViewById(id);
		assertNotNull("no view " + id, v);
		return v;
	}

	private static EditText field(CustomFragment f, int id) {
		return (EditText) view(f, id);
	}

	private static double num(TextView v) {
		// Keeps only digits, commas and points and turns a comma into a point. "1,5 GEL" becomes
		// 1.5. Empty text makes parseDouble throw.
		return Double.parseDouble(v.getText().toString().replaceAll("[^\\d,.]", "").replace(',', '.'));
	}

	/**
	 * TextViews end the recursion. Any other ViewGroup appends its children in order, and other
	 * views add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}

	private static int row(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Asks the adapter for a fresh view at each position, so rows that are off screen are
			// matched too.
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void tapRow(ListView list, String text) {
		int i = row(list, text);
		// Unlike row, this needs the row to be laid out, because getChildAt returns null for a row
		// that is off screen.
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
	}
}
