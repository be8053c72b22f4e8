/*
 * Robolectric tests for internal, domestic and Georgian transfers, saving transfers as templates,
 * and then using, renaming, updating and deleting those templates. There is also a direct test of
 * how RuntimeDataCache merges account updates. open picks a transfer type from the transfer
 * dialog, and top waits until that fragment is current, has a view and is resumed. transfer,
 * select and type then fill the form, and click idles the main looper after each press. Results
 * are checked both on screen and by asking MobileBankService for balances and templates with the
 * test session. smsCode reads the code the test server issued for that session.
 */
package org.dratevel.ksbmobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeListView;
import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;
import org.dratevel.ksbmobilebank.ui.fragments.DomesticTransferFragment;
import org.dratevel.ksbmobilebank.ui.fragments.GeorgianTransferFragment;
import org.dratevel.ksbmobilebank.ui.fragments.InternalTransferFragment;
import org.dratevel.ksbmobilebank.ui.fragments.SuccessfulTransferFragment;
import org.dratevel.ksbmobilebank.ui.fragments.TemplateChooseFragment;
import org.dratevel.ksbmobilebank.ui.fragments.TemplateListFragment;
import org.dratevel.ksbmobilebank.utils.GsonUtils;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.ClientAccountsUpdate;
import org.dratevel.mbs.api.bean.Template;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class TransfersTest extends AppTestBase {

	// job 18
	@Test
	public void internalTransfersConvertOnTheServer() throws Exception {
		AuthorizedActivity a = logIn();
		View f = open(a, R.id.money_transfer_internal, InternalTransferFragment.class);
		// Confirming with an empty amount starts an animation on the amount field instead of
		// sending anything.
		assertTrue(shakes(f, R.id.internal_transfer_confirm_btn, R.id.internal_transfer_amount));
		assertEquals(3250.4, balance(session(), 1001), 0.001);

		Spinner to = (Spinner) f.findViewById(R.id.internal_transfer_to_spinner);
		assertEquals(1001, ((Spinner) f.findViewById(R.id.internal_transfer_from_spinner)).getSelectedItemId());
		assertEquals(1002, to.getSelectedItemId());
		// The recipient spinner lists nine entries for this user.
		assertEquals(9, to.getCount());
		transfer(f, 1001, 1002, "USD", "100");
		assertEquals("100.0", text(top(a, SuccessfulTransferFragment.class), R.id.successful_amount));
		// The sending account drops by 273 (3250.4 to 2977.4) for 100 USD, so the currency
		// conversion happens on the server.
		assertEquals(2977.4, balance(session(), 1001), 0.001);
		assertEquals(1300, balance(session(), 1002), 0.001);

		click(top(a, SuccessfulTransferFragment.class), R.id.succesful_transfer_save_back_home);
		// The success screen's back-home button has to be pressed before the transfer dialog can
		// be opened again.
		transfer(open(a, R.id.money_transfer_internal, InternalTransferFragment.class), 1003, 1004, "EUR", "50");
		top(a, SuccessfulTransferFragment.class);
		assertEquals(490.75, balance(session(), 1003), 0.001);
		assertEquals(1005.2, balance(session(), 1004), 0.001);
	}

	// job 19
	@Test
	public void domesticTransferByIbanNeedsTheRightSmsCode() throws Exception {
		AuthorizedActivity a = logIn();
		View f = open(a, R.id.money_transfer_domestic, DomesticTransferFragment.class);
		type(f, R.id.domestic_transfer_to_et, "GE12NW0000000000200100");
		click(f, R.id.domestic_transfer_validate_btn);
		// The receiver name is filled in asynchronously after validation, so the test waits for
		// it.
		waitFor("receiver", () -> text(f, R.id.domestic_transfer_receiver_name).equals("Giorgi Kapanadze"));
		type(f, R.id.domestic_transfer_amount, ".");
		// An amount of "." counts as invalid, and confirming starts an animation on the amount
		// field.
		assertTrue(shakes(f, R.id.domestic_transfer_confirm_btn, R.id.domestic_transfer_amount));
		type(f, R.id.domestic_transfer_amount, "150");
		String code = smsCode(f, R.id.domestic_transfer_icode_btn);
		// Adding 1 modulo 1,000,000 and padding to six digits always gives a different
		// valid-looking code. For example "999999" becomes "000000".
		type(f, R.id.domestic_transfer_icode_et, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		click(f, R.id.domestic_transfer_confirm_btn);
		waitFor("refusal", () -> "The SMS code is wrong. Check it or ask for a new one."
				.equals(ShadowToast.getTextOfLatestToast()));
		// A refused code clears the code field, and the balance is left untouched.
		assertEquals("", text(f, R.id.domestic_transfer_icode_et));
		assertEquals(3250.4, balance(session(), 1001), 0.001);

		type(f, R.id.domestic_transfer_icode_et, code);
		click(f, R.id.domestic_transfer_confirm_btn);
		top(a, SuccessfulTransferFragment.class);
		// 3250.4 - 150 = 3100.4, so no commission is taken here.
		assertEquals(3100.4, balance(session(), 1001), 0.001);
		// The receiver's account is read with its own login, since it belongs to another user.
		assertEquals(930, balance(MobileBankService.getInstance().login("expired", "expired1").getSessionId(), 2101),
				0.001);
	}

	// job 20
	@Test
	public void georgianTransferShowsCommissionAndPaysIt() throws Exception {
		AuthorizedActivity a = logIn();
		View f = open(a, R.id.money_transfer_georgia, GeorgianTransferFragment.class);
		type(f, R.id.georgian_transfer_to_et, "GE11AB0000000000123456");
		type(f, R.id.georgian_transfer_amount, ".");
		assertTrue(shakes(f, R.id.georgian_transfer_validate_btn, R.id.georgian_transfer_amount));
		// leaving the account field validates it, here at once
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		f.findViewById(R.id.georgian_transfer_to_et).requestFocus();
		f.findViewById(R.id.georgian_transfer_dest_person).requestFocus();
		// Passing null restores the default executor, so later tasks run asynchronously again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		type(f, R.id.georgian_transfer_amount, "1500");
		type(f, R.id.georgian_transfer_dest_person, "Tbilisi Arts School");
		click(f, R.id.georgian_transfer_validate_btn);
		// Validation fills in the commission: 1.5 for an amount of 1500.
		waitFor("commission", () -> text(f, R.id.georgian_transfer_commission).equals("1.5"));
		assertEquals("Aurora Bank", text(f, R.id.georgian_transfer_benef_bank_name));
		// a changed amount needs a new validation, with its own commission
		type(f, R.id.georgian_transfer_amount, "2000");
		// Once the amount changes, confirming starts an animation on the validate button until the
		// transfer is validated again.
		assertTrue(shakes(f, R.id.georgian_transfer_confirm_btn, R.id.georgian_transfer_validate_btn));
		click(f, R.id.georgian_transfer_validate_btn);
		waitFor("new commission", () -> text(f, R.id.georgian_transfer_commission).equals("2.0"));
		type(f, R.id.georgian_transfer_icode_et, smsCode(f, R.id.georgian_transfer_icode_btn));
		click(f, R.id.georgian_transfer_confirm_btn);
		top(a, SuccessfulTransferFragment.class);
		// 3250.4 - 2000 - 2.0 commission = 1248.4.
		assertEquals(1248.4, balance(session(), 1001), 0.001);
	}

	// job 21
	@Test
	public void transferIsSavedAsTemplate() throws Exception {
		AuthorizedActivity a = logIn();
		transfer(open(a, R.id.money_transfer_internal, InternalTransferFragment.class), 1001, 1002, "USD", "100");
		click(top(a, SuccessfulTransferFragment.class), R.id.succesful_transfer_save_as_template);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.create_basket).performClick();
		assertEquals(a.getString(R.string.enter_template_name), ShadowToast.getTextOfLatestToast());
		// An empty name shows a toast and keeps the dialog open, and the template count stays at
		// 3.
		assertTrue(d.isShowing());
		assertEquals(3, templates().size());
		((TextView) d.findViewById(R.id.basket_name_et)).setText("Dollars");
		d.findViewById(R.id.create_basket).performClick();
		top(a, TemplateChooseFragment.class);
		List<Template> all = templates();
		assertEquals(4, all.size());
		// The new template comes last in the list returned by the service.
		Template t = all.get(3);
		assertEquals("Dollars", t.getTemplateName());
		assertEquals("ClientInternal", t.getOperationType());
		Map<String, String> v = values(t);
		assertEquals("1001", v.get("SenderAccount"));
		assertEquals("1002", v.get("RecipientAccount"));
		// The amount is stored in its decimal form, "100.0", not the "100" that was typed.
		assertEquals("100.0", v.get("Amount"));
	}

	// job 22
	@Test
	public void templatesAreUsedRenamedUpdatedAndDeleted() throws Exception {
		// its recipient stands before its sender in the account list
		MobileBankService.getInstance().createTemplate(MobileBankService.getInstance().login("demo", "demo123")
				.getSessionId(), "ClientInternal", "Dollars to lari", Arrays.asList(Map.of("key", "Amount", "value", "40"),
				Map.of("key", "SenderAccount", "value", "1002"), Map.of("key", "RecipientAccount", "value", "1001")));
		// The template added above the login becomes the user's fourth, after the three built-in
		// ones.
		AuthorizedActivity a = logIn();
		click(open(a, R.id.money_transfer_templates, TemplateChooseFragment.class), R.id.template_choose_internal_btn);
		ListView list = templateList(a);
		assertEquals("Dollar savings", ((TextView) list.getChildAt(0).findViewById(R.id.template_list_item_name))
				.getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		View f = top(a, InternalTransferFragment.class);
		assertEquals("100", text(f, R.id.internal_transfer_amount));
		assertEquals("Monthly savings", text(f, R.id.internal_transfer_description));
		assertEquals(1001, ((Spinner) f.findViewById(R.id.internal_transfer_from_spinner)).getSelectedItemId());
		assertEquals(1002, ((Spinner) f.findViewById(R.id.internal_transfer_to_spinner)).getSelectedItemId());
		assertEquals("Dollar savings", text(f, R.id.transfer_template_name_et));

		rename(f, "");
		// An empty name is rejected, and the previous name stays.
		assertEquals("Dollar savings", text(f, R.id.transfer_template_name_et));
		rename(f, "Savings plan");
		type(f, R.id.internal_transfer_amount, "120");
		click(f, R.id.transfer_save_btn);
		waitFor("update", () -> a.getString(R.string.template_updated).equals(ShadowToast.getTextOfLatestToast()));
		Template t = templates().get(0);
		// Saving updates template "1" in place instead of creating a new one, so the count stays
		// 4.
		assertEquals("1", t.getId());
		assertEquals("Savings plan", t.getTemplateName());
		assertEquals("120.0", values(t).get("Amount"));
		assertEquals(4, templates().size());

		a.onBackPressed();
		list = templateList(a);
		swipe(list, list.getChildAt(0));
		// Right after the swipe the template still exists, so the delete is sent later.
		assertEquals(4, templates().size());
		waitFor("delete", () -> templates().size() == 3);
		assertEquals("Rent", templates().get(0).getTemplateName());

		// A copy that is effectively final, for the lambda, since list is reassigned later on.
		ListView rest = list;
		waitFor("list", () -> rest.getCount() == 1);
		// Uses a fresh adapter view, because the laid-out child may still be the swiped row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		f = top(a, InternalTransferFragment.class);
		assertEquals(1002, ((Spinner) f.findViewById(R.id.internal_transfer_from_spinner)).getSelectedItemId());
		// The template that lists its recipient first still fills sender 1002 and recipient 1001.
		assertEquals(1001, ((Spinner) f.findViewById(R.id.internal_transfer_to_spinner)).getSelectedItemId());

		// leaving the list sends a waiting delete at once, and once: a second one would be refused and logged
		a.onBackPressed();
		list = templateList(a);
		swipe(list, list.getChildAt(0));
		a.onBackPressed();
		// Waits for the delete to land and for the AsyncTask pool to go idle, so that any second
		// delete would already have logged.
		waitFor("delete", () -> templates().size() == 2
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		assertEquals(List.of(), ShadowLog.getLogsForTag("deleteConversations"));
	}

	// RuntimeDataCache.updateAccounts
	@Test
	public void accountUpdateMergesIntoTheCache() {
		RuntimeDataCache rdc = RuntimeDataCache.getInstance();
		List<ClientAccount> accounts = GsonUtils.fromJson("[{accountNumber:1,balance:10,subAccounts:[{accountId:11,"
				+ "balance:10}]},{accountNumber:2,balance:20}]", new TypeToken<List<ClientAccount>>() {
				}.getType());
		ClientAccount first = accounts.get(0);
		rdc.setAccounts(accounts);
		rdc.updateAccounts(GsonUtils.fromJson("{clientAccounts:[{accountNumber:1,balance:7,subAccounts:[{accountId:11,"
				+ "balance:7}]},{accountNumber:3,balance:30}]}", ClientAccountsUpdate.class));
		// Account 3 exists only in the update and is not added, so the list keeps its two entries.
		assertEquals(2, accounts.size());
		// The update changes the existing objects in place, so the reference taken earlier sees
		// the new balance of 7.
		assertEquals(7, first.getBalance(), 0);
		assertEquals(7, first.getSubAccounts().get(0).getBalance(), 0);
		// Account 2 is missing from the update, and its balance stays 20.
		assertEquals(20, accounts.get(1).getBalance(), 0);
		// An empty update leaves every balance as it was.
		rdc.updateAccounts(GsonUtils.fromJson("{}", ClientAccountsUpdate.class));
		assertEquals(7, first.getBalance(), 0);
	}

	private static List<Template> templates() {
		try {
			return MobileBankService.getInstance().getTemplateList(session());
		} catch (Exception e) {
			// Wraps any failure, so a server error fails the calling assertion or waitFor.
			throw new RuntimeException(e);
		}
	}

	private static Map<String, String> values(Template t) {
		Map<String, String> v = new HashMap<>();
		// Turns the template's key/value entries into a map. If a key appears twice, the later
		// value wins.
		for (Map<String, String> e : t.getTemplate()) {
			v.put(e.get("key"), e.get("value"));
		}
		return v;
	}

	private static View open(AuthorizedActivity a, int entry, Class<? extends CustomFragment> screen) {
		// The transfers button opens a dialog, and entry chooses the transfer type inside it.
		a.findViewById(R.id.operation_transfers_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return top(a, screen);
	}

	private static View top(AuthorizedActivity a, Class<? extends CustomFragment> screen) {
		waitFor(screen.getSimpleName(), () -> screen.isInstance(a.getCurrentFragment())
				&& a.getCurrentFragment().getView() != null && a.getCurrentFragment().isResumed());
		return a.getCurrentFragment().getView();
	}

	private static ListView templateList(AuthorizedActivity a) {
		ListView list = ((SwipeListView) top(a, TemplateListFragment.class).findViewById(R.id.template_listview)).getList();
		// Waits for laid-out children rather than the adapter count, because callers use
		// getChildAt.
		waitFor("templates", () -> list.getChildCount() > 0);
		return list;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	private static boolean shakes(View f, int button, int field) {
		// The looper is not idled after the click, so the animation is checked as the click left
		// it.
		f.findViewById(button).performClick();
		return f.findViewById(field).getAnimation() != null;
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(View f, int id, long accountId) {
		Spinner s = (Spinner) f.findViewById(id);
		SpinnerAdapter adapter = s.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The loop does not break, so if two positions share an id the last one is selected.
			if (adapter.getItemId(i) == accountId) {
				s.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(accountId, s.getSelectedItemId());
	}

	private static void transfer(View f, long from, long to, String currency, String amount) {
		select(f, R.id.internal_transfer_from_spinner, from);
		select(f, R.id.internal_transfer_to_spinner, to);
		Spinner c = (Spinner) f.findViewById(R.id.internal_transfer_currency_spinner);
		for (int i = 0; i < c.getCount(); i++) {
			// Currencies are matched with equals on each spinner item, so the items must be the
			// currency strings themselves.
			if (currency.equals(c.getItemAtPosition(i))) {
				c.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(currency, c.getSelectedItem());
		type(f, R.id.internal_transfer_amount, amount);
		click(f, R.id.internal_transfer_confirm_btn);
	}

	private String smsCode(View f, int button) {
		click(f, button);
		String[] code = new String[1];
		// The one-element array carries the value out of the lambda. The method is not static
		// because it reads the server field.
		waitFor("SMS code", () -> (code[0] = server.lastSmsCode(session())) != null);
		return code[0];
	}

	private static void rename(View f, String name) {
		click(f, R.id.transfer_change_template_name_button);
		type(f, R.id.transfer_template_name_et, name);
		((EditText) f.findViewById(R.id.transfer_template_name_et)).onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private static void swipe(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// Starts 10 px from the left, takes a short first step, then ends 10 px from the right
		// edge, so the swipe covers almost the full width.
		float[] xs = {10, 60, list.getWidth() - 10f, list.getWidth() - 10f};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], xs[i], y, 0);
			list.dispatchTouchEvent(e);
			// Each event is recycled after dispatch, because obtain takes it from a shared pool.
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
