// Stand-in for the chart library's linear animation curve: only the members this project calls.
package com.rentavan.charts;

class FlatAnimationCurve extends AnimationCurve {

    @Override
    public float proportionAtProgress(float progress) {
        return progress;
    }

    @Override
    @Deprecated
    public float valueAtTime(float elapsed) {
        return elapsed;
    }
}
