/*
 * Passes a series' animation state to native code. The static block loads the native library when
 * the class is first loaded. update() then takes values either from the series' animation or from
 * the series' own fields and hands them to the native setCurrentState, with min and max Y always
 * taken from the series.
 */
package com.rentavan.charts;

class AnimationManager {

    static {
        System.loadLibrary("shinobicharts-android");
    }

    private final long nativeHandle = 0;

    AnimationManager() {}

    void update(Series<?> series) {
        // When series.seriesAnimation is set, the state comes from that animation. Otherwise the
        // series' own fields are used.
        if (series.seriesAnimation != null) {
            setStateFromAnimation(series.seriesAnimation, series);
        } else {
            setCurrentState(series.prevHeightProportion, series.nextHeightProportion, series.alpha, series.getMinY(), series.getMaxY());
        }
    }

    @Deprecated
    private void setStateFromAnimation(SeriesAnimation animation, Series<?> series) {
        // The animation's proportion easing goes in the third argument, the place that update()
        // otherwise fills with series.alpha.
        setCurrentState(animation.getPrevHeightProportion(), animation.getNextHeightProportion(), animation.getProportionEasing(), series.getMinY(), series.getMaxY());
    }

    private native void setCurrentState(float prevHeightProportion, float nextHeightProportion, float proportionEasing, double minimum, double maximum);
}
