package org.dratevel.ksbmobilebank.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS (declared in the manifest) and hands the one-time code, the digits of the
 * message, to the screen that currently waits for it.
 */
public class SMSListener extends BroadcastReceiver {

    /**
     * Static because the manifest creates a new receiver for every SMS.
     */
    private static KSBSmsHandler handler;

    public interface KSBSmsHandler {
        void smsPassReceived(String code);
    }

    public void setSMSListener(KSBSmsHandler smsHandler) {
        handler = smsHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        String code = body.toString().replaceAll("\\D", "");
        if (handler != null && code.length() > 0) {
            handler.smsPassReceived(code);
        }
    }
}
