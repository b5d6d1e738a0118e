// Stand-in for the chart library's crosshair type: only the members this project calls.
package com.rentavan.charts;

public class Crosshair {

    private final ShinobiChart chart;
    final CrosshairStyle style = new CrosshairStyle();
    DataPoint<?, ?> focus;
    CartesianSeries<?> series;
    private boolean lineSeriesInterpolationEnabled;

    Crosshair(ShinobiChart chart) {
        this.chart = chart;
    }

    public void setFocus(DataPoint<?, ?> focus) {
        this.focus = focus;
        chart.redrawChart();
    }

    public CrosshairStyle getStyle() {
        return style;
    }

    public void setLineSeriesInterpolationEnabled(boolean enabled) {
        lineSeriesInterpolationEnabled = enabled;
    }

    /**
     * Moves the crosshair onto the series at the focus point and reports it to the chart's
     * tracking listener. Series without crosshair are ignored.
     */
    void c(CartesianSeries<?> onSeries, DataPoint<?, ?> focusPoint, DataPoint<?, ?> minSnap, DataPoint<?, ?> maxSnap) {
        if (!onSeries.crosshairEnabled) {
            return;
        }
        series = onSeries;
        focus = focusPoint;
        if (chart.trackingListener != null) {
            chart.trackingListener.onTrackingInfoChanged(this, focusPoint, minSnap, maxSnap);
        }
        chart.redrawChart();
    }
}
