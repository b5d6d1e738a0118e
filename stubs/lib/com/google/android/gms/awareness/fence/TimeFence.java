// Stand-in for Google Awareness: only the members this project calls.
package com.google.android.gms.awareness.fence;

public final class TimeFence {

    private TimeFence() {
    }

    public static AwarenessFence inInterval(long startTimeMillis, long stopTimeMillis) {
        return new AwarenessFence("time.inInterval(" + startTimeMillis + ", " + stopTimeMillis + ")");
    }
}
