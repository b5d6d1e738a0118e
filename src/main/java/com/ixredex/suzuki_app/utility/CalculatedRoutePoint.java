/*
 * A RoutePoint rebuilt field by field from another one through its getters, with two extra values.
 * Distance from start and velocity stay 0 until the caller sets them.
 */
package com.ixredex.suzuki_app.utility;

public class CalculatedRoutePoint extends RoutePoint{
    private float distanceFromStart;
    private float velocity;

    public CalculatedRoutePoint(RoutePoint routePoint) {
        super(routePoint.getPoint(), routePoint.getDaytime(), routePoint.getAccuracy(), routePoint.getOrientation(), routePoint.getNumberSatellites(), routePoint.getAltitude(), routePoint.getSpeed());
    }

    public float getDistanceFromStart() {
        return distanceFromStart;
    }

    public void setDistanceFromStart(float distanceFromStart) {
        this.distanceFromStart = distanceFromStart;
    }

    public float getVelocity() {
        return velocity;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }
}
