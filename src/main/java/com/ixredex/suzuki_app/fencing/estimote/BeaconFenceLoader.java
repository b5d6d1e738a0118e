/*
 * Fetches the beacon event list from the server, caches it as JSON, registers each event with a
 * BeaconNotificationsManager and schedules the next reload through EstimoteAlarmReceiver. A
 * successful load schedules a reload one day later, and a failed request schedules a retry one
 * hour later.
 */
package com.ixredex.suzuki_app.fencing.estimote;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconEvent;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconFenceBroadcastReceiver;
import com.ixredex.suzuki_app.http.Endpoints;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BeaconFenceLoader {
    
    private static final String TAG = "BeaconFenceLoader";
    /**
     * A key in the BEACONFENCING preferences file; BeaconNotificationsManager reads this list when
     * a monitored region is entered or exited.
     */
    public static final String BEACONFENCES_LIST_KEY = "BEACONFENCES_LIST_ESTIMOTE";

    public static void setupBeaconFences(final Context context, final BeaconNotificationsManager manager) {
        Log.d(TAG, "setupBeaconFences");
        Endpoints.getBcnList(new Callback<List<BeaconEvent>>() {
            @Override
            public void success(List<BeaconEvent> eventList, Response response) {
                Log.d(TAG, "setupBeaconFences - success");
                SharedPreferences prefs = context.getSharedPreferences(BeaconFenceBroadcastReceiver.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Cached before the regions are registered, so the manager can later find an
                // event's push content by id without a network request.
                editor.putString(BEACONFENCES_LIST_KEY, new Gson().toJson(eventList));
                editor.apply();

                updateBeaconFences(context, manager, eventList);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d(TAG, "setupBeaconFences - failure");
                EstimoteAlarmReceiver.setupAlarmOnProblems(context);
            }
        });
    }

    private static void updateBeaconFences(Context context, BeaconNotificationsManager manager,
                                    List<BeaconEvent> eventList) {
        Log.d(TAG, "updateBeaconFences");
        // An empty list adds no regions and starts no monitoring, yet the daily reload is still
        // scheduled.
        for (BeaconEvent event : eventList) {
            manager.addBeacon(event);
        }
        if (eventList != null && eventList.size() > 0) {
            manager.startMonitoring();
        }
        EstimoteAlarmReceiver.setupAlarmOnSuccess(context);
    }
}
