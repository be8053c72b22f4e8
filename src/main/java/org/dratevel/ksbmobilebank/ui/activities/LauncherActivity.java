/*
 * Waits for the startup load and then routes to the next screen. The receiver is registered before
 * RequestInvoker's onStartup is called, so a completion broadcast sent from that call is not
 * missed; the receiver then reads the stored rules flag and replaces the launcher.
 */
package org.dratevel.ksbmobilebank.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import org.dratevel.ksbmobilebank.consts.Constants;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.mbs.api.RequestInvoker;

/**
 * Launcher. Starts the startup loading and, once it completes, opens the rules until they have
 * been accepted, else the login screen.
 */
public class LauncherActivity extends Activity {

	private final BroadcastReceiver startupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistered at once, so a repeated completion broadcast starts no second screen.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			boolean rulesAccepted = Settings.getBooleanProperty(Constants.RULES_ACCEPTED_KEY);
			startActivity(new Intent(context, rulesAccepted ? UnauthorizedActivity.class : RulesActivity.class));
			// Finishing drops the launcher from the back stack, so back from the next screen does
			// not return here.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(startupReceiver,
				new IntentFilter(RequestInvoker.ACTION_STARTUP_COMPLETED));
		RequestInvoker.getInstance().onStartup();
	}
}
