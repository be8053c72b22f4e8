/*
 * Shows a form for choosing a new password, opened with a session id and the current password in
 * its arguments. Confirm sends a request only when the two new-password fields hold the same
 * non-empty text. A background task then passes the session id, old password, new password and the
 * code in the SMS field to the bank service. The code can be typed in, or filled in by the SMS
 * listener after the get-SMS button asks for one. On success the fragment pops itself off its host
 * activity.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.UnauthorizedActivity;
import org.dratevel.ksbmobilebank.utils.SMSListener;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.exception.MobileBankException;

public class ChangePasswordFragment extends CustomFragment implements SMSListener.KSBSmsHandler {

    private EditText newPass, newPassRepeat, iCode;
    private Button confirm, getSms;
    private String sessionId;
    private String oldPass;
    private SMSListener smsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity.showProgress(false);
        logger.d("Change password fragment Open");
        View layout = inflater.inflate(R.layout.fragment_change_password, container, false);
        Bundle bundle = getArguments();
        logger.d("bundle presents");
        // getArguments() must return a bundle here; the session id and old password kept now are
        // sent unchanged with every change request.
        sessionId = bundle.getString("sessionId");
        oldPass = bundle.getString("password");
        confirm = (Button) layout.findViewById(R.id.btn_confirm_password_change);
        getSms = (Button) layout.findViewById(R.id.change_password_get_sms_code_btn);
        newPass = (EditText) layout.findViewById(R.id.et_new_password);
        newPassRepeat = (EditText) layout.findViewById(R.id.et_new_password_repeat);
        iCode = (EditText) layout.findViewById(R.id.et_change_password_iCode);
        addListeners();

        // Registers this fragment as the SMS handler, so a received code reaches the code field
        // through smsPassReceived.
        smsListener = new SMSListener();
        smsListener.setSMSListener(ChangePasswordFragment.this);

        return layout;
    }

    private void addListeners() {

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String newPassword = newPass.getText().toString();
                final String repeat = newPassRepeat.getText().toString();
                logger.d("new password entered");
                // An empty or mismatched entry falls through with no request and no message; for
                // example "abc" and "abd" send nothing.
                if (newPassword.length() > 0 && newPassword.equals(repeat)) {
                    sendPasswordChangeRequest(newPassword);
                }
            }
        });

        getSms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // send sms request
                RequestInvoker.getInstance().getSmsCode();
            }
        });
    }

    private void sendPasswordChangeRequest(final String newPassword) {

        final MobileBankTask<Void> task = new MobileBankTask<Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                IBankService mbs = MobileBankService.getInstance();
                try {

                    // A MobileBankException is stored in the task's exception field instead of
                    // thrown, so onPostExecute on the UI thread can choose the outcome.
                    mbs.changePassword(sessionId, oldPass, newPassword, iCode.getText().toString());
                } catch (MobileBankException e) {

                    exception = e;
                    logger.e(e);
                }
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // A null exception means changePassword returned normally; the host must be an
                // UnauthorizedActivity or the cast fails.
                if (exception == null) {

                    logger.d("successful password change");
                    ((UnauthorizedActivity) getActivity()).popFragment();
                } else {

                    logger.d("unsuccessful password change");
                    // Clears the stored exception; the fragment stays open, and each confirm click
                    // builds a new task.
                    exception = null;
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getStackName() {

        // Returns the same stack name string that ChartsFragment returns.
        return "EXCHANGE_RATES_STACK_NAME";
    }

    @Override
    public void smsPassReceived(String pass) {

        // Replaces anything the user typed in the code field with the received code.
        iCode.setText(pass);
    }
}
