package org.dratevel.ksbmobilebank.ui.components.chart.model;

/**
 * hellocharts viewport; the copy is what the chart screens start from.
 */
public class Viewport extends lecho.lib.hellocharts.model.Viewport {

    public Viewport(lecho.lib.hellocharts.model.Viewport viewport) {
        super(viewport);
    }
}
