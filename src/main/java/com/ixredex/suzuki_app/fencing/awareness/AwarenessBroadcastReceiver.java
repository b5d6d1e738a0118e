/*
 * Serves as the base for receivers of Awareness fence broadcasts. onReceive pulls the FenceState
 * out of the intent and dispatches on the current state to the subclass's true, false or unknown
 * handler. hasHistory lets a subclass remember which fence keys it has already seen. Those keys
 * are stored as a JSON string array under the preference name and key that the subclass supplies.
 * The context field is set at the start of each onReceive, and the preference helpers need it, so
 * hasHistory works only after a broadcast has arrived.
 */
package com.ixredex.suzuki_app.fencing.awareness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.awareness.fence.FenceState;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AwarenessBroadcastReceiver extends BroadcastReceiver implements IAwarenessBroadcastReceiver {

    private static final String TAG = "AwarenessBR";

    /**
     * Holds the context of the latest broadcast; it is null until onReceive runs for the first
     * time.
     */
    protected Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        FenceState fenceState = FenceState.extract(intent);
        String fenceKey = fenceState.getFenceKey();
        Log.d(TAG, fenceState.getFenceKey() + ":=" + fenceState.getPreviousState() +
                "=>" + fenceState.getCurrentState());

        switch(fenceState.getCurrentState()) {
            case FenceState.TRUE:
                onFenceStateTrue(fenceKey);
                break;
            case FenceState.FALSE:
                onFenceStateFalse(fenceKey);
                break;
            case FenceState.UNKNOWN:
                onFenceStateUnknowen(fenceKey);
                break;
        }
    }

    /**
     * Returns true if the key was stored before; otherwise it adds the key and returns false. For
     * example, the first call with "geo5" gives false and the second gives true. The list is
     * written back every time, even when nothing changed.
     */
    protected boolean hasHistory(String fenceKey) {
        List<String> set = loadFromSet();
        boolean scanned = true;

        if (set == null) {
            set = new ArrayList<>();
            set.add(fenceKey);
            scanned = false;
        } else if (!set.contains(fenceKey)) {
            set.add(fenceKey);
            scanned = false;
        }

        saveToSet(set);

        return scanned;
    }

    private List<String> loadFromSet() {
        SharedPreferences prefs = context.getSharedPreferences(getSharedPrefsName(),
                Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs.getString(getSharedPrefsKey(), null);
        // A missing preference gives null json, and Gson turns that into null. The method then
        // returns null, which hasHistory treats as an empty history.
        String[] storedKeys = gson.fromJson(json, String[].class);

        if (storedKeys == null) {
            return null;
        }

        List<String> list = new ArrayList<>();
        Collections.addAll(list, storedKeys);

        return list;
    }

    private void saveToSet(List<String> list) {
        SharedPreferences prefs = context.getSharedPreferences(getSharedPrefsName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(list);

        editor.putString(getSharedPrefsKey(), json);
        editor.apply();
    }

    @Override
    public void unregisterFence(String key) {}

}
