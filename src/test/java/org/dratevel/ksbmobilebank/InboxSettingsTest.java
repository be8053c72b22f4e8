/*
 * Drives the logged-in screen through its drawer, inbox, conversations, settings and session
 * timeout, and checks both what the views show and what the bank server holds, read through the
 * service directly. Before every test the AsyncTask executor is replaced so that a shared counter
 * tracks tasks in flight. settle and several waits block until that counter is back at zero, so
 * assertions run after background work has reached the screen. Views are read by inflating each
 * adapter row afresh and collecting its visible texts, so rows off screen are seen too. The
 * settings test swaps in a holding list as the executor and must reinstall the counting one
 * afterwards.
 */
package org.dratevel.ksbmobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.ConversationActivity;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.TransferSpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.components.swipelistview.SwipeListView;
import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ExchangeRatesFragment;
import org.dratevel.ksbmobilebank.ui.fragments.InboxFragment;
import org.dratevel.ksbmobilebank.ui.fragments.InformationFragment;
import org.dratevel.ksbmobilebank.ui.fragments.NewsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.OperationsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ServiceObjectsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.SettingsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.TemplateChooseFragment;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.bean.Conversation;
import org.dratevel.mbs.api.bean.Message;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The inbox, the settings and the session timeout of the logged-in screen, opened from its drawer.
 */
public class InboxSettingsTest extends AppTestBase {

	/**
	 * The bank service lets a test read and change server state, such as messages and the default
	 * account, without going through the screens.
	 */
	private final IBankService mbs = MobileBankService.getInstance();
	// background tasks are counted, so that a test leaves no screen while a task of it is in flight
	private final AtomicInteger running = new AtomicInteger();

	@Before
	public void countTasks() {
		// Runs before each test and again whenever a test restores counting; it replaces any
		// executor set earlier, including the holding one that the settings test installs.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			// The count rises before the task is queued, so a task still waiting in the pool is
			// counted and zero never shows while work is pending.
			running.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// Decrementing in finally keeps the count right when a task throws.
					running.decrementAndGet();
				}
			});
		});
	}

	// Drawer: each row opens its screen and Back returns home
	@Test
	public void drawerOpensEachScreen() throws Exception {
		AuthorizedActivity a = logIn();
		// Rows and screens are paired by index, so both arrays must keep the same length and
		// order.
		int[] rows = {R.string.drawer_inbox, R.string.drawer_templates, R.string.drawer_exchange_rates,
				R.string.drawer_service_objects, R.string.drawer_news, R.string.drawer_settings};
		Class<?>[] screens = {InboxFragment.class, TemplateChooseFragment.class, ExchangeRatesFragment.class,
				ServiceObjectsFragment.class, NewsFragment.class, SettingsFragment.class};
		for (int i = 0; i < rows.length; i++) {
			drawer(a, rows[i]);
			assertShown(a, screens[i]);
			// Back from each screen must land on the operations home screen before the next row is
			// tried.
			a.onBackPressed();
			idle();
			assertShown(a, OperationsFragment.class);
		}
		// Choosing Home from the News screen must also return to the operations screen.
		drawer(a, R.string.drawer_news);
		drawer(a, R.string.drawer_home);
		assertShown(a, OperationsFragment.class);
	}

	// Job 28: inbox, read a conversation, two replies, new conversation (empty subject refused), delete
	@Test
	public void inbox() throws Exception {
		AuthorizedActivity a = logIn();
		// The session id is needed to query the server directly for the state that the screens
		// should have caused.
		String session = App.getInstance().getClient().getSessionId();
		drawer(a, R.string.drawer_inbox);
		ListView list = ((SwipeListView) a.getCurrentFragment().getView().findViewById(R.id.inbox_activity_list)).getList();
		// Two seeded conversations are expected, with Deposit rates listed first.
		waitFor("conversations", () -> list.getAdapter().getCount() == 2);
		assertTrue(rows(list).get(0).contains("Deposit rates"));
		assertTrue(rows(list).get(1).contains("Your new card"));

		int card = find(rows(list), "Your new card");
		View row = list.getAdapter().getView(card, null, list);
		// An unread conversation has a bold subject; the same row view is redrawn later to check
		// that it is no longer bold.
		assertTrue(((TextView) row.findViewById(R.id.inbox_activity_subject)).getTypeface().isBold());
		list.performItemClick(row, card, 0);
		ConversationActivity chat = follow(a, ConversationActivity.class);
		ListView messages = chat.findViewById(R.id.conversation_listview);
		waitFor("messages", () -> find(rows(messages), "Saturdays from 10:00") >= 0);
		assertTrue(find(rows(messages), "Can I collect it on Saturday?") >= 0);
		// Opening the conversation must mark it read on the server, taking its unread count to
		// zero.
		waitFor("read", () -> conversation(session, "1").getUnreadCount() == 0);
		// the reply goes while a poll is on its way
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		send(chat, "Thanks, I will come at 11.");
		send(chat, "Please keep the card until then.");
		List<String> held = new ArrayList<>();
		// The server must hold five messages with the second reply last, so both replies were
		// stored once each and in order.
		for (Message m : mbs.getMessageList(session, "1", false, 0)) {
			held.add(m.getBody());
		}
		assertEquals(5, held.size());
		assertEquals("Please keep the card until then.", held.get(4));
		assertTrue(find(rows(messages), "I will come at 11.") >= 0);
		// polling goes on: a message written on another device shows
		mbs.sendMessage(session, "Your new card", "Sent from my laptop.", "1", 0);
		poll(messages, "Sent from my laptop.");
		chat.onBackPressed();

		a.getCurrentFragment().getView().findViewById(R.id.inbox_create_message_button).performClick();
		ActivityController<ConversationActivity> c = start(a, ConversationActivity.class);
		ConversationActivity fresh = c.get();
		((TextView) fresh.findViewById(R.id.chat_main_edit_text)).setText("Can you raise my card limit?");
		fresh.findViewById(R.id.chat_send_button).performClick();
		// With no subject the send is refused with a toast, and the server still has just the two
		// conversations.
		assertEquals(fresh.getString(R.string.please_enter_subject), ShadowToast.getTextOfLatestToast());
		assertEquals(2, mbs.getConversationList(session).size());
		((TextView) fresh.findViewById(R.id.chat_subject_et)).setText("Card limit");
		fresh.findViewById(R.id.chat_send_button).performClick();
		// the screen turns off and on while the message goes
		c.pause().resume();
		// A null id finds the conversation whose id is neither 1 nor 2, which is the one just
		// created.
		waitFor("new conversation", () -> conversation(session, null) != null);
		// The send button is disabled while the message goes and enabled again once it is
		// answered; after that the subject field stays locked.
		waitFor("sent", fresh.findViewById(R.id.chat_send_button)::isEnabled);
		assertFalse(fresh.findViewById(R.id.chat_subject_et).isEnabled());
		assertEquals("Can you raise my card limit?", conversation(session, null).getLastMessageBody());
		fresh.onBackPressed();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds of main-looper time let the inbox refresh and list the third conversation.
		waitFor("new conversation listed", () -> list.getAdapter().getCount() == 3);
		// the read conversation, drawn again in the row that showed it unread
		row = list.getAdapter().getView(find(rows(list), "Your new card"), row, list);
		assertFalse(((TextView) row.findViewById(R.id.inbox_activity_subject)).getTypeface().isBold());
		// older messages loaded at the top leave one poll: a message from another device shows once
		for (int i = 0; i < 20; i++) {
			mbs.sendMessage(session, "Deposit rates", "Note " + i, "2", 0);
		}
		int rates = find(rows(list), "Deposit rates");
		list.performItemClick(list.getAdapter().getView(rates, null, list), rates, 0);
		ConversationActivity notes = follow(a, ConversationActivity.class);
		ListView older = notes.findViewById(R.id.conversation_listview);
		waitFor("last page", () -> find(rows(older), "Note 19") >= 0);
		// Selecting position zero and laying out scrolls to the top, which is what asks for the
		// older page.
		older.setSelection(0);
		layOut(notes);
		waitFor("older page", () -> find(rows(older), "From January") >= 0);
		mbs.sendMessage(session, "Deposit rates", "Sent from my phone.", "2", 0);
		poll(older, "Sent from my phone.");
		// Waiting for every counted task and then idling lets a page load and a poll both finish,
		// so the count below shows whether the message was added twice.
		waitFor("background tasks", () -> running.get() == 0);
		idle();
		assertEquals(1, rows(older).stream().filter(r -> r.contains("Sent from my phone.")).count());
		notes.onBackPressed();
		layOut(a);
		int deposit = find(rows(list), "Deposit rates");
		// getChildAt counts only the views on screen, hence the position minus the first visible
		// one; the layout above creates those children.
		list.getChildAt(deposit - list.getFirstVisiblePosition()).performLongClick();
		// The long click opens the action-bar delete, which must remove the conversation on the
		// server and then from the list.
		a.getActionBar().getCustomView().findViewById(R.id.inbox_delete).performClick();
		waitFor("deleted", () -> conversation(session, "2") == null);
		waitFor("gone from the list", () -> find(rows(list), "Deposit rates") < 0);
		assertEquals(2, mbs.getConversationList(session).size());

		// with the bank out of reach, a reply goes back to its field and can be sent again
		server.stop();
		card = find(rows(list), "Your new card");
		list.performItemClick(list.getAdapter().getView(card, null, list), card, 0);
		ConversationActivity offline = follow(a, ConversationActivity.class);
		TextView field = offline.findViewById(R.id.chat_main_edit_text);
		field.setText("Are you there?");
		View button = offline.findViewById(R.id.chat_send_button);
		button.performClick();
		// The button is enabled again once the failed send ends, and only then is the field
		// checked for the typed text.
		waitFor("failed send", button::isEnabled);
		assertEquals("Are you there?", field.getText().toString());
		offline.onBackPressed();

		// a delete undone, then a row chosen before the wait ends: the row stays listed
		layOut(a);
		// Long click, delete and undo in a row bring the row back; the second long click picks it
		// again before settle waits for the background tasks.
		list.getChildAt(find(rows(list), "Your new card") - list.getFirstVisiblePosition()).performLongClick();
		a.getActionBar().getCustomView().findViewById(R.id.inbox_delete).performClick();
		a.getCurrentFragment().getView().findViewById(R.id.inbox_list_undo_btn).performClick();
		layOut(a);
		list.getChildAt(find(rows(list), "Your new card") - list.getFirstVisiblePosition()).performLongClick();
		settle(a);
		assertTrue(find(rows(list), "Your new card") >= 0);
	}

	// Job 29: zero-balance accounts shown on demand, default account on the server, language switch
	@Test
	public void settings() throws Exception {
		// The transfer in a separate session runs before this client logs in; the deposit group
		// must then stay hidden until zero-balance accounts are shown.
		String other = mbs.login("demo", "demo123").getSessionId();
		mbs.internalTransferConversion(1006, 1002, 5000, "USD", "Empty the deposit", other);
		AuthorizedActivity a = logIn();
		String deposits = a.getString(R.string.acc_type_deposit);
		assertFalse(accountGroups(a).contains(deposits));
		drawer(a, R.string.drawer_settings);
		// Turning on the zero-balance option and going back must make the deposit group appear on
		// the accounts screen.
		a.findViewById(R.id.settings_show_zero_balance_accounts).performClick();
		a.onBackPressed();
		idle();
		assertTrue(accountGroups(a).contains(deposits));

		drawer(a, R.string.drawer_settings);
		Spinner accounts = a.findViewById(R.id.settings_accounts_spinner);
		// The row after the selected one is chosen, and the assert below makes sure it is not
		// already the default, so the change can be seen on the server.
		int pick = accounts.getSelectedItemPosition() + 1;
		String session = App.getInstance().getClient().getSessionId();
		String chosen = ((TransferSpinnerAdapter) accounts.getAdapter()).getAccountNumber(pick);
		assertFalse(chosen.equals(App.getInstance().getClientInfo().getDefaultAccountNum()));
		accounts.setSelection(pick);
		// settle waits for the update task; after it, the server's default account and the toast
		// are checked.
		settle(a);
		assertEquals(chosen, mbs.getClientInfo(session).getDefaultAccountNum());
		assertEquals(a.getString(R.string.default_account_changed), ShadowToast.getTextOfLatestToast());
		// the first account again, and the screen left before the server answers
		List<Runnable> held = new ArrayList<>();
		// Tasks are held instead of run, so the screen is left before the update reaches the
		// server; running them after Back checks that the update still lands.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		accounts.setSelection(pick - 1);
		settle(a);
		a.onBackPressed();
		idle();
		held.forEach(Runnable::run);
		idle();
		assertEquals(((TransferSpinnerAdapter) accounts.getAdapter()).getAccountNumber(pick - 1),
				mbs.getClientInfo(session).getDefaultAccountNum());
		// Reinstalls the counting executor that the holding list replaced, so later waits on the
		// counter work again.
		countTasks();
		drawer(a, R.string.drawer_settings);

		// Choosing English relabels the language row at once; Back then starts a new logged-in
		// screen and finishes the old one.
		a.findViewById(R.id.choose_language_button_en).performClick();
		assertEquals(en(a, R.string.choose_language), text(a, R.id.settings_language));
		a.onBackPressed();
		AuthorizedActivity reloaded = follow(a, AuthorizedActivity.class);
		assertTrue(a.isFinishing());
		// The ninth drawer row of the new screen must be the settings label in English.
		assertEquals(en(a, R.string.drawer_settings), rows(reloaded.findViewById(R.id.drawer_list)).get(8));
	}

	// Job 30: the timeout alarm closes the logged-in screen and the login screen says the session expired;
	// once Android destroys the closed screen, the client logs in again
	@Test
	public void sessionTimeout() throws Exception {
		UnauthorizedActivity first = openLoginScreen();
		typeLogin(first, "demo", "demo123");
		ActivityController<AuthorizedActivity> c = start(first, AuthorizedActivity.class);
		AuthorizedActivity a = c.get();
		ShadowAlarmManager alarms = shadowOf(a.getSystemService(AlarmManager.class));
		// Firing the one scheduled alarm ends the session without waiting for the clock.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		UnauthorizedActivity login = follow(a, UnauthorizedActivity.class);
		assertTrue(a.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The login screen opened by the alarm must show a session-expired dialog, and the client
		// must be logged out.
		assertEquals(login.getString(R.string.session_expired), shadowOf(dialog).getMessage().toString());
		assertFalse(App.getInstance().isLoggedIn());

		// The closed screen is destroyed only now, after the login screen is up, and logging in
		// again must still reach the logged-in screen and load the badge.
		c.pause().stop().destroy();
		typeLogin(login, "demo", "demo123");
		AuthorizedActivity again = follow(login, AuthorizedActivity.class);
		waitFor("badge", () -> text(again, R.id.baskets_badge_rect).equals("60.5 GEL"));
	}

	// Rule: deadline is now + timeoutPeriod minutes, a touch moves it, an expired session logs out on resume
	@Test
	public void sessionTimeoutRule() throws Exception {
		UnauthorizedActivity login = openLoginScreen();
		typeLogin(login, "demo", "demo123");
		ActivityController<AuthorizedActivity> c = start(login, AuthorizedActivity.class);
		ShadowAlarmManager alarms = shadowOf(c.get().getSystemService(AlarmManager.class));
		long deadline = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		// The alarm is set ten minutes ahead of now, in milliseconds, with one second of slack.
		assertEquals(System.currentTimeMillis() + 10 * 60000, deadline, 1000);

		// Sleeping 50 ms before the touch means that a moved deadline must be at least 50 ms later
		// than the first.
		Thread.sleep(50);
		long t = SystemClock.uptimeMillis();
		c.get().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// One alarm after the touch means the old one was replaced, not joined by a second.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= deadline + 50);

		c.pause();
		// An alarm firing while the screen is paused leaves the client logged in; the expiry is
		// acted on only when the screen resumes.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		assertTrue(App.getInstance().isLoggedIn());
		c.resume();
		assertFalse(App.getInstance().isLoggedIn());
		assertTrue(c.get().isFinishing());
		// The login screen must be started with the extra set to SESSION_TIMEOUT.
		Intent out = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(UnauthorizedActivity.class.getName(), out.getComponent().getClassName());
		assertEquals("SESSION_TIMEOUT", out.getStringExtra("extra"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the screen out and waits until the tasks it started are done and shown, as a user waits for the toast. */
	private void settle(AuthorizedActivity a) {
		layOut(a);
		waitFor("background tasks", () -> running.get() == 0);
		idle();
	}

	private void drawer(AuthorizedActivity a, int row) {
		// The toggle opens the drawer, and the rows are then read from the drawer list.
		a.getActionBar().getCustomView().findViewById(R.id.custom_action_bar_toggle).performClick();
		ListView list = a.findViewById(R.id.drawer_list);
		List<String> rows = rows(list);
		int i = 0;
		// Rows that the adapter reports as disabled are skipped, so only a selectable row whose
		// text equals the label is clicked.
		while (!list.getAdapter().isEnabled(i) || !rows.get(i).equals(a.getString(row))) {
			i++;
		}
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		settle(a);
	}

	private static void assertShown(AuthorizedActivity a, Class<?> screen) {
		CustomFragment f = a.getCurrentFragment();
		// The current fragment must be exactly this class, not a subclass.
		assertEquals(screen, f.getClass());
		layOut(a);
		assertTrue(f.getView().isShown());
	}

	private static void layOut(Activity a) {
		View root = a.getWindow().getDecorView();
		// Measures and lays out the whole window at a fixed 480 by 800 pixels, so list children
		// exist and their positions can be used.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Each row's texts, one line each. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder s = new StringBuilder();
			// getView with no convertView inflates a new row each time, so rows off screen are
			// read as well.
			texts(list.getAdapter().getView(i, null, list), s);
			rows.add(s.toString().trim());
		}
		return rows;
	}

	private static void texts(View v, StringBuilder s) {
		// A view that is not visible is skipped together with all its children, so hidden labels
		// never enter the row text.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		} else if (v instanceof TextView) {
			s.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), s);
			}
		}
	}

	/**
	 * Returns the index of the first row containing part, or -1 when none does; callers test for
	 * >= 0.
	 */
	private static int find(List<String> rows, String part) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(part)) {
				return i;
			}
		}
		return -1;
	}

	/** Types and sends a message, waiting until the server's answer is listed. */
	private static void send(ConversationActivity chat, String body) {
		((TextView) chat.findViewById(R.id.chat_main_edit_text)).setText(body);
		View button = chat.findViewById(R.id.chat_send_button);
		button.performClick();
		// The button is disabled right after the click while the send runs, and it is enabled
		// again when the send ends.
		assertFalse(button.isEnabled());
		waitFor("sent " + body, button::isEnabled);
		assertTrue(find(rows(chat.findViewById(R.id.conversation_listview)), body) >= 0);
	}

	/** Lets the polls run until the message is listed. */
	private static void poll(ListView messages, String body) {
		waitFor("polled " + body, () -> {
			// Each check advances the main looper by 200 ms, so scheduled polls fire while the
			// test waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return find(rows(messages), body) >= 0;
		});
	}

	/** The server's conversation with this id, or the one not seeded when id is null. */
	private Conversation conversation(String session, String id) {
		for (Conversation c : call(() -> mbs.getConversationList(session))) {
			// A null id matches any id other than 1 or 2, the two conversations the test expects
			// at the start.
			if (id == null ? !c.getConversationId().matches("[12]") : c.getConversationId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Wraps checked exceptions from the service so it can be called inside lambdas.
	 */
	private static <T> T call(Callable<T> call) {
		try {
			return call.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Opens the accounts screen from home and returns its group headers, then goes back. */
	private static List<String> accountGroups(AuthorizedActivity a) {
		a.findViewById(R.id.information_fragment_button).performClick();
		idle();
		assertShown(a, InformationFragment.class);
		ExpandableListView list = a.getCurrentFragment().getView().findViewById(R.id.information_fragment_expendable_list);
		List<String> groups = new ArrayList<>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			StringBuilder s = new StringBuilder();
			// Group views are inflated collapsed with no convertView, and their visible texts are
			// joined as with list rows.
			texts(list.getExpandableListAdapter().getGroupView(i, false, null, list), s);
			groups.add(s.toString().trim());
		}
		a.onBackPressed();
		idle();
		return groups;
	}

	private static String en(AuthorizedActivity a, int id) {
		// A copy of the current configuration set to English reads the English string whatever the
		// app's language is.
		Configuration config = new Configuration(a.getResources().getConfiguration());
		config.setLocale(Locale.ENGLISH);
		return a.createConfigurationContext(config).getString(id);
	}
}
