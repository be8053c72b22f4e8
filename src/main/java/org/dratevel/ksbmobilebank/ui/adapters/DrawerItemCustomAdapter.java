/*
 * Feeds a navigation drawer through SectionAdapter. Each ObjectDrawerItem in data is one section,
 * with a header title string resource and an array of ObjectDrawerRow entries. Headers reuse
 * convertView, while rows are inflated fresh on each call from the layout id passed in. setChecked
 * stores a highlight index and calls notifyDataSetChanged, and getRowView decodes that index into
 * a section and a row.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.dratevel.ksbmobilebank.R;

/**
 * This is Adapter for Drawer layout
 * extends from sectionAdapter for creating categories in Drawer layout
 * 
 */

public class DrawerItemCustomAdapter extends SectionAdapter {

	Context mContext;
	int layoutResourceId;
	ObjectDrawerItem data[] = null;
	LayoutInflater mInflater;
	/**
	 * Starts at -2, which matches no row in either section, so nothing is highlighted until
	 * setChecked is called.
	 */
	private int checked;

	public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, ObjectDrawerItem[] data) {
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.data = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checked = -2;
	}

	public void setChecked(int checked) {
		this.checked = checked;
		notifyDataSetChanged();
	}

	@Override
	public int numberOfSections() {
		return data.length;
	}

	@Override
	public int numberOfRows(int section) {
		return data[section].getRows().length;
	}

	@Override
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {
		// The cast requires the stored Context to be an Activity. convertView is ignored, so every
		// row starts with its layout's own background, and a row that loses the highlight needs no
		// reset.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		View listItem = inflater.inflate(layoutResourceId, parent, false);
		ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.drawer_list_item_icon);
		TextView textViewName = (TextView) listItem.findViewById(R.id.drawer_list_item_text);

		ObjectDrawerRow drawerRow = data[section].getRows()[row];

		imageViewIcon.setImageResource(drawerRow.getIcon());
		textViewName.setText(drawerRow.getName());
		// Values of 2 and up select section 1 row checked − 2, so 3 selects its row 1. Lower
		// values select the section 0 row whose index equals checked.
		if (checked > 1 && section == 1) {
			if (checked - 2 == row)
				listItem.setBackgroundResource(R.color.account_details_bottom_background_color);
		} else if(checked == row && section == 0) {
			listItem.setBackgroundResource(R.color.account_details_bottom_background_color);
		}

		return listItem;
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		// Headers are inflated without a parent and reused whenever a convertView is passed in.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.drawer_list_category, null);

		((TextView) convertView.findViewById(R.id.drawer_list_header_text)).setText(mContext.getString(data[section].getHeaderTitle()));

		return convertView;
	}

	@Override
	public Object getRowItem(int section, int row) {
		// Returns the ObjectDrawerRow at that position, the same object getRowView draws.
		return data[section].getRows()[row];
	}
}
