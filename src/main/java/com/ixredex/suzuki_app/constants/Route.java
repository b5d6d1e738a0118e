/*
 * Holds one route as read from JSON: name and text, distance, duration, speeds, start and end
 * times, height figures, the start point and its pictures. Gson fills the fields by their
 * serialized names, and the class is Serializable, so a route can travel in an intent extra
 * together with its pictures. The getters only return the fields, apart from getPictures.
 */
package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Route implements Serializable {

    @SerializedName("route_id")
    private int routeId;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    /**
     * In km.
     */
    @SerializedName("distance")
    private double distance;

    /**
     * In seconds.
     */
    @SerializedName("duration")
    private long duration;

    @SerializedName("avg_speed")
    private double avgSpeed;

    @SerializedName("max_speed")
    private double maxSpeed;

    /**
     * yyyy-MM-dd'T'HH:mm:ss, like the end time.
     */
    @SerializedName("start_time")
    private String startTime;

    @SerializedName("end_time")
    private String endTime;

    @SerializedName("height_ascent")
    private double heightAscent;

    /**
     * height_decent is the key as the JSON spells it; renaming it here would stop Gson from
     * filling the field.
     */
    @SerializedName("height_decent")
    private double heightDecent;

    @SerializedName("max_height")
    private double maxHeight;

    @SerializedName("min_height")
    private double minHeight;

    /**
     * "longitude,latitude".
     */
    @SerializedName("start_waypoint")
    private String startWaypoint;

    @SerializedName("pictures")
    private ArrayList<Picture> pictures;

    public int getRouteId() {
        return routeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * A stored 5400 means 1 h 30 min.
     */
    public long getDuration() {
        return duration;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getHeightAscent() {
        return heightAscent;
    }

    public double getHeightDecent() {
        return heightDecent;
    }

    public double getMaxHeight() {
        return maxHeight;
    }

    public double getMinHeight() {
        return minHeight;
    }

    public String getStartWaypoint() {
        return startWaypoint;
    }

    /**
     * Never null: a body without pictures gives an empty list.
     */
    public ArrayList<Picture> getPictures() {
        // Gson leaves the field null when the key is absent; the list made here is stored, so
        // later calls and additions share it.
        if (pictures == null)
            pictures = new ArrayList<>();
        return pictures;
    }
}
