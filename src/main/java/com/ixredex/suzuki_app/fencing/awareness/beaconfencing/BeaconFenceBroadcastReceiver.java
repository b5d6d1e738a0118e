/*
 * Reacts to beacon fence states reported through the awareness receiver base class. A fence key
 * that turns true and is not yet in the history, as judged by hasHistory, shows a notification; a
 * key already seen goes to unregisterFence instead. The notification content is found by matching
 * the numeric id in the fence key against the beacon list from the server. When offline, or when
 * the request fails, it is matched against a list cached as JSON in shared preferences. False and
 * unknown states are only logged, and the preferences name and key at the end are supplied to the
 * base class through its overrides.
 */
package com.ixredex.suzuki_app.fencing.awareness.beaconfencing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixredex.suzuki_app.SuzukiApp;
import com.ixredex.suzuki_app.fencing.awareness.AwarenessBroadcastReceiver;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.Network;
import com.ixredex.suzuki_app.push.PushContent;
import com.ixredex.suzuki_app.push.firebase.MyFcmListenerService;

import java.lang.reflect.Type;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BeaconFenceBroadcastReceiver extends AwarenessBroadcastReceiver {

    private static final String TAG = "AwarenessBR_bcn";
    public static final String SHARED_PREFERENCES_NAME = "BEACONFENCING";
    /**
     * The same preferences file name and key that BeaconNotificationsManager uses for its list of
     * triggered fence keys.
     */
    private static final String KEY = "BeaconFenceTriggered";
    public static final String FENCE_RECEIVER_ACTION =
            "com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconFenceBroadcastReceiver.FENCE_RECEIVER_ACTION";

    @Override
    public void onFenceStateTrue(String fenceKey) {
        // hasHistory is checked first, so only a first trigger notifies and any later trigger of
        // the same key is handed to unregisterFence.
        if (!hasHistory(fenceKey)) {
            Log.d(TAG, fenceKey + " true - setupNotification");
            setupNotification(fenceKey);
        } else {
            Log.d(TAG, fenceKey + " true - unregisterFence");
            unregisterFence(fenceKey);
        }
    }

    @Override
    public void onFenceStateFalse(String fenceKey) {
        Log.d(TAG, fenceKey + " false");
    }

    @Override
    public void onFenceStateUnknowen(String fenceKey) {
        Log.d(TAG, fenceKey + " unknowen");
    }

    private void setupNotification(String fenceName){
        // Fence keys are "bcn" followed by the event id, so "bcn42" becomes 42; any other text
        // left after the replace makes parseInt throw NumberFormatException.
        final int eventId = Integer.parseInt(fenceName.replace("bcn", ""));

        if (Network.isInternetAvailable(context)) {
            // There is no detail request for beacons, so the event is looked up in the current
            // list. A request error falls back to the cached list.
            Endpoints.getBcnList(new Callback<List<BeaconEvent>>() {
                @Override
                public void success(List<BeaconEvent> eventList, Response response) {
                    // Only the first event with a matching id is notified; if none matches,
                    // nothing is shown and the cached list is not consulted.
                    for (BeaconEvent event : eventList) {
                        if (eventId == event.getEventId()) {
                            handleDetailsOnSuccess(event);
                            break;
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    handleDetailsOnFailure(eventId);
                }
            });

        } else {
            handleDetailsOnFailure(eventId);
        }

        // Logged as soon as the lookup is started, whether or not a notification is found and
        // shown.
        SuzukiApp.getInstance().logTriggeredFence("Beaconfence:" + fenceName);
    }

    private void handleDetailsOnSuccess(Object object) {
        Log.d(TAG, "handleDetailsOnSuccess");
        // The event's push content must be non-null, or reading its fields throws
        // NullPointerException.
        BeaconEvent event = (BeaconEvent)object;
        PushContent p = event.getEventPushContent();
        MyFcmListenerService.sendNewsNotification(context, "custom", p.getText(),
                p.getImageURL(), p.getAddress(), p.getTicker(), p.getButtons());
    }

    private void handleDetailsOnFailure(int eventId){
        Log.d(TAG, "handleDetailsOnFailure");
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Reads the list cached under "BEACONFENCES_LIST" in the BEACONFENCING file; the empty
        // default means nothing is cached and no notification is shown.
        String json = prefs.getString("BEACONFENCES_LIST", "");
        if (!json.equals("") ) {

            Gson gson = new Gson();
            // The TypeToken tells Gson to build BeaconEvent elements instead of generic maps.
            Type listType = new TypeToken<List<BeaconEvent>>(){}.getType();

            List<BeaconEvent> eventList = gson.fromJson(json, listType);
            if (eventList != null && eventList.size() > 0) {
                for (BeaconEvent event : eventList) {
                    // Stops at the first event with the same id, as the online path does.
                    if (eventId == event.getEventId()) {
                        PushContent p = event.getEventPushContent();
                        MyFcmListenerService.sendNewsNotification(context, "custom", p.getText(),
                                p.getImageURL(), p.getAddress(), p.getTicker(), p.getButtons());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String getSharedPrefsKey() {
        return KEY;
    }

    @Override
    public String getSharedPrefsName() {
        return SHARED_PREFERENCES_NAME;
    }
}
