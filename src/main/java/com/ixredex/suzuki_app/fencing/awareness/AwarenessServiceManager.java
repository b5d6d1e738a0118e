/*
 * Downloads the geofence or beacon event list through Endpoints and caches it as JSON in
 * SharedPreferences. Each event then becomes an Awareness fence that is registered through
 * AwarenessService. When the download fails, the cached list is used; if there is no cached list
 * or it is empty, a retry alarm is set for one hour later. After registering, it unregisters every
 * id from 0 to the highest id of this or the previous list that the new list lacks. It then stores
 * the new highest id and schedules the next run for the following day. Geofences use the
 * "GEOFENCING" preferences and beacon fences use "BEACONFENCING".
 */
package com.ixredex.suzuki_app.fencing.awareness;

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
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconEvent;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconNamespaceType;
import com.ixredex.suzuki_app.fencing.awareness.geofencing.GeoEvent;
import com.ixredex.suzuki_app.http.Endpoints;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AwarenessServiceManager {

    private static final String TAG = "AwarenessServiceManager";
    /**
     * The cached list keys are public, while the highest-id keys below are used only by the
     * removal sweeps.
     */
    public static final String GEOFENCES_LIST_KEY = "GEOFENCES_LIST";
    public static final String BEACONFENCES_LIST_KEY = "BEACONFENCES_LIST";
    private static final String GEOFENCES_HIGHEST_ID_KEY = "GEOFENCES_HIGHEST_ID";
    private static final String BEACONFENCES_HIGHEST_ID_KEY = "BEACONFENCES_HIGHEST_ID";

    public AwarenessServiceManager() {}

    /**
     * The request runs asynchronously. On success the list is cached before any fence work, so the
     * offline path always has the latest download.
     */
    public void setupGeofences(AwarenessService awarenessService) {
        Endpoints.getGeoList(new Callback<List<GeoEvent>>() {
            @Override
            public void success(List<GeoEvent> geoEventList, Response response) {
                SharedPreferences prefs = awarenessService.getSharedPreferences("GEOFENCING", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new Gson();
                String json = gson.toJson(geoEventList);
                editor.putString(GEOFENCES_LIST_KEY, json);
                editor.apply();
                // An empty but successful list still reaches updateGeofences. That removes every
                // id up to the previous highest, for example geo0 to geo3 after a list of {3}, and
                // schedules the next-day alarm.
                updateGeofences(geoEventList, awarenessService);
            }

            @Override
            public void failure(RetrofitError error) {
                setupGeofencesOffline(awarenessService);
            }
        });
    }

    private void setupGeofencesOffline(AwarenessService awarenessService) {
        SharedPreferences prefs = awarenessService.getSharedPreferences("GEOFENCING", Context.MODE_PRIVATE);
        // The empty default stands for "never cached". A cached "[]" parses to an empty list,
        // which also leads to the one-hour retry.
        String json = prefs.getString(GEOFENCES_LIST_KEY, "");

        if (!json.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<GeoEvent>>(){}.getType();
            List<GeoEvent> geoEventList = gson.fromJson(json, type);

            if (geoEventList != null && geoEventList.size() > 0) {
                updateGeofences(geoEventList, awarenessService);
            } else {
                AwarenessAlarmReceiver.setupAlarmOnProblems(awarenessService);
            }
        } else {
            AwarenessAlarmReceiver.setupAlarmOnProblems(awarenessService);
        }
    }

    private void updateGeofences(List<GeoEvent> geoEventList, AwarenessService awarenessService) {
        Log.d(TAG, "updateGeofences");
        List<Integer> registeredEventIds = new ArrayList<>();
        int highestId = 0;

        List<LatLng> latLngList = new ArrayList<>();
        for (GeoEvent event : geoEventList) {
            // Tracks the largest event id; it stays 0 for an empty list.
            if (highestId == 0 || highestId < event.getEventId()) {
                highestId = event.getEventId();
            }
            // The id is recorded before the checks that can skip an event. So an event dropped for
            // its time window is also kept out of the removal sweep, and any fence it had stays
            // registered.
            registeredEventIds.add(event.getEventId());

            // shift the latitude slightly until the location is unique
            double w = 0.0000001;
            // LatLng compares coordinates by value. A third event at the same point moves by 1e-7
            // and then by a further 2e-7, ending 3e-7 north. The event itself is changed, but the
            // JSON cached earlier keeps the original location.
            while (latLngList.contains(event.getEventLocation())) {
                event.setEventLocation(new LatLng(event.getEventLocation().latitude + w, event.getEventLocation().longitude));
                w += 0.0000001;
            }
            latLngList.add(new LatLng(event.getEventLocation().latitude, event.getEventLocation().longitude));

            // A start time already past becomes one minute from now, and the end time is used
            // unchanged. An event that ends before that start gets no fence.
            long startDate = getStartDate(event.getEventStartDate());
            if (startDate >= event.getEventEndDate()) {
                continue;
            }
            AwarenessFence timeFence = TimeFence.inInterval(
                    startDate, event.getEventEndDate());
            AwarenessFence fence = null;

            if (event.isTransitionOnEntry()) {
                try {
                    AwarenessFence enterFence;
                    // The dwell value is in minutes, so 5 becomes 300000 ms. LocationFence.in is
                    // true only after staying inside the radius for that long.
                    if (event.getGeofenceDWELL() > 0) {
                        enterFence = LocationFence.in(event.getEventLocation().latitude,
                                event.getEventLocation().longitude, event.getEventRadius(),
                                event.getGeofenceDWELL() * 60000L);
                        fence = AwarenessFence.and(enterFence, timeFence);
                    } else {
                        // With no dwell time, the fence is true just at the moment of crossing
                        // into the radius.
                        enterFence = LocationFence.entering(event.getEventLocation().latitude,
                                event.getEventLocation().longitude, event.getEventRadius());
                        fence = AwarenessFence.and(enterFence, timeFence);
                    }
                    Log.d(TAG, event.getEventId() + " type INSIDE");
                } catch (SecurityException ex) {
                    Log.d(TAG, ex.toString());
                    ex.printStackTrace();
                }
            } else {
                try {
                    // For exit events, the fence is true at the moment of leaving the radius, and
                    // only within the time window.
                    AwarenessFence exitFence = LocationFence.exiting(event.getEventLocation().latitude,
                            event.getEventLocation().longitude, event.getEventRadius());
                    fence = AwarenessFence.and(exitFence, timeFence);
                    Log.d(TAG, event.getEventId() + " type EXIT");
                } catch (SecurityException ex) {
                    Log.d(TAG, ex.toString());
                    ex.printStackTrace();
                }
            }

            if (fence != null) {
                awarenessService.registerFence(AwarenessService.prefixGeofence +
                        event.getEventId(), fence);
            } else {
                Log.d(TAG, "Fence " + event.getEventId() + "not registered");
            }
        }

        // Removes each id from 0 up to the highest id of this or the previous list that is absent
        // from this list, e.g. ids {2,5} after {2,5,7} remove geo0, geo1, geo3, geo4, geo6 and
        // geo7.
        SharedPreferences prefs = awarenessService.getSharedPreferences("GEOFENCING", Context.MODE_PRIVATE);
        // Including the previous highest id means fences from an older, longer list are removed
        // too. The stored value is then replaced by this list's highest id, which is 0 for an
        // empty list.
        int sweepEnd = Math.max(highestId, prefs.getInt(GEOFENCES_HIGHEST_ID_KEY, 0));
        prefs.edit().putInt(GEOFENCES_HIGHEST_ID_KEY, highestId).apply();
        // The sweep is inclusive from 0 and makes one asynchronous unregister call per absent id,
        // so its length grows with the highest id.
        for (int i = 0; i <= sweepEnd; i++) {
            try {
                boolean found = false;
                for (int id : registeredEventIds) {
                    if (i == id) {
                        found = true;
                    }
                }
                if (!found) {
                    awarenessService.unregisterFence(AwarenessService.prefixGeofence + i);
                }
            } catch (Exception ex) {
                Log.d(TAG, "Remove not possible");
                ex.printStackTrace();
            }
        }

        // Reached only after a full update; the alarm replaces any one still pending.
        AwarenessAlarmReceiver.setupAlarmOnSuccess(awarenessService);
    }

    /**
     * Follows the same flow as setupGeofences, but with the "BEACONFENCING" preferences and "bcn"
     * keys.
     */
    public void setupBeaconFences(AwarenessService awarenessService) {
        Endpoints.getBcnList(new Callback<List<BeaconEvent>>() {
            @Override
            public void success(List<BeaconEvent> beaconEventList, Response response) {
                SharedPreferences prefs = awarenessService.getSharedPreferences("BEACONFENCING", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Gson gson = new Gson();
                String json = gson.toJson(beaconEventList);
                editor.putString(BEACONFENCES_LIST_KEY, json);
                editor.apply();
                updateBeaconFences(beaconEventList, awarenessService);
            }

            @Override
            public void failure(RetrofitError error) {
                setupBeaconFencesOffline(awarenessService);
            }
        });
    }

    private void setupBeaconFencesOffline(AwarenessService awarenessService) {
        SharedPreferences prefs = awarenessService.getSharedPreferences("BEACONFENCING", Context.MODE_PRIVATE);
        String json = prefs.getString(BEACONFENCES_LIST_KEY, "");

        if (!json.equals("")) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<BeaconEvent>>(){}.getType();
            List<BeaconEvent> beaconEventList = gson.fromJson(json, type);

            if (beaconEventList != null && beaconEventList.size() > 0) {
                updateBeaconFences(beaconEventList, awarenessService);
            } else {
                AwarenessAlarmReceiver.setupAlarmOnProblems(awarenessService);
            }
        } else {
            AwarenessAlarmReceiver.setupAlarmOnProblems(awarenessService);
        }
    }

    private void updateBeaconFences(List<BeaconEvent> beaconEventList, AwarenessService awarenessService) {
        Log.d(TAG, "updateBeaconFences");
        List<Integer> registeredEventIds = new ArrayList<>();
        int highestId = 0;

        // A null list returns before the removal sweep and without scheduling any further alarm.
        if (beaconEventList == null) {
            Log.d(TAG, "beaconEventList is NULL");
            return;
        }

        for (BeaconEvent event : beaconEventList) {
            if (highestId == 0 || highestId < event.getEventId()) {
                highestId = event.getEventId();
            }
            registeredEventIds.add(event.getEventId());
            AwarenessFence fence = null;

            Collection<BeaconState.TypeFilter> typeFilters = new ArrayList<>();

            // Each namespace and type pair becomes one filter, and all of an event's filters go
            // into a single fence.
            for (BeaconNamespaceType bnt : event.getBeaconNamespaceTypes()) {
                typeFilters.add(BeaconState.TypeFilter.with(
                        bnt.getBeaconNamespace(),
                        bnt.getBeaconType()
                ));
            }

            // An event without filters gets no fence, but its id is already recorded, so the sweep
            // leaves it alone.
            if (typeFilters.size() == 0) {
                Log.d(TAG, event.getEventId() + " no valid TypeFilter");
                continue;
            }

            if (event.isTransitionOnEntry()) {
                try {
                    // FOUND events fire when a matching beacon is found, and the other events fire
                    // when it is lost.
                    fence = BeaconFence.found(typeFilters);
                    Log.d(TAG, event.getEventId() + " type FOUND");
                } catch (SecurityException ex) {
                    Log.d(TAG, ex.toString());
                    ex.printStackTrace();
                }
            } else {
                try {
                    fence = BeaconFence.lost(typeFilters);
                    Log.d(TAG, event.getEventId() + " type LOST");
                } catch (SecurityException ex) {
                    Log.d(TAG, ex.toString());
                    ex.printStackTrace();
                }
            }

            if (fence != null) {
                awarenessService.registerFence(AwarenessService.prefixBeaconFence +
                        event.getEventId(), fence);
            } else {
                Log.d(TAG, "Fence " + event.getEventId() + "not registered");
            }
        }

        // Removes every id up to the highest of this or the previous list that is not in this list,
        // in the same way as for geofences.
        SharedPreferences prefs = awarenessService.getSharedPreferences("BEACONFENCING", Context.MODE_PRIVATE);
        int sweepEnd = Math.max(highestId, prefs.getInt(BEACONFENCES_HIGHEST_ID_KEY, 0));
        prefs.edit().putInt(BEACONFENCES_HIGHEST_ID_KEY, highestId).apply();
        for (int i = 0; i <= sweepEnd; i++) {
            try {
                boolean found = false;
                for (int id : registeredEventIds) {
                    if (i == id) {
                        found = true;
                    }
                }
                if (!found) {
                    awarenessService.unregisterFence(AwarenessService.prefixBeaconFence + i);
                }
            } catch (Exception ex) {
                Log.d(TAG, "Remove not possible");
                ex.printStackTrace();
            }
        }

        AwarenessAlarmReceiver.setupAlarmOnSuccess(awarenessService);
    }

    /**
     * A start time already past becomes one minute from now, and a later one is returned
     * unchanged. For example, a start five minutes ago gives now plus 60000 ms. A start exactly
     * equal to now is not "after", so it is kept.
     */
    private long getStartDate(long date) {
        Calendar now = Calendar.getInstance();
        Date tempDate = new Date();
        tempDate.setTime(date);

        if (now.getTime().after(tempDate)) {
            now.add(Calendar.MINUTE, 1);
            return now.getTime().getTime();
        } else {
            return tempDate.getTime();
        }
    }

}
