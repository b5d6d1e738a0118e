/*
 * Stores three tracking flags in the default shared preferences: whether location updates are
 * requested, whether the app runs in the background, and whether the device is charging. Writes
 * use apply, so they persist asynchronously, and each write notifies listeners registered on the
 * same store. Every getter returns false for a key that was never written.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.BroadcastReceiverHelper;

/**************************************************************************************************
 * Helper class to manage location transmission enabled setting to shared preferences.
 *************************************************************************************************/
public class LocationRequestHelper {

    /**
     * The application's preference listener compares against these key strings to decide when to
     * restart location updates, so renaming a key changes which writes have that effect.
     */
    public static final String KEY_LOCATION_UPDATES_REQUESTED = "location-updates-requested";
    public static final String KEY_LOCATION_UPDATES_INBACKGROUND = "location-updates-inbackground";
    public static final String KEY_LOCATION_UPDATES_CHARGING = "location-updates-whilecharging";

    public static void setRequesting(Context context, boolean requesting) {
        Log.d(LocationRequestHelper.class.getSimpleName(),"requesting = " + requesting);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_LOCATION_UPDATES_REQUESTED, requesting)
                .apply();

        // Enabling requesting also enables the boot and charger receivers, and disabling it
        // disables them. Those broadcasts are therefore delivered only while tracking is
        // requested.
        BroadcastReceiverHelper.setReceiverEnabled(context, OnDeviceBootedReceiver.class, requesting);
        BroadcastReceiverHelper.setReceiverEnabled(context, OnChargerConnectedReceiver.class, requesting);
    }

    public static boolean getRequesting(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LOCATION_UPDATES_REQUESTED, false);
    }

    public static void setInBackground(Context context, boolean inBackground) {
        Log.d(LocationRequestHelper.class.getSimpleName(),"inBackground = " + inBackground);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_LOCATION_UPDATES_INBACKGROUND, inBackground)
                .apply();
    }

    public static boolean isInBackground(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LOCATION_UPDATES_INBACKGROUND, false);
    }

    /**
     * Package-private, so only classes in this package can call it. The charger receiver sets it
     * when power is connected or disconnected.
     */
    static void setCharging(Context context, boolean isCharging) {
        Log.d(LocationRequestHelper.class.getSimpleName(),"isCharging = " + isCharging);
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_LOCATION_UPDATES_CHARGING, isCharging)
                .apply();
    }

    static boolean isCharging(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_LOCATION_UPDATES_CHARGING, false);
    }
}
