// Stand-in for the chart library's series type: only the members this project calls.
package com.rentavan.charts;

public abstract class Series<T extends SeriesStyle> {

    private final T style;
    DataAdapter<?, ?> dataAdapter;
    ShinobiChart chart;
    ChartCore host;
    SeriesGroup.Provider groupProvider;
    // 0 VISIBLE, 1 INVISIBLE, 2 GONE
    private int visibility;
    private int transitionState;

    Animation<?> initialAnimation;
    Animation<?> followUpAnimation;
    Animation<?> currentAnimation;
    final RenderData renderData = new RenderData();

    SeriesAnimation seriesAnimation;
    float prevHeightProportion;
    float nextHeightProportion;
    float alpha = 1f;

    Series(T style) {
        this.style = style;
    }

    public T getStyle() {
        return style;
    }

    public void setDataAdapter(DataAdapter<?, ?> dataAdapter) {
        this.dataAdapter = dataAdapter;
        renderData.invalidate();
    }

    int getVisibility() {
        return visibility;
    }

    void setVisibility(int visibility) {
        this.visibility = visibility;
        renderData.invalidate();
    }

    static boolean isHidden(int visibility) {
        return visibility != 0;
    }

    boolean isAnimating() {
        return currentAnimation != null;
    }

    void setTransitionState(int state) {
        transitionState = state;
    }

    /** Smallest y value of the data, 0 without data. */
    double getMinY() {
        double min = Double.POSITIVE_INFINITY;
        if (dataAdapter != null) {
            for (DataPoint<?, ?> point : dataAdapter.dataPoints) {
                min = Math.min(min, DataPoint.value(point.y));
            }
        }
        return min == Double.POSITIVE_INFINITY ? 0 : min;
    }

    /** Largest y value of the data, 0 without data. */
    double getMaxY() {
        double max = Double.NEGATIVE_INFINITY;
        if (dataAdapter != null) {
            for (DataPoint<?, ?> point : dataAdapter.dataPoints) {
                max = Math.max(max, DataPoint.value(point.y));
            }
        }
        return max == Double.NEGATIVE_INFINITY ? 0 : max;
    }

    class RenderData {
        /** Nothing is cached: the chart holding the series is drawn again. */
        void invalidate() {
            if (chart != null) {
                chart.redrawChart();
            }
        }
    }
}
