/*
 * One map coordinate plus optional GPS metadata. All metadata is held as strings, and an empty
 * string marks a value that is missing. The constructors take typed values, which are converted to
 * strings, or ready-made strings; a null argument keeps the empty default, so the getters never
 * return null for metadata. distanceTo measures the gap to another point through
 * Location.distanceBetween.
 */
package com.ixredex.suzuki_app.utility;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class RoutePoint {
	LatLng point;
	/**
	 * Defaults to "", and each constructor only overwrites a metadata field with a non-null
	 * argument.
	 */
	String daytime = "";
	String accuracy = "";
	String orientation = "";
	String numberSatellites = "";
	String altitude = "";
	String speed = "";

	public RoutePoint(LatLng point) {
		this.point = point;
	}

	/**
	 * Typed values are stored through their string forms: Float 5.0f gives "5.0", and any object
	 * given for the satellite count is stored through toString, so Integer 7 gives "7".
	 */
	public RoutePoint(LatLng point, String daytime, Float accuracy, String orientation, Object numberSatellites, Double altitude, Double speed) {
		this.point = point;
		if(daytime != null) this.daytime = daytime;
		if(accuracy != null) this.accuracy = Float.toString(accuracy);
		if(orientation != null) this.orientation = orientation;
		if(numberSatellites != null) this.numberSatellites = numberSatellites.toString();
		if(altitude != null) this.altitude = Double.toString(altitude);
		if(speed != null) this.speed = Double.toString(speed);
	}

	public RoutePoint(LatLng point, String daytime, String accuracy, String orientation, String numberSatellites, String altitude, String speed) {
		this.point = point;
		if(daytime != null) this.daytime = daytime;
		if(accuracy != null) this.accuracy = accuracy;
		if(orientation != null) this.orientation = orientation;
		if(numberSatellites != null) this.numberSatellites = numberSatellites;
		if(altitude != null) this.altitude = altitude;
		if(speed != null) this.speed = speed;
	}

	/**
	 * Both Doubles are unboxed, so a null latitude or longitude throws NullPointerException.
	 */
	public RoutePoint(Double lat, Double lng) {
		this.point = new LatLng(lat, lng);
	}

	public LatLng getPoint() {
		return point;
	}

	public String getDaytime() {
		return daytime;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public String getOrientation() {
		return orientation;
	}

	public String getNumberSatellites() {
		return numberSatellites;
	}

	public String getAltitude() {
		return altitude;
	}

	public String getSpeed() {
		return speed;
	}

	/**
	 * results[0] receives the distance in metres; the other two slots receive bearings, which are
	 * ignored.
	 */
	public float distanceTo(RoutePoint other) {
		float[] results = new float[3];
		Location.distanceBetween(getPoint().latitude, getPoint().longitude, other.point.latitude, other.point.longitude, results);
		return results[0];
	}
}
