package org.dratevel.ksbmobilebank.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flattens sections of rows into one list. A section with a header takes one list position before
 * its rows; headers can't be clicked and getItem gives null for them.
 */
public abstract class SectionAdapter extends BaseAdapter {

	public abstract int numberOfSections();

	public abstract int numberOfRows(int section);

	public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

	public abstract boolean hasSectionHeaderView(int section);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	public abstract Object getRowItem(int section, int row);

	/**
	 * Returns {section, row} of a list position; row is -1 for a section header. Example: two
	 * sections with headers and 2 rows each give position 4 as {1, 0}.
	 */
	private int[] locate(int position) {
		for (int section = 0; ; section++) {
			if (hasSectionHeaderView(section)) {
				if (position == 0)
					return new int[] { section, -1 };
				position--;
			}
			if (position < numberOfRows(section))
				return new int[] { section, position };
			position -= numberOfRows(section);
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < numberOfSections(); section++)
			count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
		return count;
	}

	/**
	 * The row item at a list position, or null for a section header.
	 */
	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		return at[1] < 0 ? null : getRowItem(at[0], at[1]);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return locate(position)[1] >= 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent)
				: getRowView(at[0], at[1], convertView, parent);
	}
}
