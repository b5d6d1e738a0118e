// Stand-in for the chart library's series animator type: only the members this project calls.
package com.rentavan.charts;

import java.util.List;

final class SeriesAnimator {

    interface Strategy {
        boolean needsChange(Series<?> series);
        void applyChange(List<Series<?>> series);
        List<Series<?>> getSeriesBefore(List<Series<?>> allSeries, List<Series<?>> changedSeries);
        List<Series<?>> getSeriesAfter(List<Series<?>> allSeries, List<Series<?>> changedSeries);
    }

    private SeriesAnimator() {
    }
}
