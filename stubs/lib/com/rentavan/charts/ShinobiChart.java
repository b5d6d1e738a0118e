// Stand-in for the chart library's chart type: only the members this project calls.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShinobiChart extends ChartCore {

    public interface OnTrackingInfoChangedForCrosshairListener {
        void onTrackingInfoChanged(Crosshair crosshair, DataPoint focus, DataPoint minSnap, DataPoint maxSnap);
    }

    final ChartStyle style = new ChartStyle();
    final Crosshair crosshair = new Crosshair(this);
    final List<Series<?>> series = new ArrayList<>();
    private Axis<?, ?> xAxis;
    private Axis<?, ?> yAxis;
    OnTrackingInfoChangedForCrosshairListener trackingListener;

    ShinobiChart(ChartView renderer) {
        super(renderer);
    }

    public ChartStyle getStyle() {
        return style;
    }

    public void setXAxis(Axis<?, ?> axis) {
        xAxis = axis;
    }

    public void setYAxis(Axis<?, ?> axis) {
        yAxis = axis;
    }

    /**
     * Adds the series against the chart's current x and y axes.
     */
    public void addSeries(Series<?> newSeries) {
        addSeries(newSeries, xAxis, yAxis);
    }

    public void addSeries(Series<?> newSeries, Axis<?, ?> x, Axis<?, ?> y) {
        synchronized (RenderLock.lock) {
            series.add(newSeries);
            newSeries.chart = this;
            newSeries.host = this;
            if (newSeries instanceof CartesianSeries) {
                ((CartesianSeries<?>) newSeries).axisSet = new Axis<?, ?>[] {x, y};
            }
        }
    }

    public void removeSeries(Series<?> oldSeries) {
        synchronized (RenderLock.lock) {
            if (series.remove(oldSeries)) {
                oldSeries.chart = null;
                oldSeries.host = null;
                if (oldSeries instanceof CartesianSeries) {
                    ((CartesianSeries<?>) oldSeries).axisSet = null;
                }
            }
        }
        redrawChart();
    }

    public List<Series<?>> getSeries() {
        return Collections.unmodifiableList(series);
    }

    public void redrawChart() {
        renderer.requestRender();
    }

    public Crosshair getCrosshair() {
        return crosshair;
    }

    public void setOnTrackingInfoChangedForCrosshairListener(OnTrackingInfoChangedForCrosshairListener listener) {
        trackingListener = listener;
    }
}
