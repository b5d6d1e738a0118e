/*
 * Stores the number of the current track in private preferences. Clearing it also resets the last
 * point, distance and duration stores, so the next track starts from empty state.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackIdentifierStorage {

    private static String KEY_CurrentTrackId = "KEY_CurrentTrackId";

    private static SharedPreferences get(Context context) {

        return context.getSharedPreferences("TrackIdentifierStorage", Context.MODE_PRIVATE);
    }

    public static int getCurrentNumber(Context context) {

        // Reads 0 when no number has been stored.
        return get(context).getInt(KEY_CurrentTrackId, 0);
    }

    public static void setCurrentNumber(Context context, int currentNumber) {

        // An unchanged number skips the write entirely.
        if (getCurrentNumber(context) == currentNumber) {

            return;
        }

        get(context).edit().putInt(KEY_CurrentTrackId, currentNumber).apply();
    }

    public static void clearCurrentNumber(Context context) {

        get(context).edit().clear().apply();

        // After the identifier's own file is cleared, the three per-track stores are wiped too.
        LastTrackingPointStorage.removeLastTrackingPoint(context);
        TrackDistanceStorage.clearStoragedValues(context);
        TrackDurationAndTimeStampStorage.clearStoragedValues(context);
    }
}
