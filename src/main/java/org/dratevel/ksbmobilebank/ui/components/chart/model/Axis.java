package org.dratevel.ksbmobilebank.ui.components.chart.model;

/**
 * hellocharts axis with the app's names for its colours.
 */
public class Axis extends lecho.lib.hellocharts.model.Axis {

    /**
     * Colour of the axis and its separation lines.
     */
    public Axis setAxisColor(int color) {
        setLineColor(color);
        return this;
    }

    public Axis setAxisLabelColor(int color) {
        setTextColor(color);
        return this;
    }
}
