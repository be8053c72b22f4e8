/*
 * Lists baskets by name for a dialog chooser, using a LayoutInflater supplied by the caller. Each
 * row is a single TextView cached in a ViewHolder tag. getItem returns the Basket itself.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.dratevel.ksbmobilebank.R;
import org.dratevel.mbs.api.bean.Basket;

public class DialogBasketChooseAdapter extends BaseAdapter {

    private List<Basket> baskets;
    LayoutInflater inflater;

    public DialogBasketChooseAdapter(List<Basket> baskets, LayoutInflater inflater) {
        this.baskets = baskets;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return baskets.size();
    }

    @Override
    public Basket getItem(int position) {
        return baskets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can be told apart only by position or through getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.basket_list_item, parent, false);
            viewHolder.basketName = (TextView) convertView.findViewById(R.id.basket_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.basketName.setText(baskets.get(position).getName());
        // The text color is set to black in code on every bind, whatever the layout specifies.
        viewHolder.basketName.setTextColor(Color.BLACK);

        return convertView;
    }

    private static class ViewHolder {
        TextView basketName;
    }

}
