package org.dratevel.ksbmobilebank.ui.components.chart.listener;

import lecho.lib.hellocharts.listener.OnValueDeselectListener;

import org.dratevel.ksbmobilebank.ui.components.chart.model.PointValue;

/**
 * Told when a point of this package's LineChartView is selected or deselected.
 */
public interface LineChartOnValueSelectListener extends OnValueDeselectListener {

    void onValueSelected(int lineIndex, int pointIndex, PointValue value);
}
