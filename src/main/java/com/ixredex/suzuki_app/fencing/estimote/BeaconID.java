package com.ixredex.suzuki_app.fencing.estimote;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

import java.util.UUID;

/**
 * Identifies one beacon by proximity UUID, major and minor, and builds the region that monitors
 * exactly that beacon. The region identifier is "uuid:major:minor".
 */
public class BeaconID {

    private final UUID proximityUUID;
    private final int major;
    private final int minor;

    public BeaconID(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public BeaconRegion toBeaconRegion() {
        return new BeaconRegion(proximityUUID + ":" + major + ":" + minor, proximityUUID, major, minor);
    }
}
