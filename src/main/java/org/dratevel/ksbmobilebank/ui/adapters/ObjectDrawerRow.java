package org.dratevel.ksbmobilebank.ui.adapters;

/**
 * One drawer row: an icon drawable id and a name string id.
 */
public class ObjectDrawerRow {

    private int icon;
    private int name;

    public ObjectDrawerRow(int icon, int name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }
}
