/*
 * Shows the outcome of each transfer in a basket payment: recipient name and account on every row,
 * and either the amount or a red failure message. Rows are recycled through a ViewHolder kept as
 * each row's tag.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.mbs.api.bean.BasketPaymentResultItem;

public class BasketPaymentResultAdapter extends BaseAdapter {

    private List<BasketPaymentResultItem> basketPaymentResultItems;
    private Context context;

    public BasketPaymentResultAdapter(List<BasketPaymentResultItem> basketPaymentResultItems, Context context) {
        this.basketPaymentResultItems = basketPaymentResultItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return basketPaymentResultItems.size();
    }

    @Override
    public BasketPaymentResultItem getItem(int i) {
        return basketPaymentResultItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        // Children are looked up only when a row is first inflated; recycled rows reuse the cached
        // holder.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.payed_basket_item,
                    viewGroup, false);

            viewHolder = new ViewHolder();

            viewHolder.recipientName = (TextView) convertView.findViewById(R.id.recipient_name);
            viewHolder.recipientAccountNumber = (TextView) convertView.findViewById(R.id.recipient_account_number);
            viewHolder.amountName = (TextView) convertView.findViewById(R.id.amount_name);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.amountMiddleView = convertView.findViewById(R.id.amount_middle_view);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BasketPaymentResultItem basketPaymentResultItem = basketPaymentResultItems.get(position);

        // A failed transfer hides the amount label and the view between them, and shows the
        // payment_failed text in red in place of the amount.
        if (basketPaymentResultItem.isTransferFailed()) {
            viewHolder.amountName.setVisibility(View.GONE);
            viewHolder.amountMiddleView.setVisibility(View.GONE);
            viewHolder.amount.setText(context.getResources().getString(R.string.payment_failed));
            viewHolder.amount.setTextColor(context.getResources().getColor(R.color.information_badge_red));

        }else {
            // Each visibility and colour is set again in this branch, because a recycled row may
            // still carry a failed row's state.
            viewHolder.amountName.setVisibility(View.VISIBLE);
            viewHolder.amountMiddleView.setVisibility(View.VISIBLE);
            viewHolder.amount.setText(basketPaymentResultItem.getAmount());
            viewHolder.amount.setTextColor(context.getResources().getColor(R.color.default_text_color_dark));
        }

        viewHolder.recipientName.setText(basketPaymentResultItem.getRecipientName());
        viewHolder.recipientAccountNumber.setText(basketPaymentResultItem.getRecipientAccountNumber());



        return  convertView;
    }

    /**
     * Cached child views of one result row.
     */
    private static class ViewHolder {

        TextView recipientName;
        TextView recipientAccountNumber;
        TextView amountName;
        TextView amount;


        View amountMiddleView;
    }
}
