/*
 * Persists a pausable stopwatch for the track. It holds the duration accumulated by finished
 * segments and, while running, the wall-clock start of the current segment. startOrResume opens a
 * segment, pauseOrStop folds it into the stored duration, and getCurrentDuration combines both.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class TrackDurationAndTimeStampStorage {

    private static String KEY_LastSavedTrackDuration = "KEY_LastSavedTrackDuration";

    private static String KEY_LastSavedTrackTimestamp = "KEY_LastSavedTrackTimestamp";

    private static SharedPreferences get(Context context) {

        return context.getSharedPreferences("TrackDurationAndTimeStampStorage", Context.MODE_PRIVATE);
    }

    public static long startOrResume(Context context) {

        // The timestamp is written only if none is stored, so repeated calls while running don't
        // restart the current segment.
        if (!get(context).contains(KEY_LastSavedTrackTimestamp)) {

            get(context).edit().putLong(KEY_LastSavedTrackTimestamp, Calendar.getInstance().getTimeInMillis()).apply();
        }

        return getCurrentDuration(context);
    }

    public static long getCurrentDuration(Context context) {

        long nowTimeInMillis = Calendar.getInstance().getTimeInMillis();

        // Example: stored duration 60000, segment start 1000, now 5000 gives 5000 + 60000 - 1000 =
        // 64000. When paused there is no timestamp; the default of now cancels out, and the result
        // is just the stored duration.
        return (nowTimeInMillis + get(context).getLong(KEY_LastSavedTrackDuration, 0)) - get(context).getLong(KEY_LastSavedTrackTimestamp, nowTimeInMillis);
    }

    public static void pauseOrStop(Context context) {

        // Computed before the timestamp is removed, because after removal the running segment
        // would no longer be counted.
        long currentDuration = getCurrentDuration(context);

        get(context).edit().putLong(KEY_LastSavedTrackDuration, currentDuration).remove(KEY_LastSavedTrackTimestamp).apply();
    }

    public static void clearStoragedValues(Context context) {

        long currentDuration = get(context).getLong(KEY_LastSavedTrackDuration, 0);

        get(context).edit().clear().apply();
    }
}
