/*
 * A spinner adapter over two arrays, display values and keys. The closed spinner and its drop-down
 * each use their own layout and holder type, and both show values[position]. The count and every
 * label come from values. Keys are only stored here and handed back through getKeys.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.dratevel.ksbmobilebank.R;

public class DefaultSpinnerAdapter extends BaseAdapter {
	private String[] values, keys;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * These fields hold only the holder of the last view bound. Each getView or getDropDownView
	 * call reassigns them before using them.
	 */
	private ParentViewHolder pvh;
	private ChildViewHolder cvh;

	public DefaultSpinnerAdapter(String[] values, String[] keys,
			Context context) {
		this.values = values;
		this.keys = keys;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public String[] getValues() {
		return values;
	}

	public String[] getKeys() {
		return keys;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public String getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new closed-spinner view is inflated and its TextView cached as the tag. Recycled views
		// reuse that cached view.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.default_service_spinner_item, parent, false);
			pvh = new ParentViewHolder();
			pvh.textView = (TextView) convertView
					.findViewById(R.id.service_spinner_parent_text);
			convertView.setTag(pvh);
		} else
			pvh = (ParentViewHolder) convertView.getTag();

		pvh.textView.setText(values[position]);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows use a separate layout and also cache the divider view, whose visibility
		// is set on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.default_servivce_spiner_dropdown_item, parent,
					false);
			cvh = new ChildViewHolder();
			cvh.textView = (TextView) convertView
					.findViewById(R.id.service_spinner_drop_text);
			cvh.divider = convertView
					.findViewById(R.id.service_spinner_divider);
			convertView.setTag(cvh);
		} else
			cvh = (ChildViewHolder) convertView.getTag();
		cvh.textView.setText(values[position]);
		// only the last entry has no divider; recycled views get it back
		if (position == getCount() - 1)
			cvh.divider.setVisibility(View.GONE);
		else
			cvh.divider.setVisibility(View.VISIBLE);
		return convertView;
	}

	private static class ParentViewHolder {
		private TextView textView;
	}

	private static class ChildViewHolder {
		private TextView textView;
		private View divider;
	}
}
