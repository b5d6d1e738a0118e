// Stand-in for Google Awareness: only the members this project calls.
package com.google.android.gms.awareness.fence;

import com.google.android.gms.awareness.state.BeaconState;

import java.util.Collection;

public final class BeaconFence {

    private BeaconFence() {
    }

    /**
     * Filters only become text here; no beacons are scanned.
     */
    public static AwarenessFence found(Collection<BeaconState.TypeFilter> filters) {
        return new AwarenessFence("beacon.found(" + filters + ")");
    }

    public static AwarenessFence lost(Collection<BeaconState.TypeFilter> filters) {
        return new AwarenessFence("beacon.lost(" + filters + ")");
    }
}
