package org.dratevel.ksbmobilebank.ui.components.chart.model;

import java.util.List;

/**
 * hellocharts line chart data made of this package's lines.
 */
public class LineChartData extends lecho.lib.hellocharts.model.LineChartData {

    @SuppressWarnings("unchecked")
    public LineChartData(List<Line> lines) {
        super((List) lines);
    }
}
