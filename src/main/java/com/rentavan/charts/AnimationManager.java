package com.rentavan.charts;

class AnimationManager {

    static {
        // Loads the native library when the class is first used, so setCurrentState is linked
        // before any call.
        System.loadLibrary("shinobicharts-android");
    }

    private final long nativeHandle = 0;

    AnimationManager() {}

    void update(Series<?> series) {
        // When series.qG is set, the state comes from that animation. Otherwise the series' own
        // fields are used.
        if (series.qG != null) {
            a(series.qG, series);
        } else {
            setCurrentState(series.qJ, series.qK, series.alpha, series.fI(), series.fJ());
        }
    }

    @Deprecated
    private void a(SeriesAnimation animation, Series<?> series) {
        setCurrentState(animation.fR(), animation.fS(), animation.fT(), series.fI(), series.fJ());
    }

    private native void setCurrentState(float prevHeightProportion, float nextHeightProportion, float proportionEasing, double minimum, double maximum);
}
