/*
 * Receives a broadcast and, whatever its intent, asks the App singleton to send its session
 * timeout intent.
 */
package org.dratevel.ksbmobilebank.ui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dratevel.ksbmobilebank.App;

public class SessionBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        App.getInstance().sendSessionTimeoutIntent();

    }
}
