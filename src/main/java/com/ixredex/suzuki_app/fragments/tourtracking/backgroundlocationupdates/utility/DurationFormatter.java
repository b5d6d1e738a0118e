package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility;

public class DurationFormatter {
    private static final int HOUR_IN_MILLIS = 60 * 60 * 1000;
    private static final int MINUTE_IN_MILLIS = 60 * 1000;
    private static final int SECOND_IN_MILLIS = 1000;

    // converts the long milliseconds argument to a string with format HH:mm:ss
    public static String formatToHHMMSS(long duration) {
        //create a long hour with the floored value in hours of duration
        long hour = duration / HOUR_IN_MILLIS;

        // Remainder after whole hours. For example, 3,725,000 ms is 1 hour with 125,000 ms left,
        // then 2 minutes and 5 seconds, giving 01:02:05. Hours do not wrap at 24, and leftover
        // milliseconds are dropped.
        duration = duration - (hour * HOUR_IN_MILLIS);

        //create a long minutes with the floored value in minutes of duration
        long minutes = duration / MINUTE_IN_MILLIS;

        duration = duration - (minutes * MINUTE_IN_MILLIS);

        //create a long seconds with the floored value in seconds of duration
        long seconds = duration / SECOND_IN_MILLIS;

        //return the formated string useing the format() method from String
        return String.format("%02d:%02d:%02d", hour,minutes,seconds);
    }
}
