package org.dratevel.ksbmobilebank;

import android.app.Activity;

import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.RulesActivity;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.junit.Test;

/**
 * The README's start (not part of `mvn test`): opens the app from its launcher icon against the
 * stand-in bank server, accepts the rules, logs in and saves a PNG of each screen it reaches.
 */
public class LaunchApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		RulesActivity rules = follow(launch(), RulesActivity.class);
		show(rules, "1-rules");
		rules.findViewById(R.id.btn_rules_accept).performClick();
		UnauthorizedActivity login = follow(rules, UnauthorizedActivity.class);
		show(login, "2-login");
		typeLogin(login, "demo", "demo123");
		show(follow(login, AuthorizedActivity.class), "3-home");
	}

	private static void show(Activity screen, String name) throws Exception {
		System.out.println("Screen " + name + ": " + saveScreen(screen, name));
	}
}
