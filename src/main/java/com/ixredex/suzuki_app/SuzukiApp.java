package com.ixredex.suzuki_app;

import android.os.Bundle;

import com.estimote.coresdk.service.BeaconManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.TrackingApplication;
import com.ixredex.suzuki_app.push.NotificationChannelCreator;

/**
 * The application. It keeps the tracking behaviour of TrackingApplication and adds analytics, the
 * notification channel and one shared Estimote BeaconManager.
 */
public class SuzukiApp extends TrackingApplication {

    private static SuzukiApp instance;

    private FirebaseAnalytics firebaseAnalytics;
    private BeaconManager beaconManager;

    public static SuzukiApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();

        // Reads google_app_id, google_api_key, project_id and gcm_defaultSenderId from the
        // string resources. Push and the instance id need the default app.
        FirebaseApp.initializeApp(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        NotificationChannelCreator.createChannel(this);
    }

    public void logEvent(String name, Bundle params) {
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * One "Activity" event per created screen, with its class name as item name.
     */
    public void logActivity(String activityName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activityName);
        logEvent("Activity", bundle);
    }

    /**
     * One "TriggeredFence" event per shown fence notification, e.g. "Geofence:geo3" or
     * "Beaconfence:17".
     */
    public void logTriggeredFence(String fenceName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, fenceName);
        logEvent("TriggeredFence", bundle);
    }

    /**
     * Created on first use and then shared, so every BeaconNotificationsManager works on the same
     * monitored regions.
     */
    public BeaconManager getBeaconManager() {
        if (beaconManager == null) {
            beaconManager = new BeaconManager(this);
        }
        return beaconManager;
    }
}
