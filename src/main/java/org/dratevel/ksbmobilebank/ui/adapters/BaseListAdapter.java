/*
 * Adapts a list of items for an Android list view: count, lookup and removal all work on the one
 * list in items, and subclasses only supply getView. getItem returns null past the end instead of
 * throwing, and the id of a row is simply its position.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<ItemType> extends BaseAdapter {

    protected List<ItemType> items = new ArrayList<>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemType getItem(int i) {
        // Only the upper bound is checked, so a negative index still throws.
        return i < items.size() ? items.get(i) : null;
    }

    public int addItem(ItemType item) {
        items.add(item);
        return items.size() - 1;
    }

    public void setItemList(List<ItemType> items) {
        // Keeps the caller's list itself, so later addItem, removeItem and clear change that list
        // too.
        this.items = items;
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void clear() {
        items.clear();
    }


    /**
     * Builds a new list holding the same item objects, so changes to the copy's order or size
     * leave items untouched.
     */
    public List<ItemType> copyItems() {
        List<ItemType> copy = new ArrayList<ItemType>();
        for (ItemType item : items) {
            copy.add(item);
        }
        return copy;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);


    protected void setItemSelector(int position, View convertView) {

    }

}
