// Stand-in for Google Awareness: only the members this project calls.
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;
import android.util.Pair;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FenceUpdateRequest {

    private final Map<String, Pair<AwarenessFence, PendingIntent>> updates;

    private FenceUpdateRequest(Map<String, Pair<AwarenessFence, PendingIntent>> updates) {
        this.updates = updates;
    }

    /**
     * Key -> fence and PendingIntent to add, or null to remove the key. A later call for the same
     * key replaces an earlier one.
     */
    public Map<String, Pair<AwarenessFence, PendingIntent>> getUpdates() {
        return updates;
    }

    public static class Builder {

        private final Map<String, Pair<AwarenessFence, PendingIntent>> updates = new LinkedHashMap<>();

        public Builder addFence(String fenceKey, AwarenessFence fence, PendingIntent pendingIntent) {
            updates.remove(fenceKey);
            updates.put(fenceKey, Pair.create(fence, pendingIntent));
            return this;
        }

        public Builder removeFence(String fenceKey) {
            updates.remove(fenceKey);
            updates.put(fenceKey, null);
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(Collections.unmodifiableMap(new LinkedHashMap<>(updates)));
        }
    }
}
