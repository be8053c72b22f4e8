/*
 * Shows the client's accounts as an expandable list. Each group is a header string that keys into
 * a map of account lists, and each child row shows one account's IBAN, its name and one line per
 * sub-account balance. Group and child views are inflated once and then reused through view
 * holders kept in the view tags. Two listeners are shared by all rows: a tap on the detail button
 * opens an account detail fragment for the account number held in the button's tag, and a long
 * press on the IBAN copies it to the clipboard. Each data-change notice shows a separate
 * placeholder view when there are no groups and hides it otherwise.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.App;
import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.AuthorizedActivity;
import org.dratevel.ksbmobilebank.ui.activities.CustomActivity;
import org.dratevel.ksbmobilebank.ui.fragments.AccountDetailedFragment;
import org.dratevel.ksbmobilebank.utils.Settings;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.ClientAccount;

public class InformationExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Maps each group header to that group's accounts; every entry in headers must be a key here,
     * because child lookups go from position to header and then from header to this map.
     */
    private Map<String, List<ClientAccount>> listChildren;
    private List<String> headers;
    /**
     * Holds the child holder bound last; it is set from a new holder or from the row's tag at the
     * start of each getChildView call, before any use.
     */
    private ChildViewHolder cvh;
    private ParentViewHolder pvh;
    /**
     * One wrap-content layout params object, shared by every balance line that getChildView adds.
     */
    private LinearLayout.LayoutParams currencyParams;
    /**
     * Placeholder view toggled by notifyDataSetChanged: visible when there are no groups, gone
     * otherwise.
     */
    private View sadView;

    public InformationExpandableListAdapter(Context context, List<String> headers, Map<String, List<ClientAccount>> listChildren, View sadView) {
        this.context = context;
        this.listChildren = listChildren;
        this.headers = headers;
        this.sadView = sadView;
        currencyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGroupCount() {
        // The group count comes from the map's size, not from headers, so both must hold the same
        // number of entries for group positions to line up.
        return listChildren.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no groups there is nothing to look up, so neither headers nor the map is touched
        // and the count is 0.
        if (getGroupCount() == 0) {
            return 0;
        }
        // Two-step lookup: the position gives a header string, and the header string gives that
        // group's account list.
        return listChildren.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public ClientAccount getChild(int groupPosition, int childPosition) {
        return listChildren.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions (getChildId returns the child index), so they do not follow an
        // item when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // A null convertView means there is no row to recycle: inflate the header layout, cache
        // its title and arrow views in a holder, and store the holder as the view's tag.
        if (convertView == null) {
            pvh = new ParentViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.information_fragment_list_header_item, null);

            pvh.lblListHeader = (TextView) convertView.findViewById(R.id.information_fragment_list_header_title);
            pvh.expandIndicator = (ImageView) convertView.findViewById(R.id.information_fragment_list_expand_icon);

            convertView.setTag(pvh);
        } else {
            pvh = (ParentViewHolder) convertView.getTag();
        }
        pvh.lblListHeader.setText(headerTitle);

        int color;
        int textColor;
        int drawable;
        // Expanded and collapsed headers differ in background, text color and arrow icon. All
        // three are set on every call because a recycled view may still show the other state.
        if (isExpanded) {
            color = R.color.expendable_list_parent_color;
            textColor = R.color.expandable_list_expanded_header_text_color;
            drawable = R.drawable.ic_expanded;
        } else {
            color = R.color.authorized_content_background_color;
            textColor = R.color.expandable_list_collapsed_header_text_color;
            drawable = R.drawable.ic_closed;
        }

        convertView.setBackgroundColor(context.getResources().getColor(color));
        pvh.lblListHeader.setTextColor(context.getResources().getColor(textColor));
        pvh.expandIndicator.setImageResource(drawable);
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // After the refresh, the placeholder is hidden if at least one group exists and shown when
        // the map is empty.
        if(getGroupCount() > 0) sadView.setVisibility(View.GONE);
        else sadView.setVisibility(View.VISIBLE);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ClientAccount clientAccount = getChild(groupPosition, childPosition);

        if (convertView == null) {
            cvh = new ChildViewHolder();
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.information_fragment_list_child_item, null);

            cvh.accountNumber = (TextView) convertView.findViewById(R.id.information_fragment_child_account_number);
            cvh.detailedButton = (TextView) convertView.findViewById(R.id.info_list_detailed_button);
            // The click listener is attached only when a row is inflated. Which account it opens
            // depends on the tag that is set again on each bind below.
            cvh.detailedButton.setOnClickListener(detailedButtonClickListener);

            cvh.accountName = (TextView) convertView.findViewById(R.id.information_fragment_child_account_name);
            cvh.leftLinear = (LinearLayout) convertView.findViewById(R.id.amount_left_linear);
            convertView.setTag(cvh);
        } else {
            cvh = (ChildViewHolder) convertView.getTag();
        }

        // Setting the tag on every bind keeps a recycled row tied to its current account number,
        // which the detail listener reads.
        cvh.detailedButton.setTag(clientAccount.getAccountNumber());
        // Removes the balance lines left by the previous account when this view is recycled;
        // without it the lines would pile up with each reuse.
        cvh.leftLinear.removeAllViews();
        cvh.accountNumber.setText(clientAccount.getIban());
        String name = clientAccount.getName();
        // An account whose name is null or empty is shown with a default name string instead.
        if(TextUtils.isEmpty(name)) {
            name = context.getString(R.string.money_transfer_account_default_name);
        }
        cvh.accountName.setText(name);
        cvh.accountNumber.setOnLongClickListener(ibanLongClickListener);

        for (ClientAccount subAccount : clientAccount.getSubAccounts()) {
            // A sub-account gets a line only if its balance is above zero or the zero-balance
            // setting is on. For example, sub-accounts with balances 10 and 0 give one line when
            // the setting is off and two when it is on.
            if(subAccount.getBalance() > 0 || Settings.showZeroBalanceAccounts()) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(currencyParams);
                textView.setGravity(Gravity.RIGHT);
                textView.setTextColor(context.getResources().getColor(R.color.expendable_list_value_color));
                textView.setTextSize(12);
                textView.setTypeface(App.fonts.get("ksb_nusxuri.ttf"));
                // The filter above tests getBalance, but the text shows the rounded available
                // balance followed by the currency code.
                textView.setText(Utils.roundMoney(subAccount.getAvailableBalance()) + " " + subAccount.getCurrency());
                cvh.leftLinear.addView(textView);
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private static class ParentViewHolder {
        private TextView lblListHeader;
        private ImageView expandIndicator;
    }

    private static class ChildViewHolder {
        private TextView accountNumber;
        private TextView accountName;
        private LinearLayout leftLinear;
        private TextView detailedButton;
    }

    View.OnClickListener detailedButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AccountDetailedFragment fragment = new AccountDetailedFragment();
            Bundle bundle = new Bundle();
            // The tag is the value set in getChildView, and the cast to long unboxes it, so it
            // must be a Long. The account number goes to the detail fragment under
            // clientAccountNumber, and the fragment is added through the current activity, which
            // must be an AuthorizedActivity.
            bundle.putLong("clientAccountNumber", (long)v.getTag());
            fragment.setArguments(bundle);
            ((AuthorizedActivity) CustomActivity.getCurrentActivity()).addFragment(fragment);
        }
    };

    View.OnLongClickListener ibanLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Copies the text shown in the view, which getChildView sets to the IBAN, and then
            // confirms with a short toast.
            String iban = ((TextView)v).getText().toString();
            Utils.copyTextToClipBoard(iban, context);
            Toast.makeText(context, context.getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so no regular click follows it.
            return true;
        }
    };
}
