package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Enabled only while tracking is requested (LocationRequestHelper.setRequesting). Receiving
 * BOOT_COMPLETED starts the process, and TrackingApplication.onCreate then requests the location
 * updates again from the stored flags.
 */
public class OnDeviceBootedReceiver extends BroadcastReceiver {

    private static String TAG = OnDeviceBootedReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d(TAG, "onReceive\naction = " + intent.getAction());

            // After a boot no screen of the app is open, so the tracking runs as in the
            // background. A changed flag makes TrackingApplication request the updates again.
            LocationRequestHelper.setInBackground(context, true);
        }
    }

}
