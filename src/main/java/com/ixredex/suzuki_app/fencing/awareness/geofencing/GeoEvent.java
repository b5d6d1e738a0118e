/*
 * Describes one geofence event: its id, name, whether it fires on entry, its push content, a start
 * and end time, a dwell value, a radius and a center point. The constructor converts both date
 * strings through the inherited parseDate and stores their millisecond values in inherited fields.
 * The coordinates are wrapped in a Maps LatLng, which setEventLocation can replace later. toString
 * writes every field into a multi-line text that ends with the push content's own text.
 */
package com.ixredex.suzuki_app.fencing.awareness.geofencing;

import com.google.android.gms.maps.model.LatLng;
import com.ixredex.suzuki_app.fencing.awareness.AwarenessEvent;
import com.ixredex.suzuki_app.push.PushContent;

public class GeoEvent extends AwarenessEvent {

    private String eventName;
    private int geofenceDWELL;
    private float eventRadius;
    private LatLng eventLocation;

    /**
     * The transitionType argument is stored as transitionOnEntry, so true means the event fires on
     * entry.
     */
    public GeoEvent(int eventId, String eventName, boolean transitionType, PushContent pushContent,
                    String startDate, String endDate, int dwell, float radius,
                    double latitude, double longitude) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.transitionOnEntry = transitionType;
        this.eventPushContent = pushContent;

        // getTime is called directly on the parsed result, so the constructor throws if parseDate
        // returns null for either string.
        eventStartDate = parseDate(startDate).getTime();
        eventEndDate    = parseDate(endDate).getTime();

        this.geofenceDWELL = dwell;
        this.eventRadius = radius;
        this.eventLocation = new LatLng(latitude, longitude);
    }

    // setter, getter ---------------------------------------------------------------------------

    public String getEventName() {
        return eventName;
    }

    public int getGeofenceDWELL() {
        return geofenceDWELL;
    }

    public float getEventRadius() {
        return eventRadius;
    }

    public LatLng getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(LatLng eventLocation) {
        this.eventLocation = eventLocation;
    }

    @Override
    public String toString() {
        // getEventPushContent must be non-null, or toString throws NullPointerException.
        return "Push:\n\t" +
                "eventId " + getEventId() + "\n\t" +
                "eventName " + getEventName() + "\n\t" +
                "transitionType " + isTransitionOnEntry() + "\n\t" +
                "startDate " + getEventStartDate() + "\n\t" +
                "endDate " + getEventEndDate() + "\n\t" +
                "dwell " + getGeofenceDWELL() + "\n\t" +
                "radius " + getEventRadius() + "\n\t" +
                "location " + getEventLocation() + "\n\n\n\t" +
                getEventPushContent().toString();
    }
}
