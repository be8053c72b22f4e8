/*
 * Plain holder that pairs an int header title with an array of ObjectDrawerRow entries; the
 * setters store the values exactly as given.
 */
package org.dratevel.ksbmobilebank.ui.adapters;

public class ObjectDrawerItem {

    private int headerTitle;

    public int getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(int headerTitle) {
        this.headerTitle = headerTitle;
    }

    public ObjectDrawerRow[] getRows() {
        return rows;
    }

    public void setRows(ObjectDrawerRow[] rows) {
        this.rows = rows;
    }

    private ObjectDrawerRow[] rows;
}
