/*
 * Feeds a Spinner with the client's sub-accounts from RuntimeDataCache and keeps a parallel list
 * of parent account names at the same indices. A parent account counts when the boolean getter
 * named by methodName returns true. Its sub-accounts are dropped for a non-positive balance only
 * while zero-balance accounts are hidden in Settings and the adapter is not a receiver spinner.
 * When none qualify, one placeholder account with id -1 stands in and is drawn as an
 * insufficient-funds row. removeItem can hide one account, notifyDataSetChanged rebuilds the list
 * around it, and the first getView of a non-template adapter selects the client's default account.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.storage.RuntimeDataCache;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.mbs.api.bean.ClientAccount;

public class TransferSpinnerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Parallel lists: index i of clientAccountNames holds the parent name for the sub-account at
     * index i of clientAccounts, and every add or remove here touches both.
     */
    private List<ClientAccount> clientAccounts = new ArrayList<>();
    private List<String> clientAccountNames = new ArrayList<>();
    private LayoutInflater inflater;
    private String methodName;
    /**
     * The one hidden account's old index, with its account and parent name below; -1 and null
     * while nothing is hidden.
     */
    private int removedItemPos;
    private ClientAccount removedAccount = null;
    private String removedAccName = null;
    /**
     * The spinner this adapter serves; removeItem needs it set, and default selection changes
     * nothing while it is null.
     */
    private Spinner holderSpinner;

    public Spinner getHolderSpinner() {
        return holderSpinner;
    }

    public void setHolderSpinner(Spinner holderSpinner) {
        this.holderSpinner = holderSpinner;
    }

    private boolean isTemplate;
    /**
     * Receiver spinners also list accounts without a positive balance; the flag is set after
     * construction, so it takes effect only on the next notifyDataSetChanged.
     */
    private boolean isReceiverSpinner = false;
    /**
     * Cleared after the first getView, so the default account is selected only once.
     */
    private boolean initial = true;


    public TransferSpinnerAdapter(Context context, String methodName) {
        this.isTemplate = false;
        init(context, methodName);
    }

    public TransferSpinnerAdapter(Context context, String methodName, boolean isTemplate) {
        this.isTemplate = isTemplate;
        init(context, methodName);
    }


    private void init(Context context, String methodName) {
        this.context = context;
        this.methodName = methodName;
        // getAllSubAccounts also fills clientAccountNames, which keeps the two lists aligned.
        clientAccounts.addAll(getAllSubAccounts(Settings.showZeroBalanceAccounts()));
        this.removedItemPos = -1;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setIsReceiverSpinner(boolean isReceiverSpinner) {
        this.isReceiverSpinner = isReceiverSpinner;
    }

    public List<ClientAccount> getClientAccounts() {
        return this.clientAccounts;
    }

    public void selectItem(long accId, Spinner spinner) {
        // There is no break, so if several entries share the id the last one stays selected; a
        // null spinner or an unknown id changes nothing.
        for (int i = 0; i < getClientAccounts().size(); i++) {
            ClientAccount account = getClientAccounts().get(i);
            if (account.getAccountId() == accId) {
                if (spinner != null) {
                    spinner.setSelection(i);
                }
            }
        }
    }

    public String getAccountDescriptionForPosition(int position) {
        String name = clientAccountNames.get(position);
        // Falls back to the sub-account's IBAN when its parent has no name.
        if (TextUtils.isEmpty(name)) {
            name = clientAccounts.get(position).getIban();
        }
        return name;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // Both lists are emptied together because getAllSubAccounts appends to
            // clientAccountNames.
            clientAccounts.clear();
            clientAccountNames.clear();
            clientAccounts.addAll(getAllSubAccounts(Settings.showZeroBalanceAccounts()));
            // the rebuilt list keeps the hidden account hidden
            if (removedAccount != null) {
                long id = removedAccount.getAccountId();
                // Cleared before removeItem so that it doesn't put the old copy back into a list
                // that already holds a fresh one.
                removedAccount = null;
                removeItem(id);
            }
            super.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure while rebuilding is handled as an expired session.
            App.getInstance().sendSessionTimeoutIntent();
        }
    }

    public void selectDefaultAccountNum() {
        // The default is matched by IBAN; with no default set, the selection is left alone. A copy
        // is walked, as a selection listener may rebuild the list at once.
        if (!TextUtils.isEmpty(App.getInstance().getClientInfo().getDefaultAccountNum())) {
            for (ClientAccount account : new ArrayList<>(clientAccounts)) {
                if (account.getIban().equals(App.getInstance().getClientInfo().getDefaultAccountNum())) {
                    selectItem(account.getAccountId(), holderSpinner);
                }
            }
        }
    }


    /**
     * Only one account is hidden at a time, and the previous one goes back to its old index first.
     * Example: [A, B, C] and removeItem(B) gives [A, C] with position 1; then removeItem(C)
     * restores [A, B, C] and leaves [A, B] with position 2. An unknown id hides nothing.
     * The holder spinner keeps the account chosen in it, though the positions shift.
     */
    public void removeItem(long accountId) {
        // The id of the account now chosen, read through getItemId before the list shifts.
        long chosen = holderSpinner.getSelectedItemId();
        if (removedAccount != null) {
            clientAccounts.add(removedItemPos, removedAccount);
            clientAccountNames.add(removedItemPos, removedAccName);
            removedAccName = null;
            removedAccount = null;
            removedItemPos = -1;
        }
        for (int i = 0; i < clientAccounts.size(); i++) {
            if (clientAccounts.get(i).getAccountId() == accountId) {
                removedItemPos = i;
                removedAccount = clientAccounts.remove(i);
                removedAccName = clientAccountNames.remove(i);
                break;
            }
        }
        int at = holderSpinner.getSelectedItemPosition();
        // Reselects by id when the old position fell off the end or now holds another account:
        // with [A, B, C] and C chosen at 2, hiding B leaves 2 items, so C is selected again at 1.
        if (at >= getCount() || getItemId(at) != chosen) {
            selectItem(chosen, holderSpinner);
        }
    }


    private List<ClientAccount> getAllSubAccounts(boolean showZeroBalanceAccounts) {
        List<ClientAccount> res = new ArrayList<>();
        // A null cache gives an empty list, without the placeholder.
        if (RuntimeDataCache.getInstance().getAccounts() != null) {
            for (ClientAccount account : RuntimeDataCache.getInstance().getAccounts()) {
                try {
                    // methodName names a boolean getter of ClientAccount that selects the accounts to show
                    Class<?> accountClass = account.getClass();
                    // getDeclaredMethod finds only methods declared on the account's own runtime
                    // class; a missing getter or a non-Boolean result throws, and that account is
                    // skipped.
                    Method method = accountClass.getDeclaredMethod(methodName);
                    if ((Boolean) method.invoke(account)) {
                        for (ClientAccount sub : account.getSubAccounts()) {
                            if (showZeroBalanceAccounts || sub.getAvailableBalance() > 0.0d || isReceiverSpinner) {
                                res.add(sub);
                                // Each kept sub-account is paired with its parent's name, not its
                                // own.
                                clientAccountNames.add(account.getName());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The placeholder's id of -1 is what getItemViewType checks to draw the
            // insufficient-funds row.
            if (res.size() == 0) {
                ClientAccount clientAccount = new ClientAccount();
                clientAccount.setName(context.getString(R.string.insufficiant_funds));
                clientAccount.setAccountId(-1);
                res.add(clientAccount);
                clientAccountNames.add(context.getString(R.string.insufficiant_funds));
            }
        }
        return res;
    }

    public String getAccountNumber(int position) {
        return clientAccounts.get(position).getIban();
    }

    @Override
    public int getCount() {
        return clientAccounts.size();
    }

    @Override
    public ClientAccount getItem(int position) {
        return clientAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are account ids, which removeItem uses to keep the spinner's choice when positions
        // shift.
        return clientAccounts.get(position).getAccountId();
    }

    /**
     * A Spinner takes one view type only, so a recycled view of the other kind (the placeholder's
     * carries no holder tag) is not reused in getView and getDropDownView.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Decided by the first entry alone: a placeholder at index 0 makes every position type 1.
        return clientAccounts.get(0).getAccountId() == -1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (getItemViewType(position) == 0) {
            ParentViewHolder vh;

            // A recycled view without a tag is a placeholder row and is not reused.
            if (convertView == null || convertView.getTag() == null) {
                vh = new ParentViewHolder();
                convertView = inflater.inflate(R.layout.transfer_spinner_view, parent, false);
                vh.transferAccountNumber = ((TextView) convertView.findViewById(R.id.transfer_account_number));
                vh.transferAccountCurrency = ((TextView) convertView.findViewById(R.id.transfer_account_currency));
                vh.transferAccountAvailableAmount = ((TextView) convertView.findViewById(R.id.transfer_account_available_amount));
                convertView.setTag(vh);
            } else {
                vh = ((ParentViewHolder) convertView.getTag());
            }
            String name = getAccountDescriptionForPosition(position);

            vh.transferAccountNumber.setText(name);
            vh.transferAccountCurrency.setText(clientAccounts.get(position).getCurrency());
            // The balance is the double's default string, so 1250.5 shows as 1250.5 and 100 as
            // 100.0.
            vh.transferAccountAvailableAmount.setText(clientAccounts.get(position).getAvailableBalance() + "");
        } else {
            // A tagged recycled view is an account row, so a fresh placeholder view is inflated.
            if (convertView == null || convertView.getTag() != null) {
                convertView = inflater.inflate(R.layout.default_service_spinner_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.service_spinner_parent_text)).setText(context.getString(R.string.insufficiant_funds));
            ((TextView) convertView.findViewById(R.id.service_spinner_parent_text)).setTextColor(Color.WHITE);
        }

        // Template adapters skip the default selection.
        if (initial && !isTemplate) {
            selectDefaultAccountNum();
            initial = false;
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            ChildViewHolder vh;

            if (convertView == null || convertView.getTag() == null) {
                vh = new ChildViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.transfer_spinner_item_view, parent, false);
                vh.transferAccountNumber = (TextView) convertView.findViewById(R.id.item_transfer_account_number);
                vh.transferAccountCurrency = (TextView) convertView.findViewById(R.id.item_transfer_account_currency);
                vh.transferAccountAvailableAmount = (TextView) convertView.findViewById(R.id.item_transfer_account_available_amount);
                vh.transferAccountName = (TextView) convertView.findViewById(R.id.item_transfer_account_name);
                convertView.setTag(vh);
            } else {
                vh = (ChildViewHolder) convertView.getTag();
            }
            // The drop-down row shows the IBAN together with the parent name, while the closed
            // view shows only the name or the IBAN.
            vh.transferAccountNumber.setText(clientAccounts.get(position).getIban());
            vh.transferAccountCurrency.setText(clientAccounts.get(position).getCurrency());
            vh.transferAccountAvailableAmount.setText(clientAccounts.get(position).getAvailableBalance() + "");
            String name = clientAccountNames.get(position);
            // A parent without a name gets a default account label.
            if (TextUtils.isEmpty(name)) {
                name = context.getResources().getString(R.string.money_transfer_account_default_name);
            }
            vh.transferAccountName.setText(name);
        } else {
            if (convertView == null || convertView.getTag() != null) {
                convertView = inflater.inflate(R.layout.default_servivce_spiner_dropdown_item, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.service_spinner_drop_text)).setText(context.getString(R.string.insufficiant_funds));
        }

        return convertView;
    }

    /**
     * Holder for drop-down rows, which add the parent account name to the closed row's fields.
     */
    private static class ChildViewHolder {
        TextView transferAccountNumber;
        TextView transferAccountCurrency;
        TextView transferAccountName;
        TextView transferAccountAvailableAmount;
    }

    private static class ParentViewHolder {
        TextView transferAccountNumber;
        TextView transferAccountCurrency;
        TextView transferAccountAvailableAmount;
    }
}
