/*
 * Builds the time-based altitude and speed line charts for a route and links them to a listener.
 * setupChartForChartDataType sets both axes with the right unit and thins long point lists through
 * shrinkToSize. It turns each point with a parseable time into a (time, value) pair. It then
 * either reports an empty series to the listener or adds the line series and wires up the
 * crosshair. Crosshair moves flow back through IShinobiChartListener.onCrosshairChanged, and
 * showMarker lets callers move the crosshair from outside. Every member is static, so the helper
 * keeps no state of its own; the chart objects hold it.
 */
package com.ixredex.suzuki_app.features.tours.tourmap.utilities;

import android.content.Context;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.utility.DateTimeUtils;
import com.ixredex.suzuki_app.utility.FormatUtils;
import com.ixredex.suzuki_app.utility.RoutePoint;
import com.rentavan.charts.CartesianSeries;
import com.rentavan.charts.Crosshair;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.LineSeries;
import com.rentavan.charts.NumberAxis;
import com.rentavan.charts.SeriesStyle;
import com.rentavan.charts.ShinobiChart;
import com.rentavan.charts.SimpleDataAdapter;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShinobiChartHelper {

    /**
     * Limit passed to shrinkToSize; a route with fewer than twice this many points is drawn in
     * full.
     */
    private static final int CHART_ITEM_LIMIT = 10000;

    /**
     * Callbacks the charts send to their owner: changes of crosshair focus, and a series made up
     * only of zeros.
     */
    public interface IShinobiChartListener {
        void onCrosshairChanged(DataPoint<Date, Double> focus);

        void onNullSeriesDetected(ChartDataType dataType);
    }

    public enum ChartDataType {
        ALTITUDES, SPEED;
    }

    public static void setupChartForAltitudes(Context context, ShinobiChart chart, List<RoutePoint> routePoints, IShinobiChartListener listener) {
        setupChartForChartDataType(context, chart, routePoints, listener, ChartDataType.ALTITUDES);

    }

    public static void setupChartForSpeeds(Context context, ShinobiChart chart, List<RoutePoint> routePoints, IShinobiChartListener listener) {
        setupChartForChartDataType(context, chart, routePoints, listener, ChartDataType.SPEED);

    }

    public static void setupChartForChartDataType(Context context, ShinobiChart chart, List<RoutePoint> routePoints, IShinobiChartListener listener, ChartDataType chartDataType) {
        // Axes are set before the data is checked, so even a chart that ends up in its empty state
        // already has both axes.
        switch (chartDataType) {
            case SPEED:
                setupAxis(context, chart, context.getString(R.string.unit_kmh));
                break;
            case ALTITUDES:
                setupAxis(context, chart, context.getString(R.string.unit_m));
                break;
        }

        SimpleDataAdapter<Date, Double> dataAdapter = new SimpleDataAdapter<>();
        // Starts true, so a list with no points, or with no parseable times, also counts as empty
        // and is never drawn.
        boolean allZeros = true;
        for (RoutePoint routePoint : (List<RoutePoint>) shrinkToSize(routePoints, CHART_ITEM_LIMIT)) {
            Date date =
                    DateTimeUtils.parse(routePoint.getDaytime(), DateTimeUtils.Format.TIME_FULL);
            // Points without a parseable time are left out of the series entirely, whereas values
            // that fail to parse become 0 and stay in.
            if (date != null) {
                Double yValue = null;
                switch (chartDataType) {
                    case SPEED:
                        yValue = FormatUtils.Double.tryParse(routePoint.getSpeed(), 0d);
                        break;
                    case ALTITUDES:
                        yValue = FormatUtils.Double.tryParse(routePoint.getAltitude(), 0d);
                        break;
                }

                // The series stays "empty" only while every value is zero
                if (allZeros && yValue == 0d) {
                    allZeros = true;
                } else {
                    allZeros = false;
                }

                dataAdapter.add(new DataPoint<>(new Date(date.getTime()), yValue));
            }
        }

        // An all-zero series is not added to the chart, so that chart gets no series and no
        // crosshair listener; showing it as empty is left to the listener.
        if (allZeros) {
            listener.onNullSeriesDetected(chartDataType);
        } else {
            applyToChart(context, chart, dataAdapter);
            setupShinobiChartCrosshair(context, chart, listener);
        }
    }

    private static void applyToChart(Context context, ShinobiChart chart, DataAdapter<Date, Double> dataAdapter) {
        LineSeries lineSeries = new LineSeries();
        setupShinobiChartLineSeries(context, lineSeries);
        lineSeries.setDataAdapter(dataAdapter);

        // Adds rather than replaces, so each call puts one more series on the chart.
        chart.addSeries(lineSeries);
        chart.redrawChart();
    }

    private static void setupAxis(Context context, ShinobiChart shinobiChart, String unit) {

        // add a DateTimeAxis as the x-axis
        DateTimeAxis dateTimeAxis = new DateTimeAxis();
        dateTimeAxis.getStyle().setLineWidth(0);
        dateTimeAxis.getStyle().getGridlineStyle().setGridlinesShown(false);
        dateTimeAxis.getStyle().getTickStyle().setLabelsShown(true);
        dateTimeAxis.getStyle().getTickStyle().setLabelTextSize(12f);
        dateTimeAxis.getStyle().getTickStyle().setLabelColor(context.getResources().getColor(R.color.white));
        dateTimeAxis.enableGesturePanning(true);
        dateTimeAxis.enableGestureZooming(true);
        // Reserves label space for text as wide as an hh:mm:ss time.
        dateTimeAxis.setExpectedLongestLabel("99:99:99");

        // add a NumberAxis as the y-axis
        NumberAxis numberAxis = new NumberAxis();
        numberAxis.getStyle().setLineWidth(0);
        numberAxis.getStyle().getGridlineStyle().setGridlinesShown(false);
        numberAxis.getStyle().getTickStyle().setLabelTextSize(12f);
        numberAxis.getStyle().getTickStyle().setLabelColor(context.getResources().getColor(R.color.white));
        // Values are shown with at most two decimals, then a space and the unit; for example,
        // 123.456 is labelled 123.46 followed by the unit.
        numberAxis.setLabelFormat(new DecimalFormat("#.## " + unit));
        numberAxis.enableGesturePanning(true);
        numberAxis.enableGestureZooming(true);
        numberAxis.setExpectedLongestLabel("199.99" + unit);
        numberAxis.setRangePaddingHigh(20);

        shinobiChart.setXAxis(dateTimeAxis);
        shinobiChart.setYAxis(numberAxis);
    }

    private static void setupShinobiChartLineSeries(final Context context, LineSeries lineSeries) {
        lineSeries.setCrosshairEnabled(true);
        lineSeries.getStyle().setLineWidth(3f);
        lineSeries.getStyle().setLineColor(context.getResources().getColor(R.color.suzuki_chart_series));
        lineSeries.getStyle().setFillStyle(SeriesStyle.FillStyle.FLAT);
        lineSeries.getStyle().setAreaLineColor(context.getResources().getColor(R.color.suzuki_chart_series));
        lineSeries.getStyle().setAreaLineWidth(1f);
        lineSeries.getStyle().setAreaColor(context.getResources().getColor(R.color.suzuki_chart_area));
    }

    private static void setupShinobiChartCrosshair(final Context context, ShinobiChart chart, IShinobiChartListener listener) {
        // Sets the crosshair's focus to the tracked point first so it is drawn there, then passes
        // the same focus on to the listener.
        chart.setOnTrackingInfoChangedForCrosshairListener((crosshair, focus, minSnapPoint, maxSnapPoint) -> {
            crosshair.setFocus(focus);
            listener.onCrosshairChanged(focus);
        });

        Crosshair crosshair = chart.getCrosshair();
        crosshair.getStyle().setLineColor(context.getResources().getColor(R.color.white));
        crosshair.getStyle().setLineWidth(3);
        crosshair.setLineSeriesInterpolationEnabled(true);
    }

    public static void showMarker(ShinobiChart chart, DataPoint point) {
        Crosshair crosshair = chart.getCrosshair();
        // Moves the crosshair to the given point through the library's internal method
        try {
            Method c = crosshair.getClass().getDeclaredMethod("c", CartesianSeries.class, DataPoint.class, DataPoint.class, DataPoint.class);
            c.setAccessible(true);
            // Uses the first series on the chart, which is the one applyToChart adds, and passes
            // the same point for all three point arguments.
            c.invoke(crosshair, chart.getSeries().get(0), point, point, point);
        } catch (Exception e) {
            // Any failure to find or call the method is printed and ignored; the chart is still
            // redrawn below.
            e.printStackTrace();
        }
        chart.redrawChart();
    }

    // Keeps every n-th element so that roughly `limit` elements remain
    public static List shrinkToSize(List original, int limit) {
        // A limit of 0 returns the list unchanged instead of dividing by zero.
        if (limit == 0)
            return original;
        List result = new ArrayList();
        int divider, i;

        // Integer division rounds down, so the result can hold almost twice the limit. For
        // example, 25,000 items with a limit of 10,000 give a divider of 2 and keep indices 0, 2,
        // 4 and so on, for 12,500 items. Below twice the limit the divider is 1 and every item is
        // kept.
        divider = original.size() / limit;
        divider = Math.max(1, divider);
        i = 0;

        while (i < original.size()) {
            // Index 0 is always kept, so the route start stays on the chart; the final point is
            // kept only when its index is a multiple of the divider.
            if (i % divider == 0) {
                result.add(original.get(i));
            }
            i++;
        }
        return result;
    }

}
