/*
 * Builds the settings screen, which edits three preferences: the default account, whether
 * zero-balance accounts are shown, and the interface language. Picking an account starts
 * SetDefaultAccountNumTask on a thread pool. That task posts the choice to MobileBankService and,
 * on success, updates the cached client info. The zero-balance toggle and both language buttons
 * share onClick and write straight to Settings. The language on entry is kept in oldLanguage, and
 * onPause compares against it to decide whether client data is reloaded.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.TransferSpinnerAdapter;
import org.dratevel.ksbmobilebank.utils.Language;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.exception.MobileBankException;

public class SettingsFragment extends CustomFragment implements View.OnClickListener {

    private Spinner accountSpinner;
    private TransferSpinnerAdapter sourceSpinnerAdapter;
    private TextView showZeroBalanceAccounts;
    private TextView defaultAccountLabel;
    private TextView languageTextView;

    private String accountId;

    /**
     * The spinner reports a selection once when its adapter first settles, before the user touches
     * it. This flag swallows that first callback so that opening the screen does not post the
     * default account; every later selection starts the task.
     */
    private boolean ignoreFirst = true;

    private Language language;
    private Language oldLanguage;
    private Button btnLangEn;
    private Button btnLangKa;

    {
        this.positionInDrawer = 6;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final View myView = inflater.inflate(R.layout.fragment_settings, container, false);

        accountSpinner = (Spinner) myView.findViewById(R.id.settings_accounts_spinner);
        sourceSpinnerAdapter = new TransferSpinnerAdapter(getActivity(), "canTransferAnywhere");
        showZeroBalanceAccounts = (TextView) myView.findViewById(R.id.settings_show_zero_balance_accounts);
        defaultAccountLabel = (TextView) myView.findViewById(R.id.default_account_label);
        languageTextView = (TextView) myView.findViewById(R.id.settings_language);

        sourceSpinnerAdapter.setHolderSpinner(accountSpinner);
        accountSpinner.setAdapter(sourceSpinnerAdapter);

        // The TextView's selected state doubles as the checkbox value, so it is set from Settings
        // before setUpCheckBox draws the matching icon.
        showZeroBalanceAccounts.setSelected(Settings.showZeroBalanceAccounts());

        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!ignoreFirst) {
                    new SetDefaultAccountNumTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // Re-enabled in the task's onPostExecute, whether the request succeeded or
                    // failed.
                    accountSpinner.setClickable(false);
                }
                ignoreFirst = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setUpCheckBox();
        addSwitchListener();

        language = Settings.getLanguage();
        // Snapshot of the language on entry; onPause compares against it, so switching EN to KA
        // and back to EN within one visit counts as no change.
        oldLanguage = language;

        btnLangEn = (Button) myView.findViewById(R.id.choose_language_button_en);
        btnLangKa = (Button) myView.findViewById(R.id.choose_language_button_ka);

        btnLangKa.setOnClickListener(this);
        btnLangEn.setOnClickListener(this);

        setLanguage();

        return myView;
    }

    public void selectLanguage(Language language) {
        this.language = language;
        Settings.setLanguage(language);

        setLanguage();
        app.updateLocale();

        // These three labels were inflated under the old locale, so they are re-read only after
        // updateLocale, when getString returns text in the new language.
        languageTextView.setText(getString(R.string.choose_language));
        showZeroBalanceAccounts.setText(getString(R.string.show_zero_balance_account));
        defaultAccountLabel.setText(getString(R.string.default_account));

        // The drawer's entries are rebuilt for the same reason when the host is an
        // AuthorizedActivity; any other host is left alone.
        if (activity instanceof AuthorizedActivity) {
            ((AuthorizedActivity) activity).setUpDrawerList();
        }
    }

    /**
     * The active language's button is disabled and drawn with the selector background, while the
     * other is enabled and gray, so only the other language can be picked. Any value other than EN
     * takes the KA branch.
     */
    private void setLanguage() {
        if (language == Language.EN) {
            btnLangEn.setEnabled(false);
            btnLangKa.setEnabled(true);

            btnLangEn.setBackgroundResource(R.drawable.round_button_selector);
            btnLangKa.setBackgroundResource(R.drawable.round_shape_gray);

        } else {
            btnLangEn.setEnabled(true);
            btnLangKa.setEnabled(false);
            btnLangKa.setBackgroundResource(R.drawable.round_button_selector);
            btnLangEn.setBackgroundResource(R.drawable.round_shape_gray);
        }
    }

    @Override
    public void onPause() {
        App.getInstance().updateLocale();

        boolean languageChanged = false;

        // A change is judged only against the language on entry. When it differs, the loading
        // indicator is shown on an AuthorizedActivity host and RequestInvoker is asked to reload
        // client data.
        if (oldLanguage != language) {
            languageChanged = true;
        }

        if (languageChanged) {
            if (getActivity() instanceof AuthorizedActivity)
                ((AuthorizedActivity) getActivity()).startShowingLoading();

            RequestInvoker.getInstance().loadClientData();
        }

        super.onPause();
    }

    private void addSwitchListener() {
        showZeroBalanceAccounts.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the two language buttons and the zero-balance label register this listener, so any
        // other view is treated as the zero-balance toggle.
        if (v == btnLangEn) {
            selectLanguage(Language.EN);
        } else if (v == btnLangKa) {
            selectLanguage(Language.KA);
        } else {
        // The selected state is flipped first, because both the icon and the saved preference read
        // it back afterwards.
        showZeroBalanceAccounts.setSelected(!showZeroBalanceAccounts.isSelected());
        setUpCheckBox();

        Settings.setZeroBalanceAccountsVisibility(showZeroBalanceAccounts.isSelected());
        app.setInformationChanged(true);
        }
    }

    /**
     * Draws the checked or unchecked icon at the label's right edge (the third argument),
     * following isSelected().
     */
    private void setUpCheckBox() {
        if (showZeroBalanceAccounts.isSelected()) {
            showZeroBalanceAccounts.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    UiUtils.getDrawable(R.drawable.ic_checkbox_on, activity),
                    null);
        } else {
            showZeroBalanceAccounts.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    UiUtils.getDrawable(R.drawable.ic_checkbox_off, activity),
                    null);
        }
    }

    public class SetDefaultAccountNumTask extends MobileBankTask<Void> {

        Exception e;

        public SetDefaultAccountNumTask() {
            super(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // The account is read from the spinner position at the moment the task runs and
                // kept in the fragment's accountId. On success, onPostExecute stores that value as
                // the new default.
                accountId = sourceSpinnerAdapter.getAccountNumber(accountSpinner.getSelectedItemPosition());
                MobileBankService.getInstance().setDefaultAccountNum(App.getInstance().getClient()
                        .getSessionId(), accountId);

            } catch (MobileBankException e) {
                this.e = e;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            accountSpinner.setClickable(true);

            // The strings come from the app, since the screen may be gone by now.
            if (e == null) {
                App.getInstance().getClientInfo().setDefaultAccountNum(accountId);
                UiUtils.showToast(App.getInstance().getString(R.string.default_account_changed));
            } else {
                UiUtils.showToast(App.getInstance().getString(R.string.uknown_error));
            }
        }
    }

}
