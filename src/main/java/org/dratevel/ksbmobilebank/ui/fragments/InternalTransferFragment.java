/*
 * Presents a form for moving money between two of the client's own accounts and, when the fragment
 * has arguments, for editing a saved template of such a transfer. onCreateView wires the views,
 * builds the currency adapter and both account spinner adapters, and fills the form from the
 * template bundle if one is given. Choosing an account in one spinner passes its id to the other
 * adapter's removeItem, and updateSpinners rebuilds the currency list from the two selected
 * accounts. The confirm button checks the amount and runs the transfer on a background task, whose
 * success hands a template built from the form to the activity's success screen. In template mode
 * the save button sends a template with the edited fields through RequestInvoker.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.MobileBankTask;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.mbs.MobileBankService;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.adapters.BaseSpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.adapters.TransferSpinnerAdapter;
import org.dratevel.ksbmobilebank.ui.components.CustomButton;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.IBankService;
import org.dratevel.mbs.api.RequestInvoker;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.ClientAccountsUpdate;
import org.dratevel.mbs.api.bean.Template;
import org.dratevel.mbs.api.bean.TemplateKey;
import org.dratevel.mbs.api.bean.TransferOperationType;
import org.dratevel.mbs.api.exception.MobileBankException;

public class InternalTransferFragment extends CustomDetailFragment implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    private Spinner fromSpinner;
    private Spinner toSpinner;
    private EditText transferAmountEt;
    private EditText description;

    private Spinner currencySpinner;
    private BaseSpinnerAdapter<String> currencyAdapter;
    private TransferSpinnerAdapter fromSpinnerAdapter;
    private TransferSpinnerAdapter toSpinnerAdapter;
    private EditText templateNameET;
    private ImageButton changeTemplateNameButton;
    /**
     * Swapped onto the template name field: full width while it is being edited, wrap width once
     * editing ends with Done.
     */
    private LinearLayout.LayoutParams etMatchWidthParams;
    private LinearLayout.LayoutParams etWrapWidthParams;
    /**
     * True whenever an arguments bundle exists; it decides whether the name row and save button
     * appear and whether loadTemplateData fills the form.
     */
    private boolean isTemplate;
    /**
     * Set only by loadTemplateData from the "template" parcelable; the name editor writes its name
     * and the save path copies its name and id.
     */
    private Template template;

    private CustomButton updateTemplateButton;
    private View templateNameLayout;

    /**
     * Keeps the soft keyboard hidden when the screen opens; the rename button later switches the
     * window to a visible keyboard.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internal_transfer, container, false);
        // Only null is tested, so any bundle, even an empty one, puts the screen in template mode.
        isTemplate = getArguments()!=null;

        templateNameLayout = view.findViewById(R.id.transfer_template_name_layout);
        templateNameET = (EditText) view.findViewById(R.id.transfer_template_name_et);
        updateTemplateButton = (CustomButton) view.findViewById(R.id.transfer_save_btn);
        changeTemplateNameButton = (ImageButton) view.findViewById(R.id.transfer_change_template_name_button);

        // Outside template mode these views keep their layout visibility and get no click
        // listener.
        if(isTemplate){
            templateNameLayout.setVisibility(View.VISIBLE);
            updateTemplateButton.setVisibility(View.VISIBLE);
            updateTemplateButton.setOnClickListener(this);
            changeTemplateNameButton.setOnClickListener(this);
        }

        etMatchWidthParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        etWrapWidthParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        templateNameET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // On Done the field is locked and shrunk again; a non-empty entry becomes the
                // template name, an empty one restores the previous name, so this path never
                // stores a blank name. Only Done is consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    templateNameET.setEnabled(false);
                    templateNameET.setBackgroundColor(Color.TRANSPARENT);
                    templateNameET.setLayoutParams(etWrapWidthParams);
                    if (!TextUtils.isEmpty(templateNameET.getText().toString())) {
                        template.setTemplateName(templateNameET.getText().toString());
                    } else {
                        templateNameET.setText(template.getTemplateName());
                    }
                    result = true;
                }
                return result;
            }
        });



        fromSpinner = (Spinner) view.findViewById(R.id.internal_transfer_from_spinner);
        toSpinner = (Spinner) view.findViewById(R.id.internal_transfer_to_spinner);
        currencySpinner = (Spinner) view.findViewById(R.id.internal_transfer_currency_spinner);

        view.findViewById(R.id.internal_transfer_confirm_btn).setOnClickListener(this);

        transferAmountEt = (EditText) view.findViewById(R.id.internal_transfer_amount);
        description = (EditText) view.findViewById(R.id.internal_transfer_description);

        // The currency adapter must exist before initSpinners, because initSpinners ends in
        // updateSpinners, which fills it; template data comes after both, since it selects rows
        // through the spinner adapters.
        initCurrencyAdapter();
        initSpinners();

        if(isTemplate){
            loadTemplateData();
        }
        // The currency spinner gets its adapter last, after updateSpinners has already filled it.
        currencySpinner.setAdapter(currencyAdapter);
        return view;
    }

    /**
     * Reads the "template" parcelable plus string entries keyed by TemplateKey names; the sender
     * and recipient entries must hold numeric strings, since Long.parseLong throws on null or
     * non-digit text.
     */
    private void loadTemplateData() {
        Bundle arguments = getArguments();
        template = arguments.getParcelable("template");
        // A blank saved name shows the prompt string instead, while the template object keeps its
        // own name.
        if(!TextUtils.isEmpty(template.getTemplateName())){
            templateNameET.setText(template.getTemplateName());
        }else{
            templateNameET.setText(getString(R.string.enter_template_name));
        }
        transferAmountEt.setText(arguments.
                getString(TemplateKey.Amount.toString()));
        long fromAccountId = Long.parseLong(arguments.
                getString(TemplateKey.SenderAccount.toString()));
        long toAccountId = Long.parseLong(arguments.
                getString(TemplateKey.RecipientAccount.toString()));
        // Each adapter picks the row whose account id matches, so the form opens on the saved
        // accounts.
        fromSpinnerAdapter.selectItem(fromAccountId,fromSpinner);
        toSpinnerAdapter.selectItem(toAccountId,toSpinner);
        description.setText(arguments.
                getString(TemplateKey.Description.toString()));
    }

    private void initSpinners() {
        // Both adapters take the same flag string and template mode; only the recipient one is
        // marked as the receiver spinner.
        fromSpinnerAdapter = new TransferSpinnerAdapter(getActivity(), "isCanInternalTransfer", isTemplate);
        toSpinnerAdapter = new TransferSpinnerAdapter(getActivity(), "isCanInternalTransfer", isTemplate);

        fromSpinnerAdapter.setHolderSpinner(fromSpinner);
        toSpinnerAdapter.setIsReceiverSpinner(true);
        toSpinnerAdapter.setHolderSpinner(toSpinner);

        fromSpinner.setAdapter(fromSpinnerAdapter);
        toSpinner.setAdapter(toSpinnerAdapter);

        // One listener serves both spinners; onItemSelected tells them apart by view id.
        toSpinner.setOnItemSelectedListener(this);
        fromSpinner.setOnItemSelectedListener(this);

        // Fills the currency list once from the initial selections, before any user choice.
        updateSpinners();
    }

    @Override
    public void onResume() {
        super.onResume();
        fromSpinnerAdapter.notifyDataSetChanged();
        toSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Builds two row kinds, a collapsed view and a dropdown view, each keeping its TextView in a
     * holder stored in the view tag so a recycled row skips findViewById.
     */
    private void initCurrencyAdapter() {
        currencyAdapter = new BaseSpinnerAdapter<String>() {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                CurrencySpinnerViewHolder vh;
                if(convertView==null){
                    vh = new CurrencySpinnerViewHolder();
                    convertView = ((LayoutInflater) getActivity().
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                            inflate(R.layout.internal_transfer_currency_spinner_child_view, parent, false);
                    vh.currency = (TextView) convertView.findViewById(R.id.transfer_currency_spinner_child_tv);
                    convertView.setTag(vh);
                }else{
                    vh = (CurrencySpinnerViewHolder) convertView.getTag();
                }

                vh.currency.setText(getItem(position));
                return convertView;
            }

            @Override
            public int addItem(String item) {
                // Returns -1 and adds nothing for a currency already present, so accounts in EUR
                // and EUR yield one entry, while EUR and USD yield two.
                return items.contains(item) ? -1 : super.addItem(item);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CurrencySpinnerViewHolder vh;
                if(convertView==null){
                    vh = new CurrencySpinnerViewHolder();
                    convertView = ((LayoutInflater) getActivity().
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                            inflate(R.layout.internal_transfer_currency_spinner_main_view, parent, false);
                    vh.currency= (TextView) convertView.findViewById(R.id.transfer_currency_spinner_main_tv);
                    convertView.setTag(vh);
                }else{
                    vh = (CurrencySpinnerViewHolder) convertView.getTag();
                }

                vh.currency.setText(getItem(position));
                return convertView;
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Three sources reach here: confirm, rename, and otherwise the save button, the only other
        // view given this listener.
        if (v.getId() == R.id.internal_transfer_confirm_btn) {
            // The amount must parse to a positive number; otherwise the field is shaken and no
            // request is sent.
            if (amountPresents()) {
                sendInternalTransferRequest();
            } else {
                UiUtils.shakeView(transferAmountEt, true, activity);
            }
        } else if (v.getId() == R.id.transfer_change_template_name_button) {
            // Rename opens the field for editing: enabled, white, full width, emptied and with the
            // keyboard shown. Because the text is cleared, pressing Done without typing brings
            // back the old name.
            templateNameET.setEnabled(true);
            templateNameET.setBackgroundColor(Color.WHITE);
            templateNameET.setLayoutParams(etMatchWidthParams);
            templateNameET.requestFocus();
            templateNameET.setText("");
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(templateNameET, InputMethodManager.SHOW_IMPLICIT);
        }else{
            // Builds a template from the current form, then copies the loaded template's name and
            // id so the change targets that saved template.
            Template tmpTemplate = createTemplate();
            tmpTemplate.setTemplateName(template.getTemplateName());
            tmpTemplate.setId(template.getId());
            RequestInvoker.getInstance().modifyTemplate(tmpTemplate);
        }
    }

    /**
     * Needs non-empty text and a positive parsed value; since getAmount yields 0 on bad input,
     * "abc", "0" and "-5" fail while "12.5" passes.
     */
    private boolean amountPresents() {
        return ((transferAmountEt.getText().toString().length() > 0) &&
                getAmount() > 0.0D);
    }

    /**
     * On success, marks information and products as changed, applies the returned account update
     * and opens the success screen with a template built from the form. On MobileBankException the
     * result is null and only a failure toast appears. A screen left meanwhile takes neither.
     */
    private void sendInternalTransferRequest() {
        MobileBankTask<ClientAccountsUpdate> task =
                new MobileBankTask<ClientAccountsUpdate>(true) {
                    @Override
                    protected ClientAccountsUpdate doInBackground(Void... params) {
                        logger.d("sending internal transfer request");
                        ClientAccountsUpdate clientAccountsUpdate = null;
                        IBankService mbs = MobileBankService.getInstance();
                        // Source, destination and currency are read from the spinner selections as
                        // they stand when the task runs.
                        ClientAccount src =
                                fromSpinnerAdapter.getItem(fromSpinner.getSelectedItemPosition());
                        ClientAccount dest =
                                toSpinnerAdapter.getItem(toSpinner.getSelectedItemPosition());
                        String currency = currencyAdapter.getItem(currencySpinner.getSelectedItemPosition());
                        try {
                            // Sends both account ids, the amount, the chosen currency, the
                            // description and the session id; a MobileBankException is kept in the
                            // task's exception field for onPostExecute.
                            clientAccountsUpdate = mbs.internalTransferConversion(
                                    src.getAccountId(),
                                    dest.getAccountId(),
                                    getAmount(),
                                    currency,
                                    description.getText().toString(),
                                    App.getInstance().getClient().getSessionId());
                        } catch (MobileBankException e) {
                            exception = e;
                            logger.e(e);
                        }
                        return clientAccountsUpdate;
                    }

                    @Override
                    protected void onPostExecute(ClientAccountsUpdate clientAccountsUpdate) {
                        super.onPostExecute(clientAccountsUpdate);
                        // A screen left while the request ran, e.g. at a session timeout, takes no
                        // result.
                        if (!isAdded()) {
                            return;
                        }
                        // A null exception is taken as success; the account update is handed to
                        // rdc before the success screen opens.
                        if (exception == null) {
                            app.setInformationChanged(true);
                            app.setProductsChanged(true);
                            rdc.updateAccounts(clientAccountsUpdate);
                            logger.d("Successful internal transfer");
                            UiUtils.showToast(getResources().getString(R.string.successful_transfer));
                            ((AuthorizedActivity)activity).addSuccessFullTransferFragment(createTemplate());
                        } else {
                            logger.d("Internal transfer failed");
                            UiUtils.showToast(getResources().getString(R.string.non_successful_transfer));
                        }
                    }
                };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a ClientInternal template from the current form: recipient and sender ids from the
     * adapters' item ids, the description, the amount as a double string ("100" becomes "100.0"),
     * a fixed bank code and a recipient name.
     */
    private Template createTemplate() {
        Template template = new Template();
        template.setOperationType(TransferOperationType.ClientInternal.toString());

        List<Map<String, String>> list = new ArrayList<>();
        list.add(Utils.createTemplateHashMap(TemplateKey.RecipientAccount.toString(),
                ""+toSpinnerAdapter.getItemId(toSpinner.getSelectedItemPosition())));
        list.add(Utils.createTemplateHashMap(TemplateKey.SenderAccount.toString(),
                ""+fromSpinnerAdapter.getItemId(fromSpinner.getSelectedItemPosition())));
        list.add(Utils.createTemplateHashMap(TemplateKey.Description.toString(),
                description.getText().toString()));
        list.add(Utils.createTemplateHashMap(TemplateKey.Amount.toString(),
                ""+getAmount()));
        list.add(Utils.createTemplateHashMap(TemplateKey.RecipientBankCode.toString(),
                "Northwind Trust"));
        // Looks for the selected recipient among the sub-accounts of each account from rdc; a
        // match gives the parent's name, or its IBAN if the name is empty, and no match leaves an
        // empty name. The break ends only the inner loop, so later parents are still searched and
        // a later match overwrites recName.
        ClientAccount account = toSpinnerAdapter.getItem(toSpinner.getSelectedItemPosition());
        String recName = "";
        for (ClientAccount parentAccount : rdc.getAccounts()) {
            for (ClientAccount subAccount : parentAccount.getSubAccounts()) {
                if (subAccount.getAccountId() == account.getAccountId()) {
                    if (TextUtils.isEmpty(parentAccount.getName())) {
                        recName = parentAccount.getIban();
                    } else {
                        recName = parentAccount.getName();
                    }
                    break;
                }
            }
        }
        list.add(Utils.createTemplateHashMap(TemplateKey.RecipientName.toString(), recName));

        template.setTemplate(list);
        return template;
    }

    /**
     * Unparseable text is logged and yields 0, which amountPresents treats as no amount;
     * Double.parseDouble also accepts forms such as "1e3", giving 1000.0.
     */
    private double getAmount() {
        double amount = 0;
        try {
            amount = Double.parseDouble(transferAmountEt.getText().toString());
        } catch (NumberFormatException e) {
            logger.e(e);
        }
        return amount;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        logger.d("Spinner selected: " + parent.getId() + " " + position);
        // A choice in the sender spinner passes its account id to the recipient adapter's
        // removeItem, and a choice in the recipient spinner does the reverse; both then refresh
        // through updateSpinners.
        if (parent.getId() == R.id.internal_transfer_from_spinner) {
            toSpinnerAdapter.removeItem(fromSpinnerAdapter.getItemId(position));
        } else {
            fromSpinnerAdapter.removeItem(toSpinnerAdapter.getItemId(position));
        }
        updateSpinners();
    }

    /**
     * Refreshes both account lists, then rebuilds the currencies: recipient currency first, then
     * the sender's, with a duplicate dropped by addItem. Both spinners must have a selected item,
     * since their currencies are read directly.
     */
    private void updateSpinners() {

        toSpinnerAdapter.notifyDataSetChanged();
        fromSpinnerAdapter.notifyDataSetChanged();

        currencyAdapter.clear();
        ClientAccount item = toSpinnerAdapter.getItem(toSpinner.getSelectedItemPosition());
        logger.d("adding " + item.getCurrency());
        currencyAdapter.addItem(item.getCurrency());
        item = fromSpinnerAdapter.getItem(fromSpinner.getSelectedItemPosition());
        logger.d("adding " + item.getCurrency());
        currencyAdapter.addItem(item.getCurrency());
        logger.d("Currency adapter size: " + currencyAdapter.getCount());

        currencyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Holds the one TextView of a currency row so recycled rows reuse it.
     */
    private static class CurrencySpinnerViewHolder{
        TextView currency;
    }


}
