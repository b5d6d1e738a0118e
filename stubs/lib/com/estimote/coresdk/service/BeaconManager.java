// Stand-in for the Estimote SDK: only the members this project calls.
package com.estimote.coresdk.service;

import android.content.Context;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the monitored regions by identifier. No radio is scanned: enterRegion and exitRegion play
 * the device and call the listener for a monitored region.
 */
public class BeaconManager {

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion region);
    }

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    private final Map<String, BeaconRegion> monitoredRegions = new LinkedHashMap<>();
    private BeaconMonitoringListener monitoringListener;

    public BeaconManager(Context context) {
    }

    public void setMonitoringListener(BeaconMonitoringListener listener) {
        monitoringListener = listener;
    }

    // There is no service to bind, so it is ready at once.
    public void connect(ServiceReadyCallback callback) {
        callback.onServiceReady();
    }

    public synchronized void startMonitoring(BeaconRegion region) {
        monitoredRegions.put(region.getIdentifier(), region);
    }

    public synchronized void stopMonitoring(String regionIdentifier) {
        monitoredRegions.remove(regionIdentifier);
    }

    public synchronized List<BeaconRegion> getMonitoredRegions() {
        return new ArrayList<>(monitoredRegions.values());
    }

    /**
     * Reports entering the monitored region with this identifier (the beacons seen are not
     * modelled: the list is empty). Returns false if no such region is monitored.
     */
    public boolean enterRegion(String regionIdentifier) {
        BeaconRegion region;
        synchronized (this) {
            region = monitoredRegions.get(regionIdentifier);
        }
        if (region == null || monitoringListener == null) {
            return false;
        }
        monitoringListener.onEnteredRegion(region, Collections.emptyList());
        return true;
    }

    public boolean exitRegion(String regionIdentifier) {
        BeaconRegion region;
        synchronized (this) {
            region = monitoredRegions.get(regionIdentifier);
        }
        if (region == null || monitoringListener == null) {
            return false;
        }
        monitoringListener.onExitedRegion(region);
        return true;
    }
}
