/*
 * Tests the screens a new user meets from the launcher: accepting the rules, switching language,
 * the about page and the call menu, login checks and the server's refusal, changing an expired
 * password with an SMS code, and ad banners on a tall screen. Two more tests call the transport
 * directly, to check how errors map to MobileBankException and in what order request properties
 * are written to JSON. Each test starts with a fresh server and reset singletons from AppTestBase.
 * The helpers menu, touch, opened and clickAndSettle choose options-menu items, send gestures,
 * read started intents and wait for one background task.
 */
package org.dratevel.ksbmobilebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.mbs.transport.MobileBankTransport;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AboutAppActivity;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.RulesActivity;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.dratevel.ksbmobilebank.ui.dialogs.LanguageChooseDialog;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.exception.MobileBankException;
import org.dratevel.mbs.api.request.UpdatedBasicAuthorizedUserRequest;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The jobs before login, from the launcher as a new user meets them, and the transport rules they
 * rest on.
 */
public class BeforeLoginTest extends AppTestBase {

	@Test // job 1
	public void rulesOnFirstStart() throws Exception {
		// With the rules not yet accepted, the launcher forwards to the rules screen.
		RulesActivity rules = follow(launch(), RulesActivity.class);
		assertTrue(text(rules, R.id.rules_textview_data).startsWith("მობილური ბანკის წესები"));
		// The rules text first shows in the default language; the English button switches it in
		// place, without starting a new activity.
		rules.findViewById(R.id.choose_language_button_en).performClick();
		assertTrue(text(rules, R.id.rules_textview_data).startsWith("Mobile banking rules"));
		assertEquals("Accept", text(rules, R.id.btn_rules_accept));
		// Declining finishes the screen and leaves the rules unaccepted, so the next launch shows
		// them again.
		rules.findViewById(R.id.btn_rules_decline).performClick();
		assertTrue(rules.isFinishing());
		rules = follow(launch(), RulesActivity.class);
		// Accepting finishes the rules screen and opens login; from then on a fresh launch goes
		// straight to login.
		rules.findViewById(R.id.btn_rules_accept).performClick();
		assertTrue(rules.isFinishing());
		follow(rules, UnauthorizedActivity.class);
		follow(launch(), UnauthorizedActivity.class);
	}

	@Test // job 2
	public void aboutRulesAndCallBeforeLogin() throws Exception {
		UnauthorizedActivity login = openLoginScreen();
		menu(login, R.id.menu_item_about_us);
		WebView about = follow(login, AboutAppActivity.class).findViewById(R.id.about_webview);
		// The default language picks the page with the _ka suffix; opening the asset shows the
		// loaded file exists.
		assertEquals("file:///android_asset/rules/about_page_ka.html", shadowOf(about).getLastLoadedUrl());
		login.getAssets().open("rules/about_page_ka.html").close();
		menu(login, R.id.menu_item_terms_and_conditions);
		RulesActivity rules = follow(login, RulesActivity.class);
		// Opened from the menu, the rules are read-only: the accept and decline buttons are
		// hidden.
		assertEquals(View.GONE, rules.findViewById(R.id.rules_buttons_linear).getVisibility());
		assertTrue(text(rules, R.id.rules_textview_data).startsWith("მობილური ბანკის წესები"));
		menu(login, R.id.contact_info);
		// Without CALL_PHONE the menu item only asks for the permission; once granted, the same
		// item starts an ACTION_CALL intent.
		assertEquals(Manifest.permission.CALL_PHONE,
				shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		menu(login, R.id.contact_info);
		Intent call = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+995320000000", call.getDataString());
		// with the developer option to always finish activities, the about page's back button closes it
		android.provider.Settings.System.putInt(login.getContentResolver(),
				android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
		menu(login, R.id.menu_item_about_us);
		AboutAppActivity page = follow(login, AboutAppActivity.class);
		page.getActionBar().getCustomView().findViewById(R.id.custom_action_bar_back).performClick();
		assertTrue(page.isFinishing());
		// Back on a login screen rebuilt by turning the phone closes it
		ActivityController<UnauthorizedActivity> turned = start(launch(), UnauthorizedActivity.class);
		turned.recreate();
		turned.get().onBackPressed();
		assertTrue(turned.get().isFinishing());
	}

	@Test // job 3
	public void switchLanguage() throws Exception {
		UnauthorizedActivity login = openLoginScreen();
		assertEquals("შესვლა", text(login, R.id.login_btn));
		// Changing language finishes the login screen and opens a new one, switching between the
		// two languages each time.
		menu(login, R.id.menu_item_change_language);
		assertTrue(login.isFinishing());
		login = follow(login, UnauthorizedActivity.class);
		assertEquals("Log in", text(login, R.id.login_btn));
		// The empty-name check now answers in English.
		typeLogin(login, "", "");
		assertEquals("Please enter your user name", text(login, R.id.tv_error_message));
		menu(login, R.id.menu_item_change_language);
		login = follow(login, UnauthorizedActivity.class);
		assertEquals("შესვლა", text(login, R.id.login_btn));
		// The dialog is built directly here instead of from the menu; choosing English still
		// restarts the login screen.
		LanguageChooseDialog choose = new LanguageChooseDialog(login);
		choose.show();
		choose.findViewById(R.id.choose_language_button_en).performClick();
		assertEquals("Log in", text(follow(login, UnauthorizedActivity.class), R.id.login_btn));
	}

	@Test // job 4
	public void logInLoadsClientData() throws Exception {
		UnauthorizedActivity login = openLoginScreen();
		// Empty fields are rejected before any request, first the user name and then the password,
		// each with its own message.
		typeLogin(login, "", "demo123");
		assertEquals("შეიყვანეთ მომხმარებლის სახელი", text(login, R.id.tv_error_message));
		typeLogin(login, "demo", "");
		assertEquals("შეიყვანეთ პაროლი", text(login, R.id.tv_error_message));
		// A wrong password reaches the server, and the message shown is the server's own text.
		typeLogin(login, "demo", "demo124");
		UnauthorizedActivity screen = login;
		waitFor("the server's refusal",
				() -> text(screen, R.id.tv_error_message).equals("Wrong user name or password."));
		// The two banners load, but on the default screen size the banner area stays hidden.
		waitFor("the banners", () -> RuntimeDataCache.getInstance().getBanners().size() == 2);
		assertEquals(View.GONE, login.findViewById(R.id.adv_flipper).getVisibility());
		typeLogin(login, "demo", "demo123");
		AuthorizedActivity home = follow(login, AuthorizedActivity.class);
		// The login screen finishes, so Back from the home screen does not return to it.
		assertTrue(login.isFinishing());
		assertEquals("Magenta Mobile", text(home, R.id.operations_additional_shortcut));

		// a reload with the bank stopped: the first failure is sent, once; the round's other tasks are cancelled
		List<Intent> sent = new ArrayList<>();
		LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add(intent);
			}
		}, new IntentFilter(RequestInvoker.ACTION_DATA_LOAD_STATUS));
		// Tasks now run as soon as they are submitted, so every task of the reload has failed
		// before the idle below delivers the broadcasts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server.stop();
		RequestInvoker.getInstance().loadClientData();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one status broadcast arrives, and it reports failure.
		assertEquals(1, sent.size());
		assertFalse(sent.get(0).getBooleanExtra(RequestInvoker.DATA_SUCCESSFULLY_LOADED, true));
	}

	@Test // job 5
	public void changeExpiredPassword() throws Exception {
		UnauthorizedActivity login = openLoginScreen();
		typeLogin(login, "expired", "expired1");
		// The password-change form replaces the login form in the same activity once the server
		// reports the password has expired.
		waitFor("the password change screen", () -> login.findViewById(R.id.et_new_password) != null);
		((TextView) login.findViewById(R.id.et_new_password)).setText("fresh2024");
		((TextView) login.findViewById(R.id.et_new_password_repeat)).setText("fresh2024");
		// The server keys SMS codes by session, so the session is read before the code is
		// requested.
		String session = App.getInstance().getClient().getSessionId();
		login.findViewById(R.id.change_password_get_sms_code_btn).performClick();
		waitFor("the SMS code", () -> server.lastSmsCode(session) != null);
		String code = server.lastSmsCode(session);
		TextView iCode = login.findViewById(R.id.et_change_password_iCode);
		// The code entered is 111111, or 222222 if 111111 happens to be the real one, so it is
		// always wrong.
		iCode.setText(code.equals("111111") ? "222222" : "111111");
		// clickAndSettle waits for the confirm task to finish, so the checks below see its outcome
		// and not a task still running.
		clickAndSettle(login.findViewById(R.id.btn_confirm_password_change));
		// A wrong code neither issues a new code nor closes the form.
		assertEquals(code, server.lastSmsCode(session));
		assertTrue(login.findViewById(R.id.et_new_password).isShown());
		iCode.setText(code);
		login.findViewById(R.id.btn_confirm_password_change).performClick();
		// With the right code the form goes away, and the new password logs in.
		waitFor("the login form", () -> login.findViewById(R.id.et_new_password) == null);
		typeLogin(login, "expired", "fresh2024");
		follow(login, AuthorizedActivity.class);
	}

	@Test // job 31
	@Config(qualifiers = "w400dp-h1000dp")
	public void adBannersOnTallScreens() throws Exception {
		// The flag is set here instead of calling openLoginScreen, so that the controller from
		// start is kept for the pause and resume below.
		Settings.setBooleanProperty("RULES_ACCEPTED_KEY", true);
		ActivityController<UnauthorizedActivity> screen = start(launch(), UnauthorizedActivity.class);
		UnauthorizedActivity login = screen.get();
		View ad = login.findViewById(R.id.adv_flipper);
		ViewFlipper flipper = login.findViewById(R.id.viewflipper);
		waitFor("the banners", () -> ad.getVisibility() == View.VISIBLE && flipper.getChildCount() == 2);
		BitmapDrawable first = (BitmapDrawable) ((ImageView) flipper.getChildAt(0)).getDrawable();
		// Checks one pixel of the first banner's bitmap, showing the image was downloaded and
		// decoded.
		assertEquals(0xFFE65100, first.getBitmap().getPixel(5, 5));
		// A single DOWN then UP at x=100 with no move counts as a tap and opens the current
		// banner's link.
		touch(ad, 100, 100);
		assertEquals("https://example.com/offers/deposit", opened(login));
		// DOWN at 350, MOVE at 250, UP at 50: a leftward swipe of 300 px to the second banner,
		// which the next tap opens.
		touch(ad, 350, 250, 50);
		touch(ad, 100, 100);
		assertEquals("https://example.com/offers/cards", opened(login));
		// the bank lists no banners any more, as a reload leaves it: a swipe changes nothing
		RuntimeDataCache.getInstance().setBanners(new ArrayList<>());
		screen.pause().resume();
		touch(ad, 350, 250, 50);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test // rules: a server error or a failed connection becomes a MobileBankException
	public void transportMapsErrors() throws Exception {
		try {
			// A wrong password raises MobileBankException carrying the server's status code and
			// message.
			MobileBankService.getInstance().login("demo", "wrong");
			fail();
		} catch (MobileBankException e) {
			assertEquals(401, e.getMobileBankError().getStatusCode());
			assertEquals("Wrong user name or password.", e.getMobileBankError().getMessage());
		}
		// With the server stopped no error body exists; the exception carries no MobileBankError,
		// and its cause is the IOException.
		server.stop();
		try {
			MobileBankService.getInstance().getExchangeRates();
			fail();
		} catch (MobileBankException e) {
			assertNull(e.getMobileBankError());
			assertTrue(e.getCause() instanceof IOException);
		}
	}

	@Test // rules: @PropertyOrder puts its names first, skips those with no field, then the rest
	public void transportOrdersProperties() throws Exception {
		// The bank server is stopped and a recorder is bound to the same loopback port, so the
		// transport's requests land here with their path and body.
		server.stop();
		List<String> bodies = new ArrayList<>();
		HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8380), 0);
		recorder.createContext("/", x -> {
			bodies.add(x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Each reply is 200 with no body, since a length of -1 means no response body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		recorder.start();
		try {
			MobileBankService.getInstance().domesticTransfer(1001, "GE12NW0000000000200100", 5, "rent", "123456", "s1");
			UpdatedBasicAuthorizedUserRequest r = new UpdatedBasicAuthorizedUserRequest();
			r.setIsNewVersion(true);
			r.setSessionId("s1");
			new MobileBankTransport().execute("getClientInfo", r, Void.class);
		} finally {
			recorder.stop(0);
		}
		// The amount passed as 5 is written as 5.0, and the fields follow the request's declared
		// order.
		assertEquals("/domesticTransfer {\"srcAccountId\":1001,\"dstIban\":\"GE12NW0000000000200100\",\"amount\":5.0,"
				+ "\"description\":\"rent\",\"iCode\":\"123456\",\"sessionId\":\"s1\"}", bodies.get(0));
		// sessionId comes before isNewVersion, following the ordering rule this test checks.
		assertEquals("/getClientInfo {\"sessionId\":\"s1\",\"isNewVersion\":true}", bodies.get(1));
	}

	private static void menu(Activity activity, int item) {
		// Performs the options-menu item as if chosen; the assert fails if the window did not
		// handle the id.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0));
	}

	/**
	 * Each x becomes one event at y=40, 20 ms apart: DOWN first, UP last, MOVE in between; a
	 * single x sends only DOWN. The main looper is then idled to run any work the gesture posted.
	 */
	private static void touch(View view, float... xs) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, xs[i], 40, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String opened(Activity activity) {
		Intent view = shadowOf(activity).getNextStartedActivity();
		// If nothing was started, the assert fails here, comparing ACTION_VIEW with null, before
		// the null intent is used.
		assertEquals(Intent.ACTION_VIEW, view == null ? null : view.getAction());
		return view.getDataString();
	}

	/**
	 * Waits until the pool is idle and records its completed-task count, then clicks and waits for
	 * the count to rise, so the task that finishes is one started after the click. The final idle
	 * delivers its result on the main thread.
	 */
	private static void clickAndSettle(View button) {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("other tasks", () -> pool.getActiveCount() == 0);
		long done = pool.getCompletedTaskCount();
		button.performClick();
		waitFor("the task", () -> pool.getCompletedTaskCount() > done);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
