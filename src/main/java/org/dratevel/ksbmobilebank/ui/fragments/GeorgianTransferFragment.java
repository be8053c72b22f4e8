/*
 * Collects a GEL transfer from one of the client's accounts to an account at another Georgian
 * bank, then sends it through the mobile bank service. The user picks a source account and enters
 * the recipient account and amount, and a validation request returns the beneficiary bank id and
 * commission. The transfer request then sends that bank id and commission together with the SMS
 * code. isAccountValidated gates confirmation: it is set only when a validation result arrives,
 * and is cleared by amount edits, source selection, focus changes on the recipient field and the
 * validate button. When opened with arguments, the screen shows a saved template that can be
 * renamed and updated.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.TransferSpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.components.CustomButton;
import org.dratevel.ksbmobilebank.utils.SMSListener;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.ClientAccountsUpdate;
import org.dratevel.mbs.api.bean.Template;
import org.dratevel.mbs.api.bean.TemplateKey;
import org.dratevel.mbs.api.bean.TransferInGeorgiaValidate;
import org.dratevel.mbs.api.bean.TransferOperationType;
import org.dratevel.mbs.api.exception.MobileBankException;

public class GeorgianTransferFragment extends CustomDetailFragment implements View.OnClickListener,
        SMSListener.KSBSmsHandler, View.OnFocusChangeListener {

    /**
     * Name row, name field and rename/update buttons, made visible and wired only in template
     * mode.
     */
    private View templateNameLayout;
    private EditText templateNameET;
    private CustomButton updateTemplateButton;
    private ImageButton changeTemplateNameButton;
    /**
     * Layout params swapped onto the template name field: full width while it is being edited,
     * wrap width once the edit is finished.
     */
    private LinearLayout.LayoutParams etMatchWidthParams;
    private LinearLayout.LayoutParams etWrapWidthParams;
    /**
     * Assigned only in loadTemplateData, so it stays null unless the fragment was created with
     * arguments; the rename and update paths read it.
     */
    private Template template;
    private EditText smsCode;
    private EditText receiverName;
    private EditText destAccNumber;
    private EditText benefBankId;
    private EditText commission;
    private EditText amount;
    private EditText description;
    private Button confirmTransferBtn;
    private Button validateBtn;
    private Spinner sourceAccountSpinner;
    private TransferSpinnerAdapter sourceSpinnerAdapter;
    private SMSListener smsListener;
    /**
     * Last successful validation result; the transfer sends its bank id and commission, not the
     * text shown in those fields.
     */
    private TransferInGeorgiaValidate validateResponse;
    private boolean isTemplate;
    /**
     * Consecutive validation attempts that returned no result; reset to 0 before each triggered
     * validation and after a success.
     */
    private int validateCounter = 0;
    /**
     * True only between a successful validation and the next change that could alter bank or
     * commission; checkFields refuses to confirm while false.
     */
    private boolean isAccountValidated = false;
    /**
     * Upper bound on validation attempts in one chain, counting the first request.
     */
    private static final int VALIDATE_REQUEST_MAX_NUMBER = 5;

    /**
     * Builds an ExternalGEL template from the current field values as key/value maps. The sender
     * account is stored as the adapter's item id in decimal text, e.g. id 42 becomes "42", the
     * form loadTemplateData parses back. The bank code is read from the bank field, which a
     * validation overwrites.
     */
    private Template createTemplate() {
        Template template = new Template();
        template.setOperationType(TransferOperationType.ExternalGEL.toString());
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        list.add(Utils.createTemplateHashMap(TemplateKey.RecipientAccount.toString(), destAccNumber.getText()
                .toString()));
        list.add(Utils.createTemplateHashMap(TemplateKey.SenderAccount.toString(), ""
                + sourceSpinnerAdapter.getItemId(sourceAccountSpinner.getSelectedItemPosition())));
        list.add(Utils.createTemplateHashMap(TemplateKey.Description.toString(), description.getText().toString()));
        list.add(Utils.createTemplateHashMap(TemplateKey.Amount.toString(), amount.getText().toString()));
        list.add(Utils.createTemplateHashMap(TemplateKey.RecipientName.toString(), receiverName.getText().toString()));
        list.add(Utils.createTemplateHashMap(TemplateKey.RecipientBankCode.toString(), benefBankId.getText()
                .toString()));
        template.setTemplate(list);
        return template;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = inflater.inflate(R.layout.fragment_transfer_in_georgia, container, false);

        // Any argument bundle switches to template mode, and loadTemplateData then expects the
        // template and its field values in it.
        isTemplate = getArguments() != null;

        etMatchWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        etWrapWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        templateNameLayout = localView.findViewById(R.id.transfer_template_name_layout);
        templateNameET = (EditText) localView.findViewById(R.id.transfer_template_name_et);
        updateTemplateButton = (CustomButton) localView.findViewById(R.id.transfer_save_btn);
        changeTemplateNameButton = (ImageButton) localView.findViewById(R.id.transfer_change_template_name_button);
        smsCode = (EditText) localView.findViewById(R.id.georgian_transfer_icode_et);
        receiverName = (EditText) localView.findViewById(R.id.georgian_transfer_dest_person);
        destAccNumber = (EditText) localView.findViewById(R.id.georgian_transfer_to_et);
        benefBankId = (EditText) localView.findViewById(R.id.georgian_transfer_benef_bank_name);
        commission = (EditText) localView.findViewById(R.id.georgian_transfer_commission);
        amount = (EditText) localView.findViewById(R.id.georgian_transfer_amount);
        description = (EditText) localView.findViewById(R.id.georgian_transfer_description);

        confirmTransferBtn = (Button) localView.findViewById(R.id.georgian_transfer_confirm_btn);
        validateBtn = (Button) localView.findViewById(R.id.georgian_transfer_validate_btn);
        sourceAccountSpinner = (Spinner) localView.findViewById(R.id.georgian_transfer_from_spinner);

        localView.findViewById(R.id.georgian_transfer_icode_btn).setOnClickListener(this);
        sourceSpinnerAdapter = new TransferSpinnerAdapter(getActivity(), "isCanTransferGeorgia", isTemplate);
        sourceSpinnerAdapter.setHolderSpinner(sourceAccountSpinner);
        // Only the recipient account field reports focus changes, so leaving it can start a
        // validation.
        destAccNumber.setOnFocusChangeListener(this);
        sourceAccountSpinner.setAdapter(sourceSpinnerAdapter);
        // The commission and bank of a validation hold for its amount and source account only, so
        // changing either asks for a new validation.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isAccountValidated = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sourceAccountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                isAccountValidated = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        validateBtn.setOnClickListener(this);
        confirmTransferBtn.setOnClickListener(this);
        // Registers this fragment as the SMS handler so a received code lands in the code field
        // through smsPassReceived.
        smsListener = new SMSListener();
        smsListener.setSMSListener(this);

        if (isTemplate) {
            loadTemplateData();
            templateNameLayout.setVisibility(View.VISIBLE);
            updateTemplateButton.setVisibility(View.VISIBLE);
            updateTemplateButton.setOnClickListener(this);
            changeTemplateNameButton.setOnClickListener(this);
        }

        // On Done, returns the name field to its read-only look. An empty name restores the
        // template's current name instead of saving a blank one: rename clears the text, so
        // pressing Done without typing brings the old name back.
        templateNameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    templateNameET.setEnabled(false);
                    templateNameET.setBackgroundColor(Color.TRANSPARENT);
                    templateNameET.setLayoutParams(etWrapWidthParams);
                    if (!TextUtils.isEmpty(templateNameET.getText().toString()))
                        template.setTemplateName(templateNameET.getText().toString());
                    else
                        templateNameET.setText(template.getTemplateName());

                    result = true;
                }
                return result;
            }
        });

        return localView;

    }

    /**
     * Fills the form from the arguments. The sender account text goes through Long.parseLong, so a
     * missing or non-numeric value throws NumberFormatException. The source account is selected by
     * id rather than position. Bank and commission are not validated here, so confirming a loaded
     * template still needs a validation first.
     */
    private void loadTemplateData() {
        Bundle args = getArguments();
        template = args.getParcelable("template");
        if (!TextUtils.isEmpty(template.getTemplateName()))
            templateNameET.setText(template.getTemplateName());
        else
            templateNameET.setText(getString(R.string.enter_template_name));
        receiverName.setText(args.getString(TemplateKey.RecipientName.toString()));
        destAccNumber.setText(args.getString(TemplateKey.RecipientAccount.toString()));
        amount.setText(args.getString(TemplateKey.Amount.toString()));
        long accountId = Long.parseLong(args.getString(TemplateKey.SenderAccount.toString()));
        sourceSpinnerAdapter.selectItem(accountId, sourceAccountSpinner);
        description.setText(args.getString(TemplateKey.Description.toString()));
        benefBankId.setText(args.getString(TemplateKey.RecipientBankCode.toString()));
    }

    @Override
    public void smsPassReceived(String pass) {
        smsCode.setText(pass);

    }

    /**
     * Dispatches the clicks of the SMS code, confirm, validate, rename and template update
     * buttons, which all share this listener.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.georgian_transfer_icode_btn) {
            logger.d("get SMS code for georgian transfer");
            // Only asks for a code; the code arrives later through smsPassReceived or is typed by
            // the user.
            RequestInvoker.getInstance().getSmsCode();
        } else if (viewId == R.id.georgian_transfer_confirm_btn) {
            if (checkFields()) {
                logger.d("execute georgian transfer");
                sendGeorgianTransferRequest();
            }
        } else if (viewId == R.id.georgian_transfer_validate_btn) {
            // Validation needs a non-empty recipient and an amount that parses above zero. For
            // example, "abc" or "0" parses to 0, so the amount field is shaken, while "0.5" starts
            // validation with the counter reset.
            UiUtils.hideKeyboard(activity);
            isAccountValidated = false;

            if (destAccNumber.getText().length() > 0) {
                if (amount.getText().length() > 0 && getAmount() > 0) {
                    // Moves focus off the recipient field; if that field held focus, onFocusChange
                    // runs too and starts its own validation.
                    receiverName.requestFocus();
                    logger.d("Validating account: " + destAccNumber.getText().toString());
                    validateCounter = 0;
                    validateAccount();
                } else
                    UiUtils.shakeView(amount, true, activity);
            } else {
                UiUtils.shakeView(validateBtn, false, activity);
                UiUtils.shakeView(destAccNumber, true, activity);
            }
        } else if (v.getId() == R.id.transfer_change_template_name_button) {
            templateNameET.setEnabled(true);
            templateNameET.setBackgroundColor(Color.WHITE);
            templateNameET.setLayoutParams(etMatchWidthParams);
            templateNameET.requestFocus();
            templateNameET.setText("");
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(templateNameET, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Only the template update button reaches this branch, since it is the last view given
            // this listener. The name and id come from the template, which the editor action keeps
            // current.
            Template tmpTemplate = createTemplate();
            tmpTemplate.setTemplateName(template.getTemplateName());
            tmpTemplate.setId(template.getId());
            RequestInvoker.getInstance().modifyTemplate(tmpTemplate);
        }

    }

    /**
     * Checks in order validation, amount and SMS code, shakes the first that fails and returns
     * true only when all three pass. The amount is not re-checked for being positive, because
     * editing it clears the validation.
     */
    private boolean checkFields() {
        boolean result = false;
        if (!isAccountValidated)
            UiUtils.shakeView(validateBtn, false, activity);
        else if (amount.getText().toString().length() == 0)
            UiUtils.shakeView(amount, true, activity);
        else if (smsCode.getText().toString().length() == 0)
            UiUtils.shakeView(smsCode, true, activity);
        else
            result = true;
        return result;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the selected account id before refreshing the adapter, then reselects by that id
        // so the selection follows the account rather than its former position.
        long accId = sourceSpinnerAdapter.getItemId(sourceAccountSpinner.getSelectedItemPosition());
        sourceSpinnerAdapter.notifyDataSetChanged();
        sourceSpinnerAdapter.selectItem(accId, sourceAccountSpinner);
    }

    /**
     * Runs the transfer off the UI thread. validateResponse is set whenever this runs, because
     * checkFields demands isAccountValidated, which is only set together with validateResponse.
     */
    private void sendGeorgianTransferRequest() {
        MobileBankTask<ClientAccountsUpdate> task = new MobileBankTask<ClientAccountsUpdate>(true) {

            @Override
            protected ClientAccountsUpdate doInBackground(Void... args) {

                IBankService mbs = MobileBankService.getInstance();
                ClientAccountsUpdate clientAccountsUpdate = null;

                long srcAccountId = sourceSpinnerAdapter.getItemId(sourceAccountSpinner.getSelectedItemPosition());

                String destIban = destAccNumber.getText().toString();
                String descriptionTxt = description.getText().toString();
                String iCode = smsCode.getText().toString();
                String benefName = receiverName.getText().toString();
                String bankId = validateResponse.getBenefBankId();
                double commissionAmount = validateResponse.getCommission();
                try {
                    clientAccountsUpdate = mbs.transferInGeorgia(srcAccountId, destIban, benefName, bankId,
                            getAmount(), descriptionTxt, commissionAmount, iCode,
                            app.getClient().getSessionId());
                } catch (MobileBankException e) {
                    // Kept on the task so onPostExecute can tell failure from success.
                    this.exception = e;
                    logger.e(e);
                }

                return clientAccountsUpdate;
            }

            @Override
            protected void onPostExecute(ClientAccountsUpdate clientAccountsUpdate) {
                super.onPostExecute(clientAccountsUpdate);
                // A screen left while the request ran, e.g. at a session timeout, takes no result.
                if (!isAdded()) {
                    return;
                }
                // On success, flags client information and products as changed, applies the
                // returned account update and opens the success screen with a template of the sent
                // values.
                if (exception == null) {
                    app.setInformationChanged(true);
                    app.setProductsChanged(true);
                    rdc.updateAccounts(clientAccountsUpdate);
                    logger.d("Successful georgian transfer");
                    UiUtils.showToast(getResources().getString(R.string.successful_transfer));
                    ((AuthorizedActivity) activity)
                            .addSuccessFullTransferFragment(createTemplate());
                } else {
                    logger.d("georgian transfer failed");
                    // Shows the bank's own error message. Any exception while reading it, such as
                    // a missing error object, falls back to the generic failure text.
                    try {
                        UiUtils.showToast(exception.getMobileBankError().getMessage());
                    } catch (Exception e) {
                        UiUtils.showToast(getResources().getString(R.string.non_successful_transfer));
                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns 0 for empty or unparseable text, e.g. "" or "12,5" gives 0 while "12.5" gives 12.5;
     * callers treat 0 as no amount.
     */
    private double getAmount() {
        double retVal = 0d;
        try {
            retVal = Double.parseDouble(amount.getText().toString());
        } catch (NumberFormatException e) {
            logger.e(e);
        }
        return retVal;
    }

    /**
     * Any focus change, gaining included, clears the validation. Losing focus starts one only when
     * recipient and amount are non-blank after trimming; unlike the button, it does not require
     * the amount to be positive.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        logger.d("Focus changed: " + hasFocus);
        isAccountValidated = false;

        if (!hasFocus && destAccNumber.getText().toString().trim().length() > 0 && amount.getText().toString().trim().length() > 0) {
            logger.d("Validating account: " + destAccNumber.getText().toString());
            validateCounter = 0;
            validateAccount();
        }
    }

    /**
     * Each attempt re-reads the selected account, recipient and amount, so a retry uses whatever
     * the fields hold at that moment.
     */
    private void validateAccount() {
        MobileBankTask<TransferInGeorgiaValidate> task = new MobileBankTask<TransferInGeorgiaValidate>(false) {

            @Override
            protected TransferInGeorgiaValidate doInBackground(Void... args) {
                IBankService mbs = MobileBankService.getInstance();
                TransferInGeorgiaValidate validate = null;
                long accountId = sourceSpinnerAdapter.getItemId(sourceAccountSpinner.getSelectedItemPosition());
                String destIban = destAccNumber.getText().toString();
                try {
                    validate = mbs.transferInGeorgiaValidate(accountId, destIban, getAmount(),
                            app.getClient().getSessionId());

                } catch (MobileBankException e) {
                    this.exception = e;
                    logger.e(e);
                }

                return validate;
            }

            @Override
            protected void onPostExecute(TransferInGeorgiaValidate transferValidate) {
                // A null result covers both a caught MobileBankException and a service returning
                // null.
                if (transferValidate != null) {
                    validateResponse = transferValidate;
                    benefBankId.setText(transferValidate.getBenefBankId());
                    // Shows the double in Java's default form, e.g. 1.5 as "1.5" and 2 as "2.0".
                    commission.setText(transferValidate.getCommission() + "");
                    isAccountValidated = true;
                    validateCounter = 0;

                } else {
                    // retry until the maximum number of validation attempts is reached
                    validateCounter++;
                    if (validateCounter < VALIDATE_REQUEST_MAX_NUMBER) {
                        validateAccount();
                    }

                }

            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void markAsFilled(View v) {
        v.setBackgroundResource(R.drawable.money_transfer_edittext_shape);
    }

}
