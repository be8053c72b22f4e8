/*
 * Shows currency code strings in a Spinner: getView draws the closed spinner and getDropDownView
 * each row of the open list, each from its own layout. Views are recycled: a passed convertView is
 * reused and only its text, and in the open list its divider, is reset, so anything set for one
 * position must be set for every position.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.dratevel.ksbmobilebank.R;

/**
 * Spinner of currency codes, drawn with the default spinner rows.
 */
public class CurrencySpinnerAdapter extends BaseSpinnerAdapter<String> {
    private LayoutInflater inflater;

    public CurrencySpinnerAdapter(List<String> currencies, Context context) {
        setItemList(currencies);
        // Taken once from the context and used for every inflate.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.default_service_spinner_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.service_spinner_parent_text)).setText(getItem(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.default_servivce_spiner_dropdown_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.service_spinner_drop_text)).setText(getItem(position));
        // only the last entry has no divider
        convertView.findViewById(R.id.service_spinner_divider)
                .setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
