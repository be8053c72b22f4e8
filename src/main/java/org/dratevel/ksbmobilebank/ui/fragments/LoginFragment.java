/*
 * Shows the login form, checks that both fields are filled and runs the login request on a
 * background thread pool. On success it records the session and asks RequestInvoker to load client
 * data. It then waits for an "ACTION_DATA_LOAD_STATUS" local broadcast, whose receiver is
 * registered in onResume and unregistered in onPause; the receiver closes the dialog and either
 * opens AuthorizedActivity or shows a default error. An expired password instead pushes
 * ChangePasswordFragment with the session id and the typed password. The progress field is shared
 * by the login task, the receiver and onResume, and the remembered user name lives in Settings.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.TabActivity;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.LoginInfo;
import org.dratevel.mbs.api.exception.MobileBankException;

public class LoginFragment extends FragmentWithBanners implements View.OnClickListener {

    private EditText userNameEditText;
    private EditText passwordEditText;
    private CheckBox saveUserCheckBox;
    private TextView errorText;
    private ImageView loginPasswordImage;
    private ImageView loginProfileImage;
    private View rootView;

    /**
     * Holds whichever progress dialog is current: the "logging in" one from the login task, then
     * the "loading data" one shown after a successful login.
     */
    private ProgressDialog progress;
    /**
     * Measured height of the profile icon in pixels; it stays 0 until a layout pass gives the view
     * a size.
     */
    private int profileImageHeight = 0;

    /**
     * Handles the result of the client data load started after login; it only receives while
     * registered between onResume and onPause.
     */
    private BroadcastReceiver dataLoadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null dialog means no login task has started in this fragment, so the broadcast is
            // ignored.
            if (progress == null) {
                return;
            }
            progress.dismiss();
            // A missing extra counts as failure, so the default error message is shown.
            boolean dataSuccessFullLoad = intent.getBooleanExtra("DATA_HAS_LOADED", false);
            if (dataSuccessFullLoad) {
                // Finishes the hosting activity before opening the authorized area, so Back does
                // not return to the login form.
                activity.finish();
                startActivity(new Intent(getActivity(), AuthorizedActivity.class));
            } else {
                errorText.setText(getResources().getString(R.string.login_error_default_message));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are kept in fields because onActivityCreated, the receiver and the click handlers
        // use them later.
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        loginProfileImage = (ImageView) rootView.findViewById(R.id.login_fragment_profile_imageview);
        errorText = (TextView) rootView.findViewById(R.id.tv_error_message);
        loginPasswordImage = (ImageView) rootView.findViewById(R.id.login_fragment_password_imageview);
        userNameEditText = (EditText) rootView.findViewById(R.id.et_username);
        passwordEditText = (EditText) rootView.findViewById(R.id.et_password);
        saveUserCheckBox = (CheckBox) rootView.findViewById(R.id.chb_save_name);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addLoginButtonListener(rootView.findViewById(R.id.login_btn));
        // The icon height is unknown until layout, so a global layout listener waits for it.
        loginProfileImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        profileImageHeight = loginProfileImage.getHeight(); //height is ready
                        // Layout callbacks can fire before the view has a size; with height 0 the
                        // listener stays attached and tries again on the next pass.
                        if (profileImageHeight > 0) {
                            Log.d("image height", "" + profileImageHeight);
                            // Both icons become squares with a side equal to the profile icon's
                            // height, e.g. a 48 px tall icon becomes 48x48, each with the same
                            // right margin.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(profileImageHeight, profileImageHeight);
                            params.setMargins(0, 0,
                                    getResources().getDimensionPixelSize(R.dimen.login_fragment_vertical_line_margin), 0);
                            loginProfileImage.setLayoutParams(params);
                            loginPasswordImage.setLayoutParams(params);

                            // Removed once sizing is done, because setLayoutParams requests
                            // another layout that would otherwise call this listener again.
                            Utils.removeGlobalLayoutListener(getView(), this);
                        }
                    }
                });
        // Tapping anywhere in the "save user name" area toggles the checkbox through onClick
        // below.
        rootView.findViewById(R.id.save_username_area).setOnClickListener(this);
        // With no stored name the checkbox starts unchecked; otherwise it keeps the state set in
        // the layout.
        if (Settings.getUserName().equals("")) {
            saveUserCheckBox.setChecked(false);
        }
        // Unchecking erases the stored name at once; checking stores nothing until the next login
        // click.
        saveUserCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    Settings.saveUserName("");
                }
            }
        });

    }

    private void addLoginButtonListener(View loginButton) {
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Settings.setBooleanProperty("shouldRestart", false);
                // The name is saved before validation, so it is stored even if the fields are
                // incomplete or the login is rejected.
                if (saveUserCheckBox.isChecked()) {
                    Settings.saveUserName(userNameEditText.getText().toString());
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userNameEditText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                // The user name is checked before the password, so only one message shows at a
                // time.
                if (userNameEditText.getText().length() == 0) {
                    errorText.setText(getString(R.string.enter_user));
                } else if (passwordEditText.getText().length() == 0) {
                    errorText.setText(getString(R.string.enter_password));
                } else {
                    // Without a network the attempt stops here with a dialog, and no task runs.
                    if (!Utils.isNetworkAvailable(activity)) {
                        UiUtils.showOkDialog(activity, getString(R.string.network_not_available));
                        return;
                    }

                    MobileBankTask<LoginInfo> loginTask = new MobileBankTask<LoginInfo>() {
                        @Override
                        protected void onPreExecute() {
                            progress = ProgressDialog.show(activity, "", getString(R.string.logging_in), true);
                        }

                        @Override
                        protected LoginInfo doInBackground(Void... params) {
                            IBankService mbs = MobileBankService.getInstance();
                            LoginInfo info = null;

                            // A MobileBankException is kept in exception and leaves info null;
                            // onPostExecute checks exception first, before touching loginInfo.
                            try {
                                info = mbs.login(userNameEditText.getText().toString(),
                                        passwordEditText.getText().toString());
                            } catch (MobileBankException e) {
                                exception = e;
                                logger.e(e);
                            }
                            return info;
                        }

                        @Override
                        protected void onPostExecute(LoginInfo loginInfo) {
                            progress.dismiss();
                            if (exception != null) {
                                logger.d("ksbexception " + exception.getMessage());
                                // The server's MobileBankError message is preferred; without one
                                // the generic login error is shown.
                                if (exception.getMobileBankError() != null) {
                                    errorText.setText(exception.getMobileBankError().getMessage());
                                } else {
                                    errorText.setText(getResources().getString(R.string.login_error_default_message));
                                }
                            } else if (loginInfo.isPasswordExpired()) {
                                logger.d("Login: password is expired");
                                // The session is registered even though the password is expired,
                                // and the new fragment gets the session id and current password as
                                // arguments.
                                CustomFragment fragment = new ChangePasswordFragment();
                                app.onLogin(loginInfo.getSessionId());
                                Bundle bundle = new Bundle();
                                bundle.putString("sessionId", loginInfo.getSessionId());
                                bundle.putString("password", passwordEditText.getText().toString());
                                fragment.setArguments(bundle);
                                ((TabActivity) getActivity()).addFragment(fragment);
                            } else {
                                // Records the session, clears the error and resets the timeout
                                // flag, then replaces the login dialog with a loading dialog that
                                // stays until dataLoadStatusReceiver gets the load result.
                                app.onLogin(loginInfo.getSessionId());
                                errorText.setText("");
                                app.setHasSessionTimedOut(false);
                                progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading_data), true);
                                RequestInvoker.getInstance().loadClientData();
                            }
                        }
                    };
                    // THREAD_POOL_EXECUTOR lets the login run in parallel with other AsyncTasks
                    // instead of queuing on the default serial executor.
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the data finished loading while the receiver was unregistered, its broadcast was
        // missed, so a dialog that is still showing is closed here.
        if (RequestInvoker.getInstance().isDataLoaded() && progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        // Refills the user name from Settings on each resume, overwriting whatever was typed.
        userNameEditText.setText(Settings.getUserName());
        activity.registerLocalBroadcastReceiver("ACTION_DATA_LOAD_STATUS", dataLoadStatusReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only runs while the fragment is
        // resumed.
        activity.unregisterLocalBroadcastReceiver(dataLoadStatusReceiver);
    }

    @Override
    public String getStackName() {
        return "EXCHANGE_RATES_STACK_NAME";
    }

    @Override
    public void onClick(View v) {
        // Only the save-name area is routed here; flipping the checkbox also fires its change
        // listener.
        if (v.getId() == R.id.save_username_area) {
            saveUserCheckBox.setChecked(!saveUserCheckBox.isChecked());
        }
    }
}
