/*
 * Shows the confirmation of a completed transfer from the Template passed in the "template"
 * argument. setData flattens the template's key/value entries into values and hides the bank-code
 * and recipient-name rows according to the operation type. It then turns account IDs into display
 * names by searching rdc's accounts. The two buttons either open TemplateNameDialog on the
 * template or clear the AuthorizedActivity back stack.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.dialogs.TemplateNameDialog;
import org.dratevel.mbs.api.bean.ClientAccount;
import org.dratevel.mbs.api.bean.Template;
import org.dratevel.mbs.api.bean.TemplateKey;
import org.dratevel.mbs.api.bean.TransferOperationType;

public class SuccessfulTransferFragment extends CustomDetailFragment implements View.OnClickListener {

    private TextView successfulRecipientName;
    private TextView successfulRecipientAccNumber;
    private TextView successfulSenderAccNumber;
    private TextView successfulDescription;
    private TextView successfulAmount;
    private TextView successfulBankCode;
    private TextView successfulRecipientNameTitle;
    private TextView successfulBankCodeTitle;

    private Template template;
    
    /**
     * Filled by setData from the template's entries, keyed by each entry's "key" value; a repeated
     * key keeps the last value.
     */
    private Map<String, String> values = new HashMap<>();

    private void assignViews(View v) {
        successfulRecipientName = (TextView) v.findViewById(R.id.successful_recipient_name);
        successfulRecipientAccNumber = (TextView) v.findViewById(R.id.successful_recipient_acc_number);
        successfulSenderAccNumber = (TextView) v.findViewById(R.id.successful_sender_acc_number);
        successfulDescription = (TextView) v.findViewById(R.id.successful_description);
        successfulAmount = (TextView) v.findViewById(R.id.successful_amount);
        successfulBankCode = (TextView) v.findViewById(R.id.successful_bank_code);
        successfulRecipientNameTitle = (TextView) v.findViewById(R.id.successful_recipient_name_title);
        successfulBankCodeTitle = (TextView) v.findViewById(R.id.successful_bank_code_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_successful_transfer, container, false);
        
        v.findViewById(R.id.succesful_transfer_save_as_template).setOnClickListener(this);
        v.findViewById(R.id.succesful_transfer_save_back_home).setOnClickListener(this);

        // The "template" argument is required, since setData reads it without a check.
        template = getArguments().getParcelable("template");

        // Views are bound before setData, which writes into them.
        assignViews(v);
        setData();
        return v;
    }

    private void setData() {
        for (Map<String, String> map : template.getTemplate()) {
            values.put(map.get("key"), map.get("value"));
        }

        // Internal hides only the bank-code row, ClientInternal also hides the recipient-name row,
        // and any other type shows RecipientBankCode. The name text is still set below even when
        // its row is hidden.
        if (template.getOperationType().equals(TransferOperationType.Internal.toString())) {
            successfulBankCode.setVisibility(View.GONE);
            successfulBankCodeTitle.setVisibility(View.GONE);
        } else if (template.getOperationType().equals(TransferOperationType.ClientInternal.toString())) {
            successfulBankCode.setVisibility(View.GONE);
            successfulBankCodeTitle.setVisibility(View.GONE);
            successfulRecipientName.setVisibility(View.GONE);
            successfulRecipientNameTitle.setVisibility(View.GONE);
        } else {
            successfulBankCode.setText(values.get(TemplateKey.RecipientBankCode.toString()));
        }

        successfulAmount.setText(values.get(TemplateKey.Amount.toString()));
        successfulDescription.setText(values.get(TemplateKey.Description.toString()));
        successfulRecipientName.setText(values.get(TemplateKey.RecipientName.toString()));

        // For ClientInternal the recipient is one of the client's own accounts, stored as a
        // numeric sub-account ID. The matching sub-account's parent is shown by name, or by IBAN
        // when the name is empty; for example, RecipientAccount "42" matching a sub-account with
        // ID 42 shows that parent. Other types show the stored account string as is.
        if (template.getOperationType().equals(TransferOperationType.ClientInternal.toString())) {
            for (ClientAccount account : rdc.getAccounts()) {
                for (ClientAccount subAccount : account.getSubAccounts()) {
                    // Long.parseLong throws NumberFormatException if the entry is absent or not a
                    // number.
                    if (subAccount.getAccountId() == Long.parseLong(values.get(TemplateKey.RecipientAccount.toString()))) {
                        successfulRecipientAccNumber.setText(TextUtils.isEmpty(account.getName()) ? account.getIban() : account.getName());
                        break;
                    }
                }
            }
        } else {
            successfulRecipientAccNumber.setText(values.get(TemplateKey.RecipientAccount.toString()));
        }

        // The sender is looked up the same way for every operation type; if no sub-account
        // matches, the field keeps its layout text.
        for (ClientAccount account : rdc.getAccounts()) {
            for (ClientAccount subAccount : account.getSubAccounts()) {
                if (subAccount.getAccountId() == Long.parseLong(values.get(TemplateKey.SenderAccount.toString()))) {
                    successfulSenderAccNumber.setText(TextUtils.isEmpty(account.getName()) ? account.getIban() : account.getName());
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Save opens TemplateNameDialog on the displayed template; back home casts the host to
        // AuthorizedActivity and clears its back stack.
        if (v.getId() == R.id.succesful_transfer_save_as_template) {
            TemplateNameDialog dialog = new TemplateNameDialog(getActivity(), true, template);
            dialog.show();
        }
        else if (v.getId() == R.id.succesful_transfer_save_back_home) {
            ((AuthorizedActivity) activity).clearBackStack();
        }
    }
}
