// Stand-in for Google Awareness: only the members this project calls.
package com.google.android.gms.awareness.fence;

public final class LocationFence {

    private LocationFence() {
    }

    /**
     * No location is read; the arguments only end up in the description text.
     */
    public static AwarenessFence in(double latitude, double longitude, double radius, long dwellTimeMillis) {
        return new AwarenessFence("location.in(" + latitude + ", " + longitude + ", " + radius + ", "
                + dwellTimeMillis + ")");
    }

    public static AwarenessFence entering(double latitude, double longitude, double radius) {
        return new AwarenessFence("location.entering(" + latitude + ", " + longitude + ", " + radius + ")");
    }

    public static AwarenessFence exiting(double latitude, double longitude, double radius) {
        return new AwarenessFence("location.exiting(" + latitude + ", " + longitude + ", " + radius + ")");
    }
}
