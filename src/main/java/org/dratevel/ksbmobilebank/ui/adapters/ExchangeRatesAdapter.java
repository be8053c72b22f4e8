/*
 * Backs a list of bank exchange rates, turning each rate into a row with the currency name, buy
 * and sell rates to four decimals, and a flag image. Rows are recycled through a ViewHolder kept
 * in the view's tag, so every visible field is rewritten on each getView call.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.ksbmobilebank.utils.UiUtils;
import org.dratevel.mbs.api.bean.ExchangeRate;

public class ExchangeRatesAdapter extends BaseAdapter {

    private List<ExchangeRate> exchangeRateList;
    private Context context;
    NumberFormat formatter;

    public ExchangeRatesAdapter(List<ExchangeRate> exchangeRateList, Context context) {
        this.exchangeRateList = exchangeRateList;
        this.context = context;
        // The pattern always prints four decimals and at least one integer digit, so 2.5 becomes
        // "2.5000" and 0.12346 becomes "0.1235" after rounding.
        formatter = new DecimalFormat("#0.0000");
    }

    @Override
    public int getCount() {
        return exchangeRateList.size();
    }

    @Override
    public ExchangeRate getItem(int position) {
        return exchangeRateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in a new holder.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.exchange_rates_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.currencyName = (TextView) convertView.findViewById(R.id
                    .exchange_rate_currency_name);
            viewHolder.buyRate = (TextView) convertView.findViewById(R.id.exchange_rate_buy);
            viewHolder.sellRate = (TextView) convertView.findViewById(R.id.exchange_rate_sell);
            viewHolder.currencyFlag = (ImageView) convertView.findViewById(R.id.currency_flag);

            // The holder is stored on the row so a recycled row skips the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The display name is framed by bars and spaces, so a name "Euro" is shown as "| Euro |".
        viewHolder.currencyName.setText("| " + exchangeRateList.get(position).getDisplayName() +
                " " +
                "|");
        viewHolder.buyRate.setText(formatter.format(exchangeRateList.get(position).getBuyRate()));
        viewHolder.sellRate.setText(formatter.format(exchangeRateList.get(position).getSellRate()));

        // The id's enum name is looked up. A result of -1 means no flag, and the image is then
        // cleared, so a recycled row shows no other currency's flag.
        int flag = UiUtils.getFlagForCurrency(exchangeRateList.get(position).getId().name(), context);
        if (flag != -1)
            viewHolder.currencyFlag.setImageResource(flag);
        else
            viewHolder.currencyFlag.setImageDrawable(null);

        return convertView;
    }

    /**
     * Caches the four child views of one row so that recycling does not repeat the lookups.
     */
    private static class ViewHolder {
        TextView currencyName;
        TextView buyRate;
        TextView sellRate;
        ImageView currencyFlag;
    }
}
