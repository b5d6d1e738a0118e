/*
 * Persists the running track distance across restarts. SharedPreferences has no double type, so
 * the value is stored as the long bit pattern of the double.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackDistanceStorage {

    private static String KEY_LastSavedTrackDistance = "KEY_LastSavedTrackDistance";

    private static SharedPreferences get(Context context) {

        return context.getSharedPreferences("TrackDistanceStorage", Context.MODE_PRIVATE);
    }

    public static double getLastSavedTrackDistance(Context context) {

        // The default is the bit pattern of 0.0, so a missing entry decodes back to a distance of
        // zero.
        return Double.longBitsToDouble(get(context).getLong(KEY_LastSavedTrackDistance, Double.doubleToLongBits(0)));
    }

    /**
     * Raw bits round-trip exactly through longBitsToDouble, including NaN payloads.
     */
    public static void setLastSavedTrackDistance(Context context, double distance) {

        get(context).edit().putLong(KEY_LastSavedTrackDistance, Double.doubleToRawLongBits(distance)).apply();
    }

    /*
     * Resets all storaged values
     */
    public static void clearStoragedValues(Context context) {

        get(context).edit().clear().apply();
    }
}
