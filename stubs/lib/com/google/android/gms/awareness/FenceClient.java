// Stand-in for Google Awareness: only the members this project calls.
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the registered fences of the process (key -> fence + PendingIntent). Nothing senses the
 * world here: reportFenceState plays the device and sends a fence's PendingIntent.
 */
public class FenceClient {

    private static final Map<String, Pair<AwarenessFence, PendingIntent>> fences = new LinkedHashMap<>();
    private static final Map<String, Integer> states = new HashMap<>();

    public Task<Void> updateFences(FenceUpdateRequest request) {
        synchronized (fences) {
            for (Map.Entry<String, Pair<AwarenessFence, PendingIntent>> update : request.getUpdates().entrySet()) {
                fences.remove(update.getKey());
                states.remove(update.getKey());
                if (update.getValue() != null) {
                    fences.put(update.getKey(), update.getValue());
                }
            }
        }
        return Tasks.forResult(null);
    }

    public static Map<String, AwarenessFence> getRegisteredFences() {
        Map<String, AwarenessFence> result = new LinkedHashMap<>();
        synchronized (fences) {
            for (Map.Entry<String, Pair<AwarenessFence, PendingIntent>> fence : fences.entrySet()) {
                result.put(fence.getKey(), fence.getValue().first);
            }
        }
        return result;
    }

    /**
     * Sends the PendingIntent of the fence with the given key, with the extras FenceState.extract
     * reads; the previous state is the last one reported (UNKNOWN at first). Returns false if no
     * fence has that key or the PendingIntent was cancelled.
     */
    public static boolean reportFenceState(Context context, String key, int state) {
        PendingIntent pendingIntent;
        int previousState;
        synchronized (fences) {
            Pair<AwarenessFence, PendingIntent> fence = fences.get(key);
            if (fence == null) {
                return false;
            }
            pendingIntent = fence.second;
            Integer last = states.put(key, state);
            previousState = last != null ? last : FenceState.UNKNOWN;
        }
        Intent extras = new Intent()
                .putExtra(FenceState.EXTRA_FENCE_KEY, key)
                .putExtra(FenceState.EXTRA_PREVIOUS_STATE, previousState)
                .putExtra(FenceState.EXTRA_CURRENT_STATE, state);
        try {
            pendingIntent.send(context, 0, extras);
            return true;
        } catch (PendingIntent.CanceledException e) {
            return false;
        }
    }
}
