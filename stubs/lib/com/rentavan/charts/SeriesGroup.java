// Stand-in for the chart library's series group type: only the members this project calls.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Series laid out together, so a change to one moves the others.
 */
class SeriesGroup {

    interface Provider {
        SeriesGroup getSeriesGroup(CartesianSeries<?> series);
    }

    private final List<Series<?>> series = new ArrayList<>();

    private SeriesGroup() {
    }

    /**
     * The group of the retained series and the changed series, each once.
     */
    static SeriesGroup create(List<Series<?>> retainedSeries, List<Series<?>> changedSeries,
                              ChartCore owner, TransitionSupport.Source animationSource) {
        SeriesGroup group = new SeriesGroup();
        group.series.addAll(retainedSeries);
        for (Series<?> changed : changedSeries) {
            if (!group.series.contains(changed)) {
                group.series.add(changed);
            }
        }
        return group;
    }

    List<Series<?>> getSeries() {
        return series;
    }

    /**
     * Adds and removes the given series (either may be null) and has every member drawn anew.
     */
    void update(Series<?> added, Series<?> removed) {
        if (added != null && !series.contains(added)) {
            series.add(added);
        }
        series.remove(removed);
        for (Series<?> member : series) {
            member.renderData.invalidate();
        }
    }
}
