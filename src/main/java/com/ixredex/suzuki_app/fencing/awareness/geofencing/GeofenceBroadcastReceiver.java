/*
 * Handles geofence states from the awareness receiver base class in the same way the beacon
 * receiver does, but fetches one event by id instead of scanning a list. On the first true state
 * for a fence key, a notification is built from the server's event detail. When offline or after a
 * failed request, it is built from the GeoEvent list cached as JSON under "GEOFENCES_LIST". A
 * repeat true state passes the fence to unregisterFence, and false or unknown states are only
 * logged.
 */
package com.ixredex.suzuki_app.fencing.awareness.geofencing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

public class GeofenceBroadcastReceiver extends AwarenessBroadcastReceiver {

    private static final String TAG = "AwarenessBR_geo";
    public static final String SHARED_PREFERENCES_NAME = "GEOFENCING";
    private static final String KEY = "GeofenceTriggered";
    public static final String FENCE_RECEIVER_ACTION =
            "com.ixredex.suzuki_app.fencing.awareness.geofencing.GeofenceBroadcastReceiver.FENCE_RECEIVER_ACTION";

    @Override
    public void onFenceStateTrue(final String fenceKey) {
        // hasHistory separates a first trigger, which notifies, from a repeat, which goes to
        // unregisterFence.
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

    public void setupNotification(String fenceName) {
        // Keys are "geo" plus the event id, so "geo7" gives 7; any other text left after the
        // replace makes parseInt throw NumberFormatException.
        final int eventId = Integer.parseInt(fenceName.replace("geo", ""));

        if (Network.isInternetAvailable(context)) {
            Endpoints.getGeoDetail(eventId, new Callback<GeoEvent>() {
                @Override
                public void success(GeoEvent event, Response response) {
                    handleDetailsOnSuccess(event);
                }

                @Override
                public void failure(RetrofitError error) {
                    handleDetailsOnFailure(eventId);
                }
            });
        } else {
            handleDetailsOnFailure(eventId);
        }

        // Logged right after the lookup is started, whether or not a notification ends up shown.
        SuzukiApp.getInstance().logTriggeredFence("Geofence:" + fenceName);
    }


    private void handleDetailsOnSuccess(Object object) {
        Log.d(TAG, "handleDetailsOnSuccess");
        // The detail response must carry non-null push content, or reading its fields throws
        // NullPointerException.
        GeoEvent event = (GeoEvent) object;
        PushContent p = event.getEventPushContent();
        MyFcmListenerService.sendNewsNotification(context, "custom", p.getText(),
                p.getImageURL(), p.getAddress(), p.getTicker(), p.getButtons());
    }

    private void handleDetailsOnFailure(int eventId) {
            Log.d(TAG, "handleDetailsOnFailure");
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
            String json = prefs.getString("GEOFENCES_LIST", "");

            // An empty string means no list has been cached, and nothing is shown.
            if (!json.equals("")) {

                Gson gson = new Gson();
                Type listType = new TypeToken<List<GeoEvent>>() {
                }.getType();

                List<GeoEvent> eventList = null;

                // Malformed cached JSON is printed and the method returns without a notification,
                // instead of letting the exception escape the receiver.
                try {
                    eventList = gson.fromJson(json, listType);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return;
                }
                if (eventList != null && eventList.size() > 0) {
                    for (GeoEvent event : eventList) {
                        // There is no break here, so every cached event that shares this id sends
                        // its own notification.
                        if (eventId == event.getEventId()) {
                            PushContent p = event.getEventPushContent();
                            MyFcmListenerService.sendNewsNotification(context, "custom", p.getText(),
                                    p.getImageURL(), p.getAddress(), p.getTicker(), p.getButtons());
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
