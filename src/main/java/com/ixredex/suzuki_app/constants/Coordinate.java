/*
 * Holds one latitude and longitude as text, read from and written to JSON under those names and
 * serialisable for intent extras; readers parse the values to numbers themselves.
 */
package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coordinate implements Serializable {

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    public Coordinate(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
