package org.dratevel.ksbmobilebank.ui.components.chart.model;

/**
 * hellocharts point whose label can carry an extra text, e.g. the date after the value.
 */
public class PointValue extends lecho.lib.hellocharts.model.PointValue {

    public PointValue(float x, float y) {
        super(x, y);
    }

    /**
     * Labels the point "label extra", e.g. "4.523 12.03.2015".
     */
    public PointValue setLabel(char[] label, String extra) {
        setLabel(new String(label) + " " + extra);
        return this;
    }
}
