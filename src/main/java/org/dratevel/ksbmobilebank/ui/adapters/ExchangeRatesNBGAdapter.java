/*
 * Backs a list of national-bank exchange rates, showing each currency's name, yesterday's and
 * today's rate, a flag and an up or down arrow. Rows are recycled through a ViewHolder stored in
 * the row's tag, so getView rewrites every field, including the flag and arrow images, to keep
 * stale values from a reused row from showing.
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
import org.dratevel.mbs.api.bean.NBGExchangeRate;

public class ExchangeRatesNBGAdapter extends BaseAdapter {

    private List<NBGExchangeRate> exchangeRateList;
    private Context context;
    NumberFormat formatter;

    public ExchangeRatesNBGAdapter(List<NBGExchangeRate> exchangeRateList, Context context) {
        this.exchangeRateList = exchangeRateList;
        this.context = context;
        // Rates are shown with exactly four decimals, so 2.5 prints as "2.5000" and 2.71828 as
        // "2.7183".
        formatter = new DecimalFormat("#0.0000");
    }

    @Override
    public int getCount() {
        return exchangeRateList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, unlike the typed getItem in the other rate adapter, so callers must cast
        // to NBGExchangeRate.
        return exchangeRateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0, so the id cannot identify a row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Without a row to recycle, the layout is inflated and its five child views are looked up
        // once and cached in a holder stored as the row's tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.exchange_rates_nbg_list_item, parent,
                    false);

            viewHolder = new ViewHolder();
            viewHolder.currencyUpDownImg = (ImageView) convertView.findViewById(R.id
                    .ic_currency_up_down_img);
            viewHolder.currencyName = (TextView) convertView.findViewById(R.id
                    .exchange_rate_currency_name);
            viewHolder.yesterdayRate = (TextView) convertView.findViewById(R.id
                    .exchange_rate_yesterday);
            viewHolder.todayRate = (TextView) convertView.findViewById(R.id.exchange_rate_today);
            viewHolder.currencyFlag = (ImageView) convertView.findViewById(R.id.currency_flag);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is framed with bars, so "Euro" is shown as "| Euro |".
        viewHolder.currencyName.setText("| " + exchangeRateList.get(position).getDisplayName() +
                " " +
                "|");
        // Yesterday's and today's rates use the same four-decimal formatter, so they line up for
        // comparison.
        viewHolder.yesterdayRate.setText(formatter.format(exchangeRateList.get(position)
                .getRateYesterday
                        ()));
        viewHolder.todayRate.setText(formatter.format(exchangeRateList.get(position).getRateToday
                ()));

        // The lookup uses the enum name of the id. -1 means no flag was found, and the image is
        // then cleared, so a recycled row shows no other currency's flag.
        int flag = UiUtils.getFlagForCurrency(exchangeRateList.get(position).getId().name(),
                context);
        if (flag != -1)
            viewHolder.currencyFlag.setImageResource(flag);
        else
            viewHolder.currencyFlag.setImageDrawable(null);

        // The arrow compares today's rate with yesterday's: 2.6 against 2.5 shows the up icon, 2.4
        // against 2.5 the down icon, and equal rates set a transparent image so a recycled row
        // loses any earlier arrow.
        if (exchangeRateList.get(position).getRateToday() > exchangeRateList.get(position)
                .getRateYesterday())
            viewHolder.currencyUpDownImg.setImageResource(R.drawable.ic_currency_up);
        else if (exchangeRateList.get(position).getRateToday() < exchangeRateList.get(position)
                .getRateYesterday())
            viewHolder.currencyUpDownImg.setImageResource(R.drawable.ic_currency_down);
        else
            viewHolder.currencyUpDownImg.setImageResource(android.R.color.transparent);

        return convertView;
    }

    /**
     * Caches the five child views of one row, including the arrow image that getView always
     * rewrites.
     */
    private static class ViewHolder {
        TextView currencyName;
        TextView yesterdayRate;
        TextView todayRate;
        ImageView currencyFlag;
        ImageView currencyUpDownImg;
    }
}
