// Stand-in for the Estimote SDK: only the members this project calls.
package com.estimote.coresdk.observation.region.beacon;

import java.util.UUID;

/**
 * A region of beacons; null major or minor matches any value.
 */
public class BeaconRegion {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return identifier + " [" + proximityUUID + ", " + major + ", " + minor + "]";
    }
}
