/*
 * Extends the Android DateFormat only to add millisecond constants and two helpers. Both helpers
 * split a time span into days, hours, minutes and seconds, log all four, and return a single part.
 * The two helpers do identical arithmetic and differ only in which part they return.
 */
package com.ixredex.suzuki_app.utility;

import android.util.Log;

public class DateFormat extends android.text.format.DateFormat {
    public static final long secondsInMilli = 1000;
    public static final long minutesInMilli = secondsInMilli * 60;
    public static final long hoursInMilli = minutesInMilli * 60;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long daysInMilli = hoursInMilli * 24;

    public DateFormat() {
    }

    /**
     * The result is the hours left after whole days are removed, not the total hours. A span of
     * 93,600,000 ms (26 h) gives 1 day with a remainder of 7,200,000 ms, so 2 is returned.
     */
    public static long calcDifference(long old, long current) {
        long different = current - old;
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        long elapsedSeconds = different / secondsInMilli;
        Log.d("DATEFORMAT_DIFF", "Difference is - " + "Days: " + elapsedDays
                + " Hours: " + elapsedHours
                + " Min: " + elapsedMinutes
                + " Sec: " + elapsedSeconds
        );
        return elapsedHours;

    }

    /**
     * The result is the whole days in the span: 26 h gives 1. Long division truncates toward zero,
     * so when current is before old, -26 h gives -1 day.
     */
    public static long calcDifferenceDays(long old, long current) {
        long different = current - old;
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        long elapsedSeconds = different / secondsInMilli;
        Log.d("DATEFORMAT_DIFF", "Difference is - " + "Days: " + elapsedDays
                + " Hours: " + elapsedHours
                + " Min: " + elapsedMinutes
                + " Sec: " + elapsedSeconds
        );
        return elapsedDays;
    }
}
