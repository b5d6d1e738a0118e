// Stand-in for the chart library's renderer: only the members this project calls.
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Draws the chart's line series as polylines scaled to their own data range, and the crosshair as a
 * vertical line at its focus. Axes and labels are not drawn.
 */
public class ChartView extends View {

    private final ShinobiChart chart = new ShinobiChart(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ChartRect plot = new ChartRect();

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShinobiChart getShinobiChart() {
        return chart;
    }

    // No surface or thread runs behind this view, so the lifecycle calls have nothing to hold.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        requestRender();
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    void requestRender() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(chart.style.backgroundColor);
        plot.setBounds(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(chart.style.plotAreaBackgroundColor);
        canvas.drawRect((float) plot.left, (float) plot.top, (float) plot.right, (float) plot.bottom, paint);
        synchronized (RenderLock.lock) {
            for (Series<?> series : chart.series) {
                // Only line series are drawn; a series of any other type added to the chart is
                // skipped.
                if (series instanceof LineSeries && !Series.isHidden(series.getVisibility())) {
                    drawLine(canvas, (LineSeries) series);
                }
            }
            drawCrosshair(canvas);
        }
    }

    private void drawLine(Canvas canvas, LineSeries series) {
        // Each series is scaled to its own data range rather than to a range shared through its
        // axes, so two series on the same axes need not line up; of the axis settings only the y
        // axis's high range padding counts.
        double[] range = range(series);
        if (range == null) {
            return;
        }
        List<? extends DataPoint<?, ?>> points = series.dataAdapter.dataPoints;
        Path line = new Path();
        for (int i = 0; i < points.size(); i++) {
            DataPoint<?, ?> point = points.get(i);
            float x = x(DataPoint.value(point.x), range);
            float y = y(DataPoint.value(point.y), range);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        LineSeriesStyle style = series.getStyle();
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (style.fillStyle == SeriesStyle.FillStyle.FLAT) {
            // The area runs from the line down to the bottom of the plot area.
            Path area = new Path(line);
            area.lineTo(x(DataPoint.value(points.get(points.size() - 1).x), range), (float) plot.bottom);
            area.lineTo(x(DataPoint.value(points.get(0).x), range), (float) plot.bottom);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.areaColor);
            canvas.drawPath(area, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(style.areaLineColor);
            paint.setStrokeWidth(style.areaLineWidth);
            canvas.drawPath(area, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(style.lineColor);
        paint.setStrokeWidth(style.lineWidth);
        canvas.drawPath(line, paint);
    }

    private void drawCrosshair(Canvas canvas) {
        Crosshair crosshair = chart.crosshair;
        if (crosshair.focus == null || crosshair.series == null || !chart.series.contains(crosshair.series)) {
            return;
        }
        double[] range = range(crosshair.series);
        if (range == null) {
            return;
        }
        float x = x(DataPoint.value(crosshair.focus.x), range);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(crosshair.style.lineColor);
        paint.setStrokeWidth(crosshair.style.lineWidth);
        canvas.drawLine(x, (float) plot.top, x, (float) plot.bottom, paint);
    }

    /**
     * x minimum, x maximum, y minimum and y maximum of the series' data, the y maximum raised by
     * the range padding of a NumberAxis used as its y axis. Null without data.
     */
    private static double[] range(Series<?> series) {
        if (series.dataAdapter == null || series.dataAdapter.dataPoints.isEmpty()) {
            return null;
        }
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        for (DataPoint<?, ?> point : series.dataAdapter.dataPoints) {
            minX = Math.min(minX, DataPoint.value(point.x));
            maxX = Math.max(maxX, DataPoint.value(point.x));
        }
        double maxY = series.getMaxY();
        if (series instanceof CartesianSeries) {
            Axis<?, ?>[] axes = ((CartesianSeries<?>) series).axisSet;
            if (axes != null && axes[1] instanceof NumberAxis) {
                maxY += ((NumberAxis) axes[1]).rangePaddingHigh;
            }
        }
        return new double[] {minX, maxX, series.getMinY(), maxY};
    }

    private float x(double value, double[] range) {
        return (float) (plot.left + (value - range[0]) / span(range[0], range[1]) * plot.getWidth());
    }

    private float y(double value, double[] range) {
        return (float) (plot.bottom - (value - range[2]) / span(range[2], range[3]) * plot.getHeight());
    }

    private static double span(double min, double max) {
        return max > min ? max - min : 1;
    }
}
