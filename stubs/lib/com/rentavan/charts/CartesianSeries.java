// Stand-in for the chart library's cartesian series type: only the members this project calls.
package com.rentavan.charts;

public abstract class CartesianSeries<T extends SeriesStyle> extends Series<T> {

    // The x and y axis the series was added against, null while not in a chart.
    Axis<?, ?>[] axisSet;
    boolean crosshairEnabled;

    CartesianSeries(T style) {
        super(style);
    }

    public void setCrosshairEnabled(boolean enabled) {
        crosshairEnabled = enabled;
    }
}
