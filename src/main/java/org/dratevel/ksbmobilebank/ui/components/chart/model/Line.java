package org.dratevel.ksbmobilebank.ui.components.chart.model;

import java.util.List;

/**
 * hellocharts line of this package's points.
 */
public class Line extends lecho.lib.hellocharts.model.Line {

    @SuppressWarnings("unchecked")
    public Line(List<PointValue> values) {
        super((List) values);
    }

    /**
     * hellocharts draws no dashes, so the dash colour goes to the line's points.
     */
    public Line setDashColor(int color) {
        setPointColor(color);
        return this;
    }
}
