/*
 * Immutable pair of a beacon namespace string and a beacon type string, carried in the list each
 * BeaconEvent holds.
 */
package com.ixredex.suzuki_app.fencing.awareness.beaconfencing;

public class BeaconNamespaceType {

    public BeaconNamespaceType(String beaconNamespace, String beaconType) {
        this.beaconNamespace = beaconNamespace;
        this.beaconType = beaconType;
    }

    private String beaconNamespace;
    private String beaconType;

    public String getBeaconNamespace() {
        return beaconNamespace;
    }

    public String getBeaconType() {
        return beaconType;
    }

}
