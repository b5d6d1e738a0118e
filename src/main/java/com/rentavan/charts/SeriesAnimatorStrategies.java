/*
 * Builds SeriesAnimator.Strategy objects, each describing one kind of change to a group of series.
 * needsChange tests whether a series is not yet in the target state, and applyChange moves a list
 * of series into that state. getSeriesBefore and getSeriesAfter give the series present on either
 * side of the change. Changes that reveal series (visible, add) leave the changed series out of
 * the "before" list. Changes that hide series (invisible, gone, remove) leave them out of the
 * "after" list. Every list returned is a new ArrayList, so callers may change it without touching
 * allSeries.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

class SeriesAnimatorStrategies  {

    /**
     * Maps 0 to VisibleStrategy, 1 to InvisibleStrategy and 2 to GoneStrategy. Any other value,
     * such as 3, throws IllegalArgumentException.
     */
    SeriesAnimator.Strategy createVisibilityStrategy(int visibility) {
        switch (visibility) {
            case 0: return new VisibleStrategy();
            case 1: return new InvisibleStrategy();
            case 2: return new GoneStrategy();
            default: throw new IllegalArgumentException("Invalid visibility value: must be one of VISIBLE, INVISIBLE or GONE.");
        }
    }

    /**
     * The two axes are kept by the strategy and passed to every addSeries call it makes.
     */
    SeriesAnimator.Strategy createAddStrategy(ShinobiChart shinobiChart, Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis) {
        return new AddToChartStrategy(shinobiChart, xAxis, yAxis);
    }

    SeriesAnimator.Strategy createRemoveStrategy(ShinobiChart shinobiChart) {
        return new RemoveFromChartStrategy(shinobiChart);
    }

    static class GoneStrategy implements SeriesAnimator.Strategy {

        /**
         * The constructor is private, so instances come from the outer factory methods.
         */
        private GoneStrategy() {}

        @Override
        public boolean needsChange(Series<?> series) {
            // A series already at visibility 2 returns false, so it is not flagged for a change
            // that would do nothing.
            return series.getVisibility() != 2;
        }

        @Override
        public void applyChange(List<Series<?>> series) {
            for (Series<?> currentSeries : series) {
                currentSeries.setVisibility(2);
            }
        }

        @Override
        public List<Series<?>> getSeriesBefore(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            // The series being hidden are still shown before the change, so the whole list is
            // copied.
            return new ArrayList<>(allSeries);
        }

        @Override
        public List<Series<?>> getSeriesAfter(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            List<Series<?>> remainingSeries = new ArrayList<>(allSeries);
            // removeAll drops every element equal to any changed series: all [A,B,C] with changed
            // [B] gives [A,C].
            remainingSeries.removeAll(changedSeries);
            return remainingSeries;
        }
    }

    /**
     * This has the same shape as GoneStrategy, with the target visibility 1.
     */
    static class InvisibleStrategy implements SeriesAnimator.Strategy {

        private InvisibleStrategy() {}

        @Override
        public boolean needsChange(Series<?> series) {
            return series.getVisibility() != 1;
        }

        @Override
        public void applyChange(List<Series<?>> series) {
            for (Series<?> currentSeries : series) {
                currentSeries.setVisibility(1);
            }
        }

        @Override
        public List<Series<?>> getSeriesBefore(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            return new ArrayList<>(allSeries);
        }

        @Override
        public List<Series<?>> getSeriesAfter(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            List<Series<?>> remainingSeries = new ArrayList<>(allSeries);
            remainingSeries.removeAll(changedSeries);
            return remainingSeries;
        }
    }

    /**
     * This mirrors the hiding strategies: the changed series are absent before the change and
     * present after it.
     */
    static class VisibleStrategy implements SeriesAnimator.Strategy {

        private VisibleStrategy() {}

        @Override
        public boolean needsChange(Series<?> series) {
            return series.getVisibility() != 0;
        }

        @Override
        public void applyChange(List<Series<?>> series) {
            for (Series<?> currentSeries : series) {
                currentSeries.setVisibility(0);
            }
        }

        @Override
        public List<Series<?>> getSeriesBefore(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            // With all [A,B,C] and changed [C], this gives [A,B], while getSeriesAfter gives
            // [A,B,C].
            List<Series<?>> retainedSeries = new ArrayList<>(allSeries);
            retainedSeries.removeAll(changedSeries);
            return retainedSeries;
        }

        @Override
        public List<Series<?>> getSeriesAfter(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            return new ArrayList<>(allSeries);
        }
    }

    /**
     * Adds series to the chart on the axes it was built with. It splits before and after the same
     * way as VisibleStrategy.
     */
    static class AddToChartStrategy implements SeriesAnimator.Strategy {
        private final ShinobiChart shinobiChart;
        private final Axis<? extends Comparable<?>, ?> xAxis;
        private final Axis<? extends Comparable<?>, ?> yAxis;

        private AddToChartStrategy(ShinobiChart shinobiChart,
                                   Axis<? extends Comparable<?>, ?> xAxis,
                                   Axis<? extends Comparable<?>, ?> yAxis) {
            this.shinobiChart = shinobiChart;
            this.xAxis = xAxis;
            this.yAxis = yAxis;
        }

        @Override
        public boolean needsChange(Series<?> series) {
            // contains uses equals, so a series equal to one already in the chart's list does not
            // need adding.
            return !shinobiChart.getSeries().contains(series);
        }

        @Override
        public void applyChange(List<Series<?>> series) {
            for (Series<?> currentSeries : series) {
                // Series are added one at a time, in the order of the given list.
                shinobiChart.addSeries(currentSeries, xAxis, yAxis);
            }
        }

        @Override
        public List<Series<?>> getSeriesBefore(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            List<Series<?>> retainedSeries = new ArrayList<>(allSeries);
            retainedSeries.removeAll(changedSeries);
            return retainedSeries;
        }

        @Override
        public List<Series<?>> getSeriesAfter(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            return new ArrayList<>(allSeries);
        }
    }

    /**
     * Removes series from the chart. It is the reverse of AddToChartStrategy in both needsChange
     * and the before/after split.
     */
    static class RemoveFromChartStrategy implements SeriesAnimator.Strategy {
        private final ShinobiChart shinobiChart;

        private RemoveFromChartStrategy(ShinobiChart shinobiChart) {
            this.shinobiChart = shinobiChart;
        }

        @Override
        public boolean needsChange(Series<?> series) {
            // This returns true only for series the chart currently holds, so series that were
            // never added are not flagged.
            return shinobiChart.getSeries().contains(series);
        }

        @Override
        public void applyChange(List<Series<?>> series) {
            for (Series<?> currentSeries : series) {
                shinobiChart.removeSeries(currentSeries);
            }
        }

        @Override
        public List<Series<?>> getSeriesBefore(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            return new ArrayList<>(allSeries);
        }

        @Override
        public List<Series<?>> getSeriesAfter(List<Series<?>> allSeries, List<Series<?>> changedSeries) {
            // With all [A,B,C] and removed [A], the series left after the change are [B,C].
            List<Series<?>> remainingSeries = new ArrayList<>(allSeries);
            remainingSeries.removeAll(changedSeries);
            return remainingSeries;
        }
    }

}
