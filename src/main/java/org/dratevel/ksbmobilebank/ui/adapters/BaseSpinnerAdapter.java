package org.dratevel.ksbmobilebank.ui.adapters;

/**
 * List adapter for a Spinner. BaseAdapter already draws the open list with getView; subclasses
 * override getDropDownView for a different look.
 */
public abstract class BaseSpinnerAdapter<ItemType> extends BaseListAdapter<ItemType> {
}
