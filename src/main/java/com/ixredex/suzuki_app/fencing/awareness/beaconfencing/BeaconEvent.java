/*
 * Holds one beacon-triggered event: the proximity UUID, major and minor that identify the beacon,
 * a list of namespace and type pairs, whether it fires on entry, and the push content to show.
 * Lists of these come from the beacon list request and are cached as Gson JSON, and the receivers
 * and the monitoring manager look them up by event id.
 */
package com.ixredex.suzuki_app.fencing.awareness.beaconfencing;

import com.ixredex.suzuki_app.fencing.awareness.AwarenessEvent;
import com.ixredex.suzuki_app.push.PushContent;

import java.util.List;
import java.util.UUID;

public class BeaconEvent extends AwarenessEvent {

    private UUID proximityUUID;
    private int major;
    private int minor;
    private List<BeaconNamespaceType> beaconNamespaceTypes;

    /**
     * Sets the inherited eventId, transitionOnEntry and eventPushContent fields directly; unlike
     * GeoEvent, no start or end time is set here.
     */
    public BeaconEvent(int eventId, UUID proximityUUID, int major, int minor,
                       List<BeaconNamespaceType> beaconNamespaceTypes, boolean transitionOnEntry,
                       PushContent eventPushContent) {
        this.eventId = eventId;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.beaconNamespaceTypes = beaconNamespaceTypes;
        this.transitionOnEntry = transitionOnEntry;
        this.eventPushContent = eventPushContent;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public List<BeaconNamespaceType> getBeaconNamespaceTypes() {
        return beaconNamespaceTypes;
    }
}
