// Stand-in for the chart library's clamp helper: only the members this project calls.
package com.rentavan.charts;

final class Clamper {

    static final Clamper INSTANCE = new Clamper();

    float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
