/*
 * Fetches the geofence and beacon event lists through Endpoints, caches each list as JSON and
 * turns every event into an Awareness fence registered through AwarenessJobService. If the
 * download fails, the cached list is replayed, and if no usable cache exists a problem alarm is
 * set instead. After registering, every id from 0 up to the highest id seen that is missing from
 * the new list is unregistered, and the new highest id is stored to bound the next sweep. Geo and
 * beacon data sit in separate preference files, "GEOFENCING" and "BEACONFENCING", under matching
 * keys.
 */
package com.ixredex.suzuki_app.fencing.awareness.android_o;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.BeaconFence;
import com.google.android.gms.awareness.fence.LocationFence;
import com.google.android.gms.awareness.fence.TimeFence;
import com.google.android.gms.awareness.state.BeaconState;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixredex.suzuki_app.fencing.awareness.AwarenessAlarmReceiver;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconEvent;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconNamespaceType;
import com.ixredex.suzuki_app.fencing.awareness.geofencing.GeoEvent;
import com.ixredex.suzuki_app.http.Endpoints;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AwarenessJobServiceManager {

    /**
     * These keys hold the JSON of the last downloaded list, which the offline path replays.
     */
    public static final String GEOFENCES_LIST_KEY = "GEOFENCES_LIST";
    public static final String BEACONFENCES_LIST_KEY = "BEACONFENCES_LIST";
    /**
     * These keys hold the largest event id of the last processed list, which bounds how far the
     * next sweep reaches.
     */
    private static final String GEOFENCES_HIGHEST_ID_KEY = "GEOFENCES_HIGHEST_ID";
    private static final String BEACONFENCES_HIGHEST_ID_KEY = "BEACONFENCES_HIGHEST_ID";

    private static final String TAG = "AwarenessServiceManager";


    public void setupGeofences(final AwarenessJobService awarenessService) {
        // On success the list is cached, then registered. On failure the last cached list is used
        // instead. Either way the job ends afterwards.
        Endpoints.getGeoList(new Callback<List<GeoEvent>>() {
            @Override
            public void success(List<GeoEvent> eventList, Response response) {
                // The list is cached before the fences are built, so a later failed download can
                // replay it; apply writes to disk asynchronously.
                SharedPreferences.Editor editorGEO = awarenessService.getSharedPreferences("GEOFENCING", Context.MODE_PRIVATE).edit();
                editorGEO.putString(GEOFENCES_LIST_KEY, new Gson().toJson(eventList));
                editorGEO.apply();
                updateGeofences(eventList, awarenessService);
                // Registration requests are asynchronous, so the job can end before the fence
                // client reports back.
                awarenessService.finishJob();
            }

            @Override
            public void failure(RetrofitError error) {
                setupGeofencesOffline(awarenessService);
                awarenessService.finishJob();
            }
        });
    }

    private void setupGeofencesOffline(AwarenessJobService service) {
        SharedPreferences mPrefsGEO = service.getSharedPreferences("GEOFENCING", Context.MODE_PRIVATE);
        // The empty default means no list has ever been cached.
        String eventsJsonGEO = mPrefsGEO.getString(GEOFENCES_LIST_KEY, "");
        if(!eventsJsonGEO.equals("")){
            // The TypeToken keeps GeoEvent as the element type. A cached "null" or "[]" yields
            // null or an empty list, and either one leads to the problem alarm.
            List<GeoEvent> eventListGEO = new Gson().fromJson(eventsJsonGEO, new TypeToken<List<GeoEvent>>(){}.getType());
            if(eventListGEO != null && eventListGEO.size() > 0) updateGeofences(eventListGEO, service);
            else AwarenessAlarmReceiver.setupAlarmOnProblems(service);
        } else {
            AwarenessAlarmReceiver.setupAlarmOnProblems(service);
        }
    }

    private void updateGeofences(List<GeoEvent> eventList, AwarenessJobService awarenessService) {
        Log.d(TAG, "updateGeofences");
        // The first event always replaces the starting 0; after that only larger ids do. For
        // example, ids 4, 9, 2 leave 9.
        int largestId = 0;
        List<Integer> eventIdList = new ArrayList<>();
        List<LatLng> eventLocationList = new ArrayList<>();
        for (GeoEvent event : eventList) {
            if(largestId == 0 || largestId < event.getEventId()) largestId = event.getEventId();
            eventIdList.add(event.getEventId());

            // Shift duplicate locations slightly so every fence gets its own position
            double delta = 0.0000001;
            // LatLng equality compares exact doubles, and only the latitude moves, by growing
            // steps. Three events at point L end at L, L+1e-7 and L+3e-7: the third first tries
            // L+1e-7, which is taken, and then adds 2e-7.
            while (eventLocationList.contains(event.getEventLocation())) {
                event.setEventLocation(new LatLng(event.getEventLocation().latitude + delta, event.getEventLocation().longitude));
                delta += 0.0000001;
            }
            // A copy is stored so that a later change to the event's location cannot alter the
            // list entry.
            eventLocationList.add(new LatLng(event.getEventLocation().latitude, event.getEventLocation().longitude));

            AwarenessFence ownFence = null;

            // The fence only fires inside the event's time window. A start already in the past is
            // moved to one minute from now. An event that ends before that start gets no fence.
            long startDate = getStartDate(event.getEventStartDate());
            // Example: at 10:00 an event starting at 9:00 and ending at 10:00:30 gets its start
            // moved to 10:01, which is not before its end, so it is skipped. Its id is already in
            // eventIdList, so the sweep below does not remove an older fence under its key.
            if(startDate >= event.getEventEndDate()) continue;
            AwarenessFence timeFence = TimeFence.inInterval(
                    startDate,
                    event.getEventEndDate());

            try {
                if(event.isTransitionOnEntry()) {
                    // Dwell is given in minutes and converted to milliseconds, so 5 becomes
                    // 300000; the fence is true only after the device has stayed inside that long.
                    if(event.getGeofenceDWELL() > 0) {
                        ownFence = AwarenessFence.and(
                                LocationFence.in(
                                        event.getEventLocation().latitude,
                                        event.getEventLocation().longitude,
                                        event.getEventRadius(),
                                        event.getGeofenceDWELL() * 60L * 1000),
                                timeFence);
                    } else {
                        // A dwell of 0 or less falls back to firing on the crossing into the area.
                        ownFence = AwarenessFence.and(
                                LocationFence.entering(
                                        event.getEventLocation().latitude,
                                        event.getEventLocation().longitude,
                                        event.getEventRadius()),
                                timeFence);
                    }
                    Log.d(TAG, event.getEventId() + " type INSIDE");
                } else {
                    // Exit fences ignore the dwell value.
                    ownFence = AwarenessFence.and(
                            LocationFence.exiting(
                                    event.getEventLocation().latitude,
                                    event.getEventLocation().longitude,
                                    event.getEventRadius()),
                            timeFence);
                    Log.d(TAG, event.getEventId() + " type EXIT");
                }
            } catch (SecurityException ex) {
                Log.d(TAG, ex.toString());
                ex.printStackTrace();
            }

            // Event 42 gets the key "geo42", whose prefix routes it to the geofence receiver.
            if(ownFence != null) awarenessService.registerFence("geo"+event.getEventId(), ownFence);
            else Log.d(TAG, "Fence " + event.getEventId() + "not registered");
        }

        // Sweeps ids 0 to the larger of largestId and the previous list's highest id. For example,
        // ids {2,5} after {2,5,7} unregister geo0, geo1, geo3, geo4, geo6 and geo7.
        SharedPreferences prefsGEO = awarenessService.getSharedPreferences("GEOFENCING", Context.MODE_PRIVATE);
        // Taking the larger value covers a list that shrank. The stored value becomes this list's
        // largest id even when it is smaller than the previous one.
        int sweepEnd = Math.max(largestId, prefsGEO.getInt(GEOFENCES_HIGHEST_ID_KEY, 0));
        prefsGEO.edit().putInt(GEOFENCES_HIGHEST_ID_KEY, largestId).apply();
        for (int i = 0; i <= sweepEnd; i++) {
            try {
                // unregisterFence only submits a request, so this catch sees only exceptions
                // thrown while submitting it.
                if(!eventIdList.contains(i)) awarenessService.unregisterFence("geo"+i);
            } catch (Exception e) {
                Log.d(TAG, "Remove not possible");
                e.printStackTrace();
            }
        }
        // The success alarm is set after any processed list, even one in which every event was
        // skipped.
        AwarenessAlarmReceiver.setupAlarmOnSuccess(awarenessService);
    }

    /**
     * Unlike setupGeofences, neither callback here calls finishJob.
     */
    public void setupBeaconFences(final AwarenessJobService awarenessService) {
        Endpoints.getBcnList(new Callback<List<BeaconEvent>>() {
            @Override
            public void success(List<BeaconEvent> eventList, Response response) {
                SharedPreferences.Editor editorBCN = awarenessService.getSharedPreferences("BEACONFENCING", Context.MODE_PRIVATE).edit();
                editorBCN.putString(BEACONFENCES_LIST_KEY, new Gson().toJson(eventList));
                editorBCN.apply();
                updateBeaconFences(eventList, awarenessService);
            }

            @Override
            public void failure(RetrofitError error) {
                setupBeaconFencesOffline(awarenessService);
            }
        });
    }

    private void setupBeaconFencesOffline(AwarenessJobService service) {
        SharedPreferences mPrefsBCN = service.getSharedPreferences("BEACONFENCING", Context.MODE_PRIVATE);
        String eventsJsonBCN = mPrefsBCN.getString(BEACONFENCES_LIST_KEY, "");
        if(!eventsJsonBCN.equals("")){
            List<BeaconEvent> eventListBCN = new Gson().fromJson(eventsJsonBCN, new TypeToken<List<BeaconEvent>>(){}.getType());
            if(eventListBCN != null && eventListBCN.size() > 0) updateBeaconFences(eventListBCN, service);
            else AwarenessAlarmReceiver.setupAlarmOnProblems(service);
        } else {
            AwarenessAlarmReceiver.setupAlarmOnProblems(service);
        }
    }

    private void updateBeaconFences(List<BeaconEvent> eventList, AwarenessJobService awarenessService) {
        Log.d(TAG, "updateBeaconFences");
        if (eventList == null) {
            Log.d(TAG, "beaconEventList is NULL");
            return;
        }

        List<Integer> eventIdList = new ArrayList<>();
        int largestId = 0;
        for (BeaconEvent event : eventList) {
            if(largestId == 0 || largestId < event.getEventId()) largestId = event.getEventId();
            eventIdList.add(event.getEventId());
            AwarenessFence ownFence = null;
            Collection<BeaconState.TypeFilter> collection = new ArrayList<>();

            // Each namespace and type pair of the event becomes one TypeFilter in the fence.
            for (BeaconNamespaceType type : event.getBeaconNamespaceTypes())
                collection.add(BeaconState.TypeFilter.with(type.getBeaconNamespace(), type.getBeaconType()));

            // With no filters no beacon fence can be built, so the event is skipped.
            if(collection.size() != 0) {
                if(event.isTransitionOnEntry()) {
                    try {
                        ownFence = BeaconFence.found(collection);
                        Log.d(TAG, event.getEventId() + " type FOUND");
                    } catch (SecurityException ex) {
                        Log.d(TAG, ex.toString());
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        ownFence = BeaconFence.lost(collection);
                        Log.d(TAG, event.getEventId() + " type LOST");
                    } catch (SecurityException ex) {
                        Log.d(TAG, ex.toString());
                        ex.printStackTrace();
                    }
                }
            } else {
                Log.d(TAG, event.getEventId() + " no valid TypeFilter");
                // An event without filters is skipped; later events are still registered.
                continue;
            }
            // Event 7 gets the key "bcn7", whose prefix routes it to the beacon receiver.
            if(ownFence != null) awarenessService.registerFence("bcn"+event.getEventId(), ownFence);
            else Log.d(TAG, "Fence " + event.getEventId() + "not registered");
        }

        SharedPreferences prefsBCN = awarenessService.getSharedPreferences("BEACONFENCING", Context.MODE_PRIVATE);
        // The same sweep as for geofences, bounded by the larger of the new and the stored highest
        // id.
        int sweepEnd = Math.max(largestId, prefsBCN.getInt(BEACONFENCES_HIGHEST_ID_KEY, 0));
        prefsBCN.edit().putInt(BEACONFENCES_HIGHEST_ID_KEY, largestId).apply();
        for (int i = 0; i <= sweepEnd; i++) {
            try {
                if(!eventIdList.contains(i)) awarenessService.unregisterFence("bcn"+i);
            } catch (Exception e) {
                Log.d(TAG, "Remove not possible");
                e.printStackTrace();
            }
        }
        AwarenessAlarmReceiver.setupAlarmOnSuccess(awarenessService);
    }

    /**
     * Returns the start unchanged unless it lies in the past, in which case it returns now plus
     * one minute. At 12:00, a start of 11:30 becomes 12:01, while 13:00 stays 13:00. A start equal
     * to now is not "after", so it is kept.
     */
    private long getStartDate(long startDate) {
        Calendar calendar = Calendar.getInstance();
        Date eventDate = new Date();
        eventDate.setTime(startDate);
        if(calendar.getTime().after(eventDate)) {
            calendar.add(Calendar.MINUTE, 1);
            return calendar.getTime().getTime();
        } else{
            return eventDate.getTime();
        }
    }
}
