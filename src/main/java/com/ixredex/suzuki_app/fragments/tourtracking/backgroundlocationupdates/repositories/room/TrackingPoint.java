/*
 * Holds one recorded GPS fix as a row of the tracking_points table. Room uses the full constructor
 * when reading rows, while the Location constructor converts a live fix: bearing rounded to whole
 * degrees, speed changed to km/h, satellites read from the fix extras, and id left at 0 so the
 * insert assigns one. The getters feed the DAO's binding, and setTransmittedToServer is the only
 * setter.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room;

import android.location.Location;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;

@Entity(tableName = "tracking_points")
public class TrackingPoint {

    /**
     * Pattern ends with the zone offset; used by getDaytimeFormatted and so by toString.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * autoGenerate together with the default 0 lets the insert statement treat 0 as a request for
     * a new id.
     */
    @PrimaryKey(autoGenerate = true)
    long id;

    double latitude;

    double longitude;

    int orientation;

    int satellites;

    double altitude;

    float accuracy;

    long daytime;

    double speed;

    double distance;

    boolean transmittedToServer;

    public TrackingPoint(long id, double latitude, double longitude, int orientation, int satellites, double altitude, float accuracy, long daytime, double speed, double distance, boolean transmittedToServer) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.orientation = orientation;
        this.satellites = satellites;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.daytime = daytime;
        this.speed = speed;
        this.distance = distance;
        this.transmittedToServer = transmittedToServer;
    }

    public TrackingPoint(Location location, double distance, boolean transmittedToServer) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // Math.round of the float bearing gives an int, e.g. 179.6 becomes 180.
        this.orientation = Math.round(location.getBearing());
        this.satellites = getNoOfSatellites(location);
        this.altitude = location.getAltitude();
        this.accuracy = location.getAccuracy();
        // Fix time in epoch milliseconds, the value the DAO sorts on.
        this.daytime = location.getTime();
        // Location speed is metres per second; times 3.6 gives km/h, e.g. 10 m/s is stored as
        // 36.0.
        this.speed = (location.getSpeed() * 3.6);
        this.distance = distance;
        this.transmittedToServer = transmittedToServer;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getSatellites() {
        return satellites;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getDaytime() {
        return daytime;
    }

    private int getNoOfSatellites(Location location) {
        try {
            // Any failure, such as no extras or a missing or non-numeric satellites entry, falls
            // through to the catch and yields 0.
            return Integer.valueOf(location.getExtras().get("satellites").toString());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getDaytimeFormatted(){
        return sdf.format(daytime);
    }

    public double getSpeed() {
        return speed;
    }

    public double getDistance() {
        return distance;
    }

    public void setTransmittedToServer(boolean transmittedToServer){
        this.transmittedToServer = transmittedToServer;
    }

    @Override
    public String toString() {
        return "TrackingPoint{" +
                "\nlatitude=" + latitude +
                "\nlongitude=" + longitude +
                "\norientation=" + orientation +
                "\nsatellites=" + satellites +
                "\naltitude=" + altitude +
                "\naccuracy=" + accuracy +
                "\ndaytime=" + getDaytimeFormatted() +
                "\nspeed=" + speed +
                "\ndistance=" + distance +
                "\ntransmittedToServer=" + transmittedToServer + "}";
    }
}
