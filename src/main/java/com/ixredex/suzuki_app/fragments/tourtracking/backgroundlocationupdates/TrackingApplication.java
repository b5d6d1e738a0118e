/*
 * Application that starts or stops background tracking whenever the tracking flags change. On
 * creation, and on every change of the requesting, background or charging key, it calls
 * updateLocationUpdates. That method either schedules the wakeup alarm and requests fused location
 * updates delivered to the broadcast receiver, or cancels both. Track duration is resumed after a
 * successful request and paused when updates are removed.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackDurationAndTimeStampStorage;

public class TrackingApplication extends Application
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "TrackingApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        updateLocationUpdates(getAuthToken());

        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys in the default preferences are ignored, so unrelated writes do not restart
        // updates.
        if (key.equals(LocationRequestHelper.KEY_LOCATION_UPDATES_REQUESTED)
                || key.equals(LocationRequestHelper.KEY_LOCATION_UPDATES_INBACKGROUND)
                || key.equals(LocationRequestHelper.KEY_LOCATION_UPDATES_CHARGING)) {
            updateLocationUpdates(getAuthToken());
        }
    }

    private String getAuthToken() {
        // The token lives in a separate preference file named user, which this listener does not
        // observe. "none" is returned when no token was stored.
        return this.getSharedPreferences("user", MODE_PRIVATE).getString("auth_token", "none");
    }

    private PendingIntent getPendingIntent() {
        // Request code 0 with the same intent gives the same PendingIntent for both request and
        // removal, which is how removeLocationUpdates finds this registration.
        return LocationUpdatesBroadcastReceiver.getProcessUpdatesPendingIntent(this,0);
    }

    public void updateLocationUpdates(String authToken) {
        if (LocationRequestHelper.getRequesting(this)) {
            AndroidIdleTimeoutPreventionManager.startAndroidIdleTimeoutPreventionManager(this, authToken);
            requestLocationUpdates(LocationRequestHelper.isInBackground(this), LocationRequestHelper.isCharging(this));
        } else {
            AndroidIdleTimeoutPreventionManager.stopAndroidIdleTimeoutPreventionManager(this, authToken);
            removeLocationUpdates();
        }
    }

    public void requestLocationUpdates(boolean isInBackground, boolean isCharging) {
        Log.i(TAG, "requestLocationUpdates - isInBackground=" + isInBackground);

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // In the background without a charger, a fix is requested every 5 seconds. Otherwise
        // interval 0 asks for fixes as fast as possible. In both cases fixes may be batched for up
        // to 600000 ms (ten minutes) before delivery, and no minimum displacement filters them.
        if (isInBackground && !isCharging) {
            locationRequest.setInterval(5000);
            locationRequest.setFastestInterval(0);
            locationRequest.setMaxWaitTime(600000);
            locationRequest.setSmallestDisplacement(0);
        } else {
            locationRequest.setInterval(0);
            locationRequest.setFastestInterval(0);
            locationRequest.setMaxWaitTime(600000);
            locationRequest.setSmallestDisplacement(0);
        }

        try {
            // A missing permission takes the same path as a SecurityException thrown by the
            // provider.
            if (checkPermissions()) {
                LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, getPendingIntent());
            } else throw new SecurityException();
        } catch (SecurityException securityException) {
            // Clearing requesting disables the boot and charger receivers, and through the
            // preference listener it calls updateLocationUpdates again, which stops the alarm and
            // removes updates. The return skips resuming the duration timer.
            LocationRequestHelper.setRequesting(this, false);
            securityException.printStackTrace();
            return;
        }

        TrackDurationAndTimeStampStorage.startOrResume(this);
    }

    public void removeLocationUpdates() {
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(getPendingIntent());

        TrackDurationAndTimeStampStorage.pauseOrStop(this);
    }

    private boolean checkPermissions() {
        final int fineLocPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        final int coarseLocPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse location permission must be granted.
        return fineLocPerm == PackageManager.PERMISSION_GRANTED && coarseLocPerm == PackageManager.PERMISSION_GRANTED;
    }
}
