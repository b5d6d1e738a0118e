// Stand-in for the chart library's clamp helper: only the members this project calls.
package com.rentavan.charts;

final class iw {

    static final iw wf = new iw();

    float c(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    long a(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
