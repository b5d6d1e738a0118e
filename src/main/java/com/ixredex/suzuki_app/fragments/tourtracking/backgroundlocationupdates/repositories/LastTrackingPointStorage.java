/*
 * Keeps exactly one TrackingPoint, serialised with Gson as a JSON string in a private
 * SharedPreferences file. A missing or unreadable value reads back as null. Callers can watch the
 * file through the listener methods and use key to tell whether the change was to this entry.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;

public class LastTrackingPointStorage {

    private static String KEY_LastTrackingPoint = "KEY_LastTrackingPoint";

    private static SharedPreferences get(Context context) {

        return context.getSharedPreferences("LastTrackingPointStorage", Context.MODE_PRIVATE);
    }

    /**
     * Exposed so a change listener can compare the changed key against it.
     */
    public static String key() {

        return KEY_LastTrackingPoint;
    }

    public static TrackingPoint getLastTrackingPoint(Context context) {

        try {

            // With no stored string Gson gets null and returns null; malformed JSON throws, and
            // the catch maps that to null as well.
            return new Gson().fromJson(get(context).getString(KEY_LastTrackingPoint, null), TrackingPoint.class);
        }
        catch (Exception exception) {

            return null;
        }
    }

    public static void setLastTrackingPoint(Context context, TrackingPoint lastTrackingPoint) {

        // A null argument leaves the stored point untouched; use removeLastTrackingPoint to clear
        // it.
        if (lastTrackingPoint != null) {

            get(context).edit().putString(KEY_LastTrackingPoint, new Gson().toJson(lastTrackingPoint)).apply();
        }
    }

    public static void removeLastTrackingPoint(Context context) {

        get(context).edit().remove(KEY_LastTrackingPoint).apply();
    }

    /**
     * Listener calls share the same preferences file as the getters, so any edit through this
     * class notifies registered listeners.
     */
    public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        get(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        get(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
