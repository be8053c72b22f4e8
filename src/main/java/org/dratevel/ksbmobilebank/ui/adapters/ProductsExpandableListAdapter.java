/*
 * Shows the client's loans, overdrafts, credit cards and deposits as an expandable list, with one
 * group per product type keyed by its localized header string. The constructor pulls each type's
 * list out of the map once. getChildView chooses a layout by comparing the group header with those
 * same strings and fills it from the matching typed list. Each child's detail button gets a tag
 * made of a type prefix plus the product id, and one shared listener reads that prefix back to
 * choose which details fragment to open, passing the id as an argument. A placeholder view is
 * shown when there are no groups.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.ui.activities.TabActivity;
import org.dratevel.ksbmobilebank.ui.fragments.ClientDepositDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ClientLoanDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.ClientOverdraftDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.CreditCardDetailsFragment;
import org.dratevel.ksbmobilebank.ui.fragments.CustomFragment;
import org.dratevel.ksbmobilebank.utils.Utils;
import org.dratevel.mbs.api.bean.ClientCard;
import org.dratevel.mbs.api.bean.ClientDeposit;
import org.dratevel.mbs.api.bean.ClientLoan;
import org.dratevel.mbs.api.bean.ClientOverdraft;

public class ProductsExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The values are untyped lists; only the header string tells which product type a list holds.
     */
    private Map<String, List<?>> listChildren;
    private List<String> headers;
    private ParentViewHolder pvh;
    private View sadView;
    /**
     * Typed references to the map's lists, taken once in the constructor. Child rows read these
     * fields directly while child counts come from the map, so both must keep referring to the
     * same list objects.
     */
    private List<ClientLoan> loans;
    private List<ClientOverdraft> overdrafts;
    private List<ClientCard> creditCards;
    private List<ClientDeposit> deposits;

    public ProductsExpandableListAdapter(Context context, List<String> headers, Map<String, List<?>> listChildren, View sadView) {
        this.context = context;
        this.headers = headers;
        this.listChildren = listChildren;
        this.sadView = sadView;
        // Unchecked casts: each list is looked up by its localized group name, so the map's keys
        // must be exactly these strings. A type with no entry in the map leaves its field null.
        this.loans = (List<ClientLoan>) listChildren.get(context.getString(R.string.loans));
        this.overdrafts = (List<ClientOverdraft>) listChildren.get(context.getString(R.string.overdrafts));
        this.creditCards = (List<ClientCard>) listChildren.get(context.getString(R.string.credit_cards));
        this.deposits = (List<ClientDeposit>) listChildren.get(context.getString(R.string.deposits));
    }

    @Override
    public int getGroupCount() {
        // The group count follows the map's size, while positions are turned into headers through
        // the headers list, so both must hold the same groups.
        return this.listChildren.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The position gives a header, and the header gives that group's list, whose size is the
        // child count.
        return this.listChildren.get(this.headers.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return this.headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the raw element; the caller has to infer its type from the group header.
        return this.listChildren.get(this.headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Each refresh also sets the placeholder: hidden when any group exists, shown when the map
        // is empty.
        if(getGroupCount() > 0) sadView.setVisibility(View.GONE);
        else sadView.setVisibility(View.VISIBLE);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are bare indices, so the same id appears in every group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = getGroup(groupPosition);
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
        // Header colors and the arrow icon are set on every call, because a recycled header view
        // may still show the other expansion state.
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A layout is inflated on every call and the incoming convertView is never reused, because
        // each product type has its own child layout. If the header matches none of the four
        // names, convertView is returned as it was passed in.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is compared with the localized names to choose both the layout and the
        // matching set*Info method that fills it.
        if(headers.get(groupPosition).equals(context.getString(R.string.loans))) {
            convertView = inflater.inflate(R.layout.products_fragment_list_child_item, null);
            setLoanInfo(groupPosition, childPosition, convertView);
        } else if(headers.get(groupPosition).equals(context.getString(R.string.overdrafts))) {
            convertView = inflater.inflate(R.layout.products_fragment_list_child_item_overdrafts, null);
            setOverdraftInfo(groupPosition, childPosition, convertView);
        } else if(headers.get(groupPosition).equals(context.getString(R.string.credit_cards))) {
            convertView = inflater.inflate(R.layout.products_fragment_list_child_item_credit_cards, null);
            setCreditCardInfo(groupPosition, childPosition, convertView);
        } else if(headers.get(groupPosition).equals(context.getString(R.string.deposits))) {
            convertView = inflater.inflate(R.layout.products_fragment_list_child_item_deposits, null);
            setDepositInfo(groupPosition, childPosition, convertView);
        }
        return convertView;
    }

    /**
     * Fills name, type, currency and balance from the deposit at childPosition. groupPosition is
     * not used, because the typed list already fixes the group. The balance becomes text through
     * concatenation with an empty string.
     */
    private void setDepositInfo(int groupPosition, int childPosition, View convertView) {
        ((TextView) convertView.findViewById(R.id.products_deposit_name_value)).setText(deposits.get(childPosition).getDepositeName());
        ((TextView) convertView.findViewById(R.id.products_deposit_type_value)).setText(deposits.get(childPosition).getDepositType());
        ((TextView) convertView.findViewById(R.id.products_deposit_currency_value)).setText(deposits.get(childPosition).getCurrency());
        ((TextView) convertView.findViewById(R.id.products_deposit_balance_value)).setText(deposits.get(childPosition).getBalance() + "");

        TextView detailedButton = (TextView) convertView.findViewById(R.id.products_list_detailed_button);
        detailedButton.setOnClickListener(productDetailedButtonClickListener);
        // Tag example: a deposit whose id is 7 gives "deposit_7", and the click listener strips
        // the prefix to get "7" back.
        detailedButton.setTag(deposit + deposits.get(childPosition).getDepositId());
    }

    /**
     * Fills the type, agreement number, currency and initial principal of the loan at
     * childPosition.
     */
    private void setLoanInfo(int groupPosition, int childPosition, View convertView) {
        ((TextView) convertView.findViewById(R.id.products_loan_type_value)).setText(loans.get(childPosition).getLoanType());
        ((TextView) convertView.findViewById(R.id.products_loan_agreement_value)).setText(loans.get(childPosition).getAgreementNumber());
        ((TextView) convertView.findViewById(R.id.products_loan_currency_value)).setText(loans.get(childPosition).getCurrency());
        TextView detailedButton = (TextView) convertView.findViewById(R.id.products_list_detailed_button);
        ((TextView) convertView.findViewById(R.id.products_loan_amount_value)).setText(loans.get(childPosition).getInitialPrincipal() + "");
        detailedButton.setOnClickListener(productDetailedButtonClickListener);
        // The tag is "loan_" followed by the loan id; productDetailedButtonClickListener reads it
        // back.
        detailedButton.setTag(loan + loans.get(childPosition).getLoanId());
    }

    /**
     * Fills type, currency, limit and available amount; the two amounts become text through
     * concatenation with an empty string.
     */
    private void setOverdraftInfo(int groupPosition, int childPosition, View convertView) {
        ((TextView) convertView.findViewById(R.id.products_overdraft_type_value)).setText(overdrafts.get(childPosition).getOverdraftType());
        ((TextView) convertView.findViewById(R.id.products_overdraft_currency_value)).setText(overdrafts.get(childPosition).getCurrency());
        ((TextView) convertView.findViewById(R.id.products_overdraft_money_limit)).setText(overdrafts.get(childPosition).getOverdraftLimit() + "");
        TextView detailedButton = (TextView) convertView.findViewById(R.id.products_list_detailed_button);
        ((TextView) convertView.findViewById(R.id.products_overdraft_amount_value)).setText(overdrafts.get(childPosition).getAvailableAmount() + "");
        detailedButton.setOnClickListener(productDetailedButtonClickListener);
        detailedButton.setTag(overdraft + overdrafts.get(childPosition).getOverdraftId());
    }

    private void setCreditCardInfo(int groupPosition, int childPosition, View convertView) {
        ((TextView) convertView.findViewById(R.id.products_credit_card_type_value)).setText(creditCards.get(childPosition).getCardType() + "");
        ((TextView) convertView.findViewById(R.id.products_credit_card_exp_date)).setText(Utils.formatCardDate(creditCards.get(childPosition).getExpDate()));
        ((TextView) convertView.findViewById(R.id.products_credit_card_card_number)).setText(context.getString(R.string.asterisks) + " " + creditCards.get(childPosition).getCardLastNumbers());
        ((TextView) convertView.findViewById(R.id.products_credit_card_holder)).setText(creditCards.get(childPosition).getCardHolder());

        TextView detailedButton = (TextView) convertView.findViewById(R.id.products_list_detailed_button);
        detailedButton.setOnClickListener(productDetailedButtonClickListener);
        // The tag is "creditcard_" followed by the card id.
        detailedButton.setTag(creditcard + creditCards.get(childPosition).getCardId());
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private static class ParentViewHolder {
        private TextView lblListHeader;
        private ImageView expandIndicator;
    }

    /**
     * Tag prefixes for the detail buttons. None of them is a prefix of another, so the startsWith
     * checks in the listener cannot mistake one type for another.
     */
    String loan = "loan_";
    String overdraft = "overdraft_";
    String creditcard = "creditcard_";
    String deposit = "deposit_";
    private View.OnClickListener productDetailedButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomFragment f;
            Bundle args = new Bundle();
            // The button tag is a prefix plus an id. For "loan_42", startsWith matches and
            // substring(5) gives "42", which is stored as productLoanId.
            if (v.getTag().toString().startsWith(loan)) {
                f = new ClientLoanDetailsFragment();
                args.putString("productLoanId", v.getTag().toString().substring(loan.length()));
            } else if (v.getTag().toString().startsWith(overdraft)) {
                f = new ClientOverdraftDetailsFragment();
                args.putString("productOverdraftId", v.getTag().toString().substring(overdraft.length()));
            } else if (v.getTag().toString().startsWith(creditcard)) {
                f = new CreditCardDetailsFragment();
                args.putString("productCardId", v.getTag().toString().substring(creditcard.length()));
            } else {
                f = new ClientDepositDetailsFragment();
                args.putString("productDepositId", v.getTag().toString().substring(deposit.length()));
            }
            // The arguments are set before the fragment is added. The context given to the
            // constructor must be a TabActivity for the cast on the next line to work.
            f.setArguments(args);
            ((TabActivity) context).addFragment(f);
        }
    };

}
