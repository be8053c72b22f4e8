/*
 * Wraps the hellocharts line chart so callers register this package's listener and get points
 * already cast to this package's PointValue. setOnValueTouchListener adapts the callback, and all
 * other behaviour comes from the base view.
 */
package org.dratevel.ksbmobilebank.ui.components.chart.view;

import android.content.Context;
import android.util.AttributeSet;

import org.dratevel.ksbmobilebank.ui.components.chart.listener.LineChartOnValueSelectListener;
import org.dratevel.ksbmobilebank.ui.components.chart.model.PointValue;

/**
 * hellocharts line chart that reports selected points as this package's PointValue, which every
 * point of its data must be.
 */
public class LineChartView extends lecho.lib.hellocharts.view.LineChartView {

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueTouchListener(final LineChartOnValueSelectListener listener) {
        setOnValueTouchListener(new lecho.lib.hellocharts.listener.LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, lecho.lib.hellocharts.model.PointValue value) {
                // The cast is not checked against the chart data, so a point built some other way
                // fails here when it is selected, not when the data is set.
                listener.onValueSelected(lineIndex, pointIndex, (PointValue) value);
            }

            @Override
            public void onValueDeselected() {
                listener.onValueDeselected();
            }
        });
    }
}
