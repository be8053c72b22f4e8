package org.dratevel.ksbmobilebank;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;

import org.dratevel.bankstub.BankServer;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app under Robolectric against the stand-in bank server on loopback, started afresh for
 * every test, with helpers that act as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	protected BankServer server;
	private FileLock port;

	@Before
	public void startServer() throws Exception {
		// another build on this machine may test against the same port: they take turns
		port = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "bankstub-8380.lock"),
				StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
		// the app's singletons outlive a test's Application: start each test from scratch
		reset(RequestInvoker.class, "instance");
		reset(RuntimeDataCache.class, "instance");
		reset(LocalBroadcastManager.class, "mInstance");
		server = BankServer.start(8380);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		port.channel().close();
	}

	private static void reset(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds; background tasks run on real threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the given one asked for, as the system would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return start(from, expected).get();
	}

	/** As follow, with the controller that takes the activity through the rest of its life. */
	protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> expected) {
		Intent[] next = new Intent[1];
		waitFor(expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (next[0].getComponent() == null || !next[0].getComponent().getClassName().equals(expected.getName())) {
			fail("opened " + next[0] + " instead of " + expected.getName());
		}
		return Robolectric.buildActivity(expected, next[0]).setup();
	}

	/** Opens the app as a tap on its icon would: the manifest's launcher activity. */
	@SuppressWarnings("unchecked")
	protected static Activity launch() throws ClassNotFoundException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** The screen after the launcher with the rules already accepted: the login screen. */
	protected static UnauthorizedActivity openLoginScreen() throws ClassNotFoundException {
		Settings.setBooleanProperty("RULES_ACCEPTED_KEY", true);
		return follow(launch(), UnauthorizedActivity.class);
	}

	/** Types the user name and password into the login tab and taps the login button. */
	protected static void typeLogin(Activity login, String user, String password) {
		((TextView) login.findViewById(R.id.et_username)).setText(user);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	/** Logs in as the seeded client and returns the logged-in screen with its data loaded. */
	protected static AuthorizedActivity logIn() throws ClassNotFoundException {
		UnauthorizedActivity login = openLoginScreen();
		typeLogin(login, "demo", "demo123");
		return follow(login, AuthorizedActivity.class);
	}

	/** The logged-in client's session, for reading what the server now holds. */
	protected static String session() {
		return App.getInstance().getClient().getSessionId();
	}

	/** A sub-account's balance as the server holds it. */
	protected static double balance(String session, long accountId) throws Exception {
		for (ClientAccount top : MobileBankService.getInstance().getClientAccounts(session)) {
			for (ClientAccount sub : top.getSubAccounts()) {
				if (sub.getAccountId() == accountId) {
					return sub.getBalance();
				}
			}
		}
		throw new AssertionError("no account " + accountId);
	}

	protected static String text(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		return ((TextView) v).getText().toString();
	}

	/** Draws the activity's window into target/screens/name.png and returns the file. */
	protected static File saveScreen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
