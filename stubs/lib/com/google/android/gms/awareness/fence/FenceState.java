// Stand-in for Google Awareness: only the members this project calls.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

/**
 * Unlike Google Awareness's FenceState, this stub has no getLastFenceUpdateTimeMillis, and extract
 * reads only the three plain extras that FenceClient.reportFenceState puts on the intent.
 */
public class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    // The extras FenceClient.reportFenceState puts on the fence's PendingIntent.
    public static final String EXTRA_FENCE_KEY = "com.google.android.gms.awareness.fence.KEY";
    public static final String EXTRA_PREVIOUS_STATE = "com.google.android.gms.awareness.fence.PREVIOUS_STATE";
    public static final String EXTRA_CURRENT_STATE = "com.google.android.gms.awareness.fence.CURRENT_STATE";

    private final String fenceKey;
    private final int previousState;
    private final int currentState;

    private FenceState(String fenceKey, int previousState, int currentState) {
        this.fenceKey = fenceKey;
        this.previousState = previousState;
        this.currentState = currentState;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_FENCE_KEY),
                intent.getIntExtra(EXTRA_PREVIOUS_STATE, UNKNOWN),
                intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN));
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getPreviousState() {
        return previousState;
    }

    public int getCurrentState() {
        return currentState;
    }
}
