/*
 * Monitors beacon regions through the Estimote SDK and shows a one-time notification per fence key
 * when a region is entered or exited. The constructor installs the monitoring listener, then asks
 * BeaconFenceLoader to fetch the events. The loader calls addBeacon for each event and
 * startMonitoring once if the list is not empty. The listener turns a region identifier into a
 * fence key through the enter or exit map. Content comes only from the list the loader cached, and
 * a JSON list of triggered keys in shared preferences turns a second trigger into stopping that
 * region instead.
 */
package com.ixredex.suzuki_app.fencing.estimote;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixredex.suzuki_app.SuzukiApp;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconEvent;
import com.ixredex.suzuki_app.push.PushContent;
import com.ixredex.suzuki_app.push.firebase.MyFcmListenerService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BeaconNotificationsManager {

    private static final String TAG = "BeaconNotifications";
    /**
     * Same file and key as BeaconFenceBroadcastReceiver, so both read and write one list of
     * triggered fence keys.
     */
    public static final String SHARED_PREFERENCES_NAME = "BEACONFENCING";
    private static final String KEY = "BeaconFenceTriggered";

    private BeaconManager beaconManager;
    /**
     * Filled by addBeacon and read by startMonitoring; this object never removes regions from it.
     */
    private List<BeaconRegion> regionsToMonitor = new ArrayList<>();
    /**
     * Maps a region identifier to a fence key for events that fire on entry; exitMessages does the
     * same for events that fire on exit.
     */
    private HashMap<String, String> enterMessages = new HashMap<>();
    private HashMap<String, String> exitMessages = new HashMap<>();
    private Context context;

    public BeaconNotificationsManager(Context context) {
        Log.d(TAG, "starting...");
        this.context = context;

        // The BeaconManager comes from the app singleton instead of being created here.
        beaconManager = SuzukiApp.getInstance().getBeaconManager();

        beaconManager.setMonitoringListener(new BeaconManager.BeaconMonitoringListener() {
            @Override
            public void onEnteredRegion(BeaconRegion region, List<Beacon> beacons) {
                Log.d(TAG, "onEnteredRegion");

                // A region registered only for exit has no entry in this map, so entering it does
                // nothing.
                String fenceKey = enterMessages.get(region.getIdentifier());
                if (fenceKey != null) {
                    Log.d(TAG, "onEnteredRegion: " + fenceKey);

                    // hasHistory also records the key, so the first call returns false and
                    // notifies, and any later trigger stops monitoring the region.
                    if(hasHistory(fenceKey)) {
                        beaconManager.stopMonitoring(region.getIdentifier());
                        Log.d(TAG, "onEnteredRegion: " + fenceKey + " unregister");
                    } else {
                        // Fence keys are "bcn" plus the event id, so "bcn12" gives 12.
                        int eventId = Integer.parseInt(fenceKey.replace("bcn", ""));
                        setupNotification(eventId);
                    }
                }
            }

            @Override
            public void onExitedRegion(BeaconRegion region) {
                Log.d(TAG, "onExitedRegion");

                String fenceKey = exitMessages.get(region.getIdentifier());
                if (fenceKey != null) {
                    Log.d(TAG, "onExitedRegion: " + fenceKey);

                    // The exit path keeps the same one-time rule as the entry path.
                    if(hasHistory(fenceKey)) {
                        beaconManager.stopMonitoring(region.getIdentifier());
                        Log.d(TAG, "onExitedRegion: " + fenceKey + " unregister");
                    } else {
                        int eventId = Integer.parseInt(fenceKey.replace("bcn", ""));
                        setupNotification(eventId);
                    }
                }
            }
        });

        // Called last, so the listener is in place before the loader adds regions and starts
        // monitoring.
        BeaconFenceLoader.setupBeaconFences(context, this);
    }

    public void addBeacon(BeaconEvent event) {
        // The region is built from the event's UUID, major and minor, and its identifier is the
        // lookup key in the message maps.
        BeaconRegion region = new BeaconID(event.getProximityUUID(), event.getMajor(),
                event.getMinor()).toBeaconRegion();

        String fenceKey = "bcn" + event.getEventId();

        // Each event goes into exactly one of the two maps, so a fence fires on entry or on exit,
        // not both.
        if (event.isTransitionOnEntry()) {
            enterMessages.put(region.getIdentifier(), fenceKey);
            Log.d(TAG, "addBeacon ENTER " + fenceKey);
        } else {
            exitMessages.put(region.getIdentifier(), fenceKey);
            Log.d(TAG, "addBeacon EXIT " + fenceKey);
        }

        regionsToMonitor.add(region);
    }

    public void startMonitoring() {
        Log.d(TAG, "startMonitoring");
        // Regions start being monitored only inside the connect callback, once the SDK service is
        // connected.
        beaconManager.connect(() -> {
            for (BeaconRegion region : regionsToMonitor) {
                beaconManager.startMonitoring(region);
            }
        });
    }

    private void setupNotification(int eventId) {
        Log.d(TAG, "setupNotification");

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Uses only the cached list with no network request, so an event missing from the last
        // successful load is not shown.
        String json = prefs.getString(BeaconFenceLoader.BEACONFENCES_LIST_KEY, "");
        Log.d(TAG, "setupNotification - get list");

        if (!json.equals("")) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<BeaconEvent>>() {
            }.getType();
            List<BeaconEvent> eventList = gson.fromJson(json, listType);
            if (eventList != null && eventList.size() > 0) {
                Log.d(TAG, "setupNotification - search list");

                for (BeaconEvent event : eventList) {
                    if (eventId == event.getEventId()) {
                        PushContent p = event.getEventPushContent();
                        MyFcmListenerService.sendNewsNotification(context, "custom", p.getText(),
                                p.getImageURL(), p.getAddress(), p.getTicker(), p.getButtons());

                        // Logged only when a matching event was found and notified.
                        SuzukiApp.getInstance().logTriggeredFence("Beaconfence:" + eventId);

                        Log.d(TAG, "setupNotification - send");
                        break;
                    }
                }
            }

        }
    }

    /**
     * Checks and records in one step: it returns false and stores the key the first time it is
     * seen, and true afterwards. The list is saved again on every call, even when unchanged.
     */
    protected boolean hasHistory(String fenceKey) {

        boolean hasKey = false;

        List<String> list = loadFromSet();

        if (list == null) {
            list = new ArrayList<>();
            list.add(fenceKey);
        } else if (!list.contains(fenceKey)) {
            list.add(fenceKey);
        } else {
            hasKey = true;
        }

        saveToSet(list);

        return hasKey;
    }

    private List<String> loadFromSet() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // With no stored value the json is null and Gson returns null, which hasHistory treats as
        // an empty history.
        String json = prefs.getString(KEY, null);
        String[] array = gson.fromJson(json, String[].class);
        if (array == null) return null;
        List<String> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    private void saveToSet(List<String> list) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        // Stored as a JSON array of fence keys, for example ["bcn3","bcn12"], under the key
        // loadFromSet reads.
        editor.putString(KEY, gson.toJson(list));
        editor.apply();
    }
}
