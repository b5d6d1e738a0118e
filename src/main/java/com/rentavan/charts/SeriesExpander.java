/*
 * Turns one chart series into the list of series it stands for. A Cartesian series with both an
 * axis set and a group provider expands to every series of its group, or to an empty list when no
 * group is found. Any other series becomes a one-item list. The visible variant then drops series
 * that have no chart, are hidden or are animating.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
abstract class SeriesExpander {
    private static SeriesExpander singleSeries = new SeriesExpander() {
        @Override
        List<Series<?>> collectSeries(Series<?> series) {
            List<Series<?>> list = new ArrayList<Series<?>>();
            list.add(series);
            return list;
        }
    };

    private static SeriesExpander groupedSeries = new SeriesExpander() {
        @Override
        List<Series<?>> collectSeries(Series<?> series) {
            List<Series<?>> visibleSeries = new ArrayList<Series<?>>();

            SeriesGroup seriesGroup = series.groupProvider
                    .getSeriesGroup((CartesianSeries) series);

            if (seriesGroup != null) {
                visibleSeries.addAll(seriesGroup.getSeries());
            }
            return visibleSeries;
        }
    };

    private SeriesExpander() {
    }

    @Deprecated
    static List<Series<?>> expandSeries(Series<?> series) {
        // Both checks are needed, since the grouped strategy reads groupProvider and casts to
        // CartesianSeries.
        if (series.groupProvider != null && isGroupedCartesian(series)) {
            return groupedSeries.collectSeries(series);
        }
        return singleSeries.collectSeries(series);
    }

    @Deprecated
    static List<Series<?>> getVisibleSeries(Series<?> series) {
        return removeHidden(expandSeries(series));
    }

    abstract List<Series<?>> collectSeries(Series<?> series);

    private static boolean isGroupedCartesian(Series<?> series) {
        return series instanceof CartesianSeries
                && ((CartesianSeries) series).axisSet != null;
    }

    /**
     * Removes entries in place through the iterator and returns the same list. Each list passed in
     * is newly built, so group contents stay untouched.
     */
    private static List<Series<?>> removeHidden(List<Series<?>> series) {
        Iterator<Series<?>> iterator = series.iterator();
        while (iterator.hasNext()) {
            if (isHiddenSeries(iterator.next())) {
                iterator.remove();
            }
        }
        return series;
    }

    private static boolean isHiddenSeries(Series<?> series) {
        return series.chart == null || Series.isHidden(series.getVisibility()) || series
                .isAnimating();
    }
}
