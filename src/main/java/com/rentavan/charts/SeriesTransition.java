package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates a series change in two phases: the changed series run their initial animations, then the grouped
 * series run their follow-up animations.
 */
@Deprecated
class SeriesTransition {
    /**
     * Create a new SeriesTransition to animate the change from {@code oldSeriesSet} to {@code series}.
     */
    @Deprecated
    static SeriesTransition create(Series<?> series, List<Series<?>> oldSeriesSet, ChartCore owner, TransitionSupport.Source animationSource) {
        // The expanded list is kept as allSeries and checked by isAnimating.
        List<Series<?>> seriesCollection = SeriesExpander.expandSeries(series);
        // The result keeps the order and any duplicates of oldSeriesSet, not of the new
        // collection. An empty old set gives an empty retained list.
        List<Series<?>> retainedSeries = intersectSeries(seriesCollection, oldSeriesSet);
        List<Series<?>> changedSeries = SeriesExpander.getVisibleSeries(series);
        SeriesGroup groupSet  = SeriesGroup.create(retainedSeries, changedSeries, owner, animationSource);
        return new SeriesTransition(seriesCollection, retainedSeries, changedSeries, groupSet, owner);
    }

    /**
     * The copy is made first so that retainAll never modifies either argument.
     */
    private static List<Series<?>> intersectSeries(List<Series<?>> series, List<Series<?>> otherSeries) {
        List<Series<?>> intersection = new ArrayList<Series<?>>(otherSeries);
        intersection.retainAll(series);
        return intersection;
    }

    private final ChartCore owner;
    private final List<Series<?>> allSeries;
    private final List<Series<?>> changedSeries;
    private final List<Series<?>> retainedSeries;
    private final AnimationSet animations = new AnimationSet();
    private final SeriesGroup groupSet;
    private AnimationRunner runner;

    private SeriesTransition(List<Series<?>> allSeries,
                             List<Series<?>> retainedSeries,
                             List<Series<?>> changedSeries,
                             SeriesGroup groupSet,
                             ChartCore owner) {
        this.allSeries = allSeries;
        this.retainedSeries = retainedSeries;
        this.changedSeries = changedSeries;
        this.groupSet = groupSet;
        this.owner = owner;
    }

    /**
     * Set up the animations that will be required for this transition.
     */
    @Deprecated
    void prepareAnimations() {
        // Set up the initial animations for the changed series.
        for (Series<?> series : changedSeries) {
            // Reset so that an animation which has run before starts again from its beginning.
            series.initialAnimation.reset();
            series.currentAnimation = series.initialAnimation;
            // Invalidated so that the next render rebuilds the data under the new current
            // animation.
            series.renderData.invalidate();
            animations.add(series.currentAnimation);
        }
        // The duration is read only after every initial animation has been added, so it covers the
        // whole set.
        float totalDuration = animations.getDuration();
        runner = new AnimationRunner<Series<?>>(animations, totalDuration, true);

        // The same listener is registered with both the runner and the set, so it receives the
        // callbacks of both listener interfaces.
        InitialPhaseListener listener = new InitialPhaseListener(owner, retainedSeries, groupSet);
        runner.addListener(listener);
        animations.addListener(listener);
    }

    /**
     * Start the transition animations.
     */
    @Deprecated
    void start() {
        // prepareAnimations must run first; until then runner is null.
        runner.start();
    }

    /**
     * Get the list of series that are in both the old series set and the new series set.
     */
    @Deprecated
    List<Series<?>> getRetainedSeries() {
        return retainedSeries;
    }

    /**
     * Check if this transition is animating any series.
     */
    @Deprecated
    boolean isAnimating() {
        // Checks every expanded series, not only the changed ones.
        for (Series<?> series : allSeries) {
            if (series.isAnimating()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the second phase animation is completed. The animated series are cleared of their animation
     * and the owner is told that each retained series has finished animating.
     */
    private static class FinalPhaseListener extends AnimationListenerBase {

        private final List<Series<?>> retainedSeries;
        /**
         * The series animated in the second phase.
         */
        private final List<Series<?>> animatedSeries;

        public FinalPhaseListener(ChartCore owner, List<Series<?>> retainedSeries, List<Series<?>> animatedSeries) {
            super(owner);
            this.retainedSeries = retainedSeries;
            this.animatedSeries = animatedSeries;
        }

        @Override
        public void onAnimationEnd(Animation unused) {
            // Series state is cleared under RenderLock.lock. Owner notifications are made after
            // the lock is released.
            synchronized (RenderLock.lock) {
                for (Series<?> series : animatedSeries) {
                    series.currentAnimation = null;
                    series.renderData.invalidate();
                    series.host.onSeriesUpdated(series);
                }
            }
            for (Series<?> series : retainedSeries) {
                owner.onSeriesAnimationFinished(series);
            }
        }
    }

    /**
     * Called when the first phase animation is completed. The grouped series are then given their follow-up
     * animations, which run as the second phase.
     */
    private static class InitialPhaseListener extends AnimationListenerBase {

        private final List<Series<?>> retainedSeries;
        private final SeriesGroup groupSet;

        public InitialPhaseListener(ChartCore owner, List<Series<?>> retainedSeries, SeriesGroup groupSet) {
            super(owner);
            this.retainedSeries = retainedSeries;
            this.groupSet = groupSet;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Each grouped series' host is notified as the first phase begins.
            for (Series<?> series : groupSet.getSeries()) {
                series.host.onSeriesUpdated(series);
            }
        }

        @Override
        public void onAnimationEnd(Animation unused) {
            synchronized (RenderLock.lock) {
                // Under the lock, every grouped series loses its initial animation and is moved to
                // transition state 1. This happens before the group is updated.
                for (Series<?> series : groupSet.getSeries()) {
                    series.currentAnimation = null;
                    series.setTransitionState(1);
                }
            }
            groupSet.update(null, null);
            startSecondPhase();
        }

        private void startSecondPhase() {
            AnimationSet animations = new AnimationSet();
            // This same list is passed to FinalPhaseListener as animatedSeries. That listener then
            // clears the animations of exactly the series animated here.
            List changedSeries = groupSet.getSeries();
            for (Series<?> series : (List<Series<?>>) changedSeries) {
                series.followUpAnimation.reset();
                series.currentAnimation = series.followUpAnimation;
                // Set back to 0 as each follow-up animation is installed, one series at a time
                // under the lock.
                synchronized (RenderLock.lock) {
                    series.setTransitionState(0);
                }
                animations.add(series.currentAnimation);
            }
            float totalDuration = animations.getDuration();
            // Unlike the first phase, the runner's last argument is false here.
            AnimationRunner runner = new AnimationRunner<Series<?>>(animations, totalDuration, false);
            FinalPhaseListener listener = new FinalPhaseListener(owner, retainedSeries, changedSeries);
            runner.addListener(listener);
            animations.addListener(listener);
            runner.start();
        }
    }

    private static abstract class AnimationListenerBase implements Animation.Listener, AnimationRunner.Listener {

        final ChartCore owner;

        public AnimationListenerBase(ChartCore owner) {
            this.owner = owner;
        }

        @Override
        public void onProgressChanged(Animation runner) {
            // Render requests are made while holding RenderLock.lock, the same lock that guards
            // the series state changes.
            synchronized (RenderLock.lock) {
                owner.renderer.requestRender();
            }
        }

        @Override
        public void onInitiated(Animation runner) {
            /* do nothing */
        }

        @Override
        public void onTerminatedWithProgressZero(Animation runner) {
            /* do nothing */
        }

        @Override
        public void onTerminatedWithProgressOne(Animation runner) {
            /* do nothing */
        }

        @Override
        public void onAnimationStart(Animation animation) {
            /* do nothing */
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            /* do nothing */
        }

        @Override
        public void onAnimationCancel(Animation animation) {
            /* do nothing */
        }
    }

}
