/*
 * Gives the great-circle distance in kilometres between two tracking points, or between a live fix
 * and a tracking point, using the haversine formula; if either argument is null the result is 0.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility;

import android.location.Location;

import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;

public class TrackingPointDistanceCalculator {

    public static double calculateDistance(TrackingPoint point1, TrackingPoint point2) {
        if (point1 != null && point2 != null) {
            return distance(
                    point1.getLatitude(), point1.getLongitude(),
                    point2.getLatitude(), point2.getLongitude()
            );
        } else {
            return 0;
        }
    }

    public static double calculateDistance(Location location, TrackingPoint trackingPoint) {
        if (location != null && trackingPoint != null) {
            return distance(
                    location.getLatitude(), location.getLongitude(),
                    trackingPoint.getLatitude(), trackingPoint.getLongitude()
            );
        } else {
            return 0;
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {

        // The radius in km sets the unit of the result: one degree of latitude, 0.01745 rad, gives
        // a of about 7.6e-5, c of 0.01745 and a distance of about 111.2 km.
        final int R = 6371; // Radius of the earth

        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(latDistance / 2), 2)
                + Math.pow(Math.sin(lonDistance / 2), 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c;

        return distance;
    }
}
