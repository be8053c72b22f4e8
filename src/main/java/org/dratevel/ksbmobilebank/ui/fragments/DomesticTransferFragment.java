/*
 * Runs a domestic money transfer screen, and in template mode edits and saves a stored transfer
 * template. onCreateView wires the views and decides the mode from whether arguments exist.
 * Template mode fills the fields from those arguments. The destination account is checked by an
 * async validation request, started when the field loses focus or when the validate button is
 * pressed. The isAccountValidated flag gates the confirm button. Confirming checks the fields,
 * sends the transfer asynchronously and, on success, updates the shared account data and opens a
 * success screen with a template built from the current fields. An SMS listener fills in the
 * one-time code.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import static org.dratevel.mbs.api.bean.TemplateKey.Amount;
import static org.dratevel.mbs.api.bean.TemplateKey.Description;
import static org.dratevel.mbs.api.bean.TemplateKey.RecipientAccount;
import static org.dratevel.mbs.api.bean.TemplateKey.RecipientBankCode;
import static org.dratevel.mbs.api.bean.TemplateKey.RecipientName;
import static org.dratevel.mbs.api.bean.TemplateKey.SenderAccount;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import org.dratevel.mbs.api.bean.TransferOperationType;
import org.dratevel.mbs.api.bean.TransferValidate;
import org.dratevel.mbs.api.exception.MobileBankException;

public class DomesticTransferFragment extends CustomDetailFragment implements SMSListener.KSBSmsHandler,
        View.OnClickListener, View.OnFocusChangeListener {

    private Spinner sourceAccountSpinner;
    private TransferSpinnerAdapter sourceSpinnerAdapter;

    // views
    private EditText smsCode;
    private EditText receiverName;
    private EditText destAccNumber;
    private EditText amount;
    private EditText description;
    private Button confirmTransferBtn;
    private Button validationBtn;

    // sms code listener
    private SMSListener smsListener;
    /**
     * False whenever the destination field gains focus or the validate button is pressed; true
     * after a successful validation or a template load.
     */
    private boolean isAccountValidated;
    /**
     * Counts failed validation replies in a row; reset to 0 before each fresh validation and on
     * success.
     */
    private int validateCounter = 0;
    /**
     * Caps validation at five requests in total. The first fails at count 1 and is retried, and
     * the fifth fails at count 5 and stops.
     */
    private static final int VALIDATE_REQUEST_MAX_NUMBER = 5;

    // template edit views
    private CustomButton updateTemplateButton;
    private View templateNameLayout;
    private EditText templateNameET;
    private ImageButton changeTemplateNameButton;
    private Template template;
    /**
     * True when the fragment was given arguments; those arguments must then hold the template and
     * its field values.
     */
    private boolean isTemplate;
    /**
     * Two width settings for the template name field: full width while editing and wrap width when
     * read-only.
     */
    private LinearLayout.LayoutParams etMatchWidthParams;
    private LinearLayout.LayoutParams etWrapWidthParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_domestic_transfer, container, false);

        // Any arguments bundle puts the screen in template mode, whatever it contains.
        isTemplate = getArguments() != null;

        etMatchWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        etWrapWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // template editors
        templateNameLayout = view.findViewById(R.id.transfer_template_name_layout);
        templateNameET = (EditText) view.findViewById(R.id.transfer_template_name_et);
        updateTemplateButton = (CustomButton) view.findViewById(R.id.transfer_save_btn);
        changeTemplateNameButton = (ImageButton) view.findViewById(R.id.transfer_change_template_name_button);

        // casting views
        smsCode = (EditText) view.findViewById(R.id.domestic_transfer_icode_et);
        receiverName = (EditText) view.findViewById(R.id.domestic_transfer_receiver_name);
        destAccNumber = (EditText) view.findViewById(R.id.domestic_transfer_to_et);
        destAccNumber.setOnFocusChangeListener(this);
        amount = (EditText) view.findViewById(R.id.domestic_transfer_amount);
        description = (EditText) view.findViewById(R.id.domestic_transfer_description);

        // source account spinner
        sourceAccountSpinner = (Spinner) view.findViewById(R.id.domestic_transfer_from_spinner);
        sourceSpinnerAdapter = new TransferSpinnerAdapter(getActivity(),
                "isCanDomesticTransfer", isTemplate);
        sourceSpinnerAdapter.setHolderSpinner(sourceAccountSpinner);
        sourceAccountSpinner.setAdapter(sourceSpinnerAdapter);

        view.findViewById(R.id.domestic_transfer_icode_btn).setOnClickListener(this);

        validationBtn = (Button) view.findViewById(R.id.domestic_transfer_validate_btn);
        validationBtn.setOnClickListener(this);

        confirmTransferBtn = (Button) view.findViewById(R.id.domestic_transfer_confirm_btn);
        confirmTransferBtn.setOnClickListener(this);

        // get sms code from sms
        smsListener = new SMSListener();
        // Incoming code messages reach smsPassReceived through this listener.
        smsListener.setSMSListener(this);

        // Must run after destAccNumber is assigned, because the listener pads that field.
        addGlobalLayoutListener(view);

        // The save and rename buttons get this click listener only here, so outside template mode
        // they never reach onClick.
        if (isTemplate) {
            loadTemplateData();
            templateNameLayout.setVisibility(View.VISIBLE);
            updateTemplateButton.setVisibility(View.VISIBLE);
            updateTemplateButton.setOnClickListener(this);
            changeTemplateNameButton.setOnClickListener(this);
        }

        // Pressing done ends editing and returns the field to its read-only look. Non-empty text
        // becomes the template's name, and empty text brings back the previous name.
        templateNameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean retVal = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    templateNameET.setEnabled(false);
                    templateNameET.setBackgroundColor(Color.TRANSPARENT);
                    templateNameET.setLayoutParams(etWrapWidthParams);

                    if (!TextUtils.isEmpty(templateNameET.getText().toString())) {
                        template.setTemplateName(templateNameET.getText().toString());
                    } else {
                        templateNameET.setText(template.getTemplateName());
                    }

                    retVal = true;
                }
                return retVal;
            }
        });

        return view;
    }

    /**
     * Each field value is read from the bundle under its TemplateKey name as a string. The
     * template itself is read as a parcelable under "template".
     */
    private void loadTemplateData() {
        Bundle bundle = getArguments();
        template = bundle.getParcelable("template");
        
        if(!TextUtils.isEmpty(template.getTemplateName())){
        	templateNameET.setText(template.getTemplateName());
        }else{
        	 // When the stored name is empty, the field gets a prompt string as real text, not as
        	 // a hint.
        	 templateNameET.setText(getString(R.string.enter_template_name));
        }

        // A stored template's account is taken as already valid, so it can be confirmed without
        // validating it again.
        isAccountValidated = true;

        receiverName.setText(bundle.getString(RecipientName.toString()));
        destAccNumber.setText(bundle.getString(RecipientAccount.toString()));
        amount.setText(bundle.getString(Amount.toString()));

        // The sender account string must parse as a long; otherwise parseLong throws
        // NumberFormatException.
        long accountId = Long.parseLong(bundle.getString(SenderAccount.toString()));
        sourceSpinnerAdapter.selectItem(accountId, sourceAccountSpinner);

        description.setText(bundle.getString(Description.toString()));
    }

    private void addGlobalLayoutListener(final View view) {
        // Makes room inside the account field so its text does not run under the validate button
        // drawn over it.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // destAccNumber right padding = validate button width + its
                // current right padding + 20
                int width = view.findViewById(R.id.domestic_transfer_validate_btn).getWidth();
                // For example, a 120 px button and 10 px of current right padding give 150.
                width += destAccNumber.getPaddingRight() + 20;

                logger.d("setting validate right padding: " + width);

                destAccNumber.setPadding(destAccNumber.getPaddingLeft(), destAccNumber.getPaddingTop(), width,
                        destAccNumber.getPaddingBottom());

                // Removed after the first layout pass; otherwise each later pass would add the
                // padding again.
                Utils.removeGlobalLayoutListener(view, this);
            }
        });
    }

    /**
     * Also marks the code field as filled, using the same background as a validated account.
     */
    @Override
    public void smsPassReceived(String pass) {
        smsCode.setBackgroundResource(R.drawable.money_transfer_edittext_shape);
        smsCode.setText(pass);
    }

    @Override
    public void onResume() {
        super.onResume();

        // update spinner on resume
        long accId = sourceSpinnerAdapter.getItemId(sourceAccountSpinner.getSelectedItemPosition());
        // The selected account id is taken before the refresh and selected again after it, so the
        // choice follows the account rather than its position in the list.
        sourceSpinnerAdapter.notifyDataSetChanged();
        sourceSpinnerAdapter.selectItem(accId, sourceAccountSpinner);
    }

    /**
     * Dispatches by view id. The validate and confirm buttons are always wired here; the rename
     * and save buttons are wired only in template mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // request sms code
        case R.id.domestic_transfer_icode_btn:
            logger.d("get SMS code for domestic transfer");
            RequestInvoker.getInstance().getSmsCode();
            break;
        // send make transfer request
        case R.id.domestic_transfer_confirm_btn:
            if (checkFields()) {
                logger.d("execute domestic transfer");
                sendDomesticTransferRequest();
            }
            break;
        case R.id.domestic_transfer_validate_btn:
            // hide keyboard
            UiUtils.hideKeyboard(activity);
            // The flag is cleared even when the field is empty, so confirming stays blocked until
            // a validation succeeds.
            isAccountValidated = false;
            if (destAccNumber.getText().length() > 0) {
                amount.requestFocus();
                validateCounter = 0;
                validateAccount();
            } else {
                UiUtils.shakeView(destAccNumber, true, activity);
                UiUtils.shakeView(validationBtn, false, activity);
            }
            break;
        // Opens the name for editing: clears the text, widens the field and forces the soft
        // keyboard up.
        case R.id.transfer_change_template_name_button:
            templateNameET.setEnabled(true);
            templateNameET.setBackgroundColor(Color.WHITE);
            templateNameET.setLayoutParams(etMatchWidthParams);
            templateNameET.requestFocus();
            templateNameET.setText("");
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(templateNameET, InputMethodManager.SHOW_IMPLICIT);
            break;
        // Reached only by the save button, the one other view given this listener, and only in
        // template mode; keeps the template's current name and id.
        default:
            Template tmpTemplate = createTemplate();
            tmpTemplate.setTemplateName(template.getTemplateName());
            tmpTemplate.setId(template.getId());
            RequestInvoker.getInstance().modifyTemplate(tmpTemplate);
        }
    }

    /**
     * Checks in a fixed order and shakes only the first failing view: validation, then amount,
     * then SMS code.
     */
    private boolean checkFields() {
        boolean retVal = false;
        // The amount must be non-empty and parse to a non-zero value, so text such as "abc" fails
        // here because getAmount returns 0 for it.
        if (!isAccountValidated) {
            UiUtils.shakeView(validationBtn, false, activity);
        } else if (amount.getText().toString().length() == 0 || getAmount() == 0) {
            UiUtils.shakeView(amount, true, activity);
        } else if (smsCode.getText().toString().length() == 0) {
            UiUtils.shakeView(smsCode, true, activity);
        } else {
            retVal = true;
        }
        return retVal;
    }

    private void markAsFilled(View v) {
        v.setBackgroundResource(R.drawable.money_transfer_edittext_shape);
    }

    /**
     * The request runs on the thread pool. Any MobileBankException is kept in the task's exception
     * field, which onPostExecute then uses to choose between the success and failure paths.
     */
    private void sendDomesticTransferRequest() {
        MobileBankTask<ClientAccountsUpdate> task = new MobileBankTask<ClientAccountsUpdate>(true) {

            @Override
            protected ClientAccountsUpdate doInBackground(Void... params) {
                IBankService mbs = MobileBankService.getInstance();
                ClientAccountsUpdate clientAccountsUpdate = null;

                // The sender account is sent as the spinner adapter's item id for the current
                // selection.
                long sourceAccId = sourceSpinnerAdapter.getItemId(sourceAccountSpinner.getSelectedItemPosition());
                String destAccId = destAccNumber.getText().toString();
                String transferDescription = description.getText().toString();
                String iCode = smsCode.getText().toString();

                try {
                    // getAmount gives 0 for unparsable text; checkFields has already refused empty,
                    // unparsable and zero amounts.
                    clientAccountsUpdate = mbs.domesticTransfer(sourceAccId, destAccId, getAmount(),
                            transferDescription, iCode, app.getClient().getSessionId());
                } catch (MobileBankException e) {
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

                // On success the app is marked as having changed information and products, the
                // account data is updated from the reply, and a template of this transfer is
                // handed to the success screen.
                if (exception == null) {
                    app.setInformationChanged(true);
                    app.setProductsChanged(true);
                    rdc.updateAccounts(clientAccountsUpdate);
                    logger.d("Successful domestic transfer");
                    UiUtils.showToast(getResources().getString(R.string.successful_transfer));

                    ((AuthorizedActivity) activity).addSuccessFullTransferFragment(createTemplate());
                } else {
                    logger.d("Domestic transfer failed");
                    // Shows the server's error message. If reading it throws, for example because
                    // the exception carries no error object, a generic failure text is shown
                    // instead.
                    try {
                        UiUtils.showToast(exception.getMobileBankError().getMessage());
                    } catch (Exception e) {
                        UiUtils.showToast(getResources().getString(R.string.non_successful_transfer));
                    }
                    // Clearing the code means checkFields blocks the next attempt until a new code
                    // is entered.
                    smsCode.setText("");
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds an Internal-type template from the current field values as six single-entry maps. It
     * is used both for the success screen and for saving an edited template.
     */
    private Template createTemplate() {
        Template template = new Template();
        template.setOperationType(TransferOperationType.Internal.toString());

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        list.add(Utils.createTemplateHashMap(RecipientAccount.toString(), destAccNumber.getText().toString()));
        // The sender account is stored as the decimal form of the selected item id, the same form
        // loadTemplateData parses back.
        list.add(Utils.createTemplateHashMap(SenderAccount.toString(), ""
                + sourceSpinnerAdapter.getItemId(sourceAccountSpinner.getSelectedItemPosition())));
        list.add(Utils.createTemplateHashMap(Description.toString(), description.getText().toString()));
        list.add(Utils.createTemplateHashMap(Amount.toString(), amount.getText().toString()));
        list.add(Utils.createTemplateHashMap(RecipientName.toString(), receiverName.getText().toString()));
        // The bank code is always this fixed string, not a value taken from a field.
        list.add(Utils.createTemplateHashMap(RecipientBankCode.toString(), "Northwind Savings Co"));

        template.setTemplate(list);

        return template;
    }

    /**
     * Returns 0 and logs the error for unparsable text; for example, "12.5" gives 12.5 and ""
     * gives 0.
     */
    private double getAmount() {
        double am = 0;

        try {
            am = Double.parseDouble(amount.getText().toString());
        } catch (NumberFormatException e) {
            logger.e(e);
        }

        return am;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        logger.d("Focus changed: " + hasFocus);
        // Only the destination field has this listener. Leaving it with text starts a fresh
        // validation. Leaving it empty does nothing, so it stays unvalidated.
        if (!hasFocus && destAccNumber.getText().toString().length() > 0) {
            logger.d("Validating account: " + destAccNumber.getText().toString());
            validateCounter = 0;
            validateAccount();
        } else if (hasFocus) {
            isAccountValidated = false;
        }
    }

    /**
     * A null reply, whether from an exception or an empty result, counts as a failure and triggers
     * another request while the count allows.
     */
    private void validateAccount() {
        MobileBankTask<TransferValidate> task = new MobileBankTask<TransferValidate>(true) {

            @Override
            protected TransferValidate doInBackground(Void... params) {
                IBankService mbs = MobileBankService.getInstance();

                String accountID = destAccNumber.getText().toString();
                TransferValidate transferValidate = null;

                try {
                    transferValidate = mbs.domesticTransferValidate(accountID, app.getClient().getSessionId());
                } catch (MobileBankException e) {
                    this.exception = e;
                    logger.e(e);
                }

                return transferValidate;
            }

            @Override
            protected void onPostExecute(TransferValidate transferValidate) {
                super.onPostExecute(transferValidate);

                // A successful validation fills in the recipient name from the reply and marks the
                // account field as filled.
                if (transferValidate != null) {
                    receiverName.setText(transferValidate.getBenefName());
                    confirmTransferBtn.setClickable(true);
                    isAccountValidated = true;
                    markAsFilled(destAccNumber);
                    validateCounter = 0;
                } else {
                    // repeat request
                    validateCounter++;
                    // Each retry is a new task, so the requests run one after another rather than
                    // in parallel.
                    if (validateCounter < VALIDATE_REQUEST_MAX_NUMBER) {
                        validateAccount();
                    }
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
