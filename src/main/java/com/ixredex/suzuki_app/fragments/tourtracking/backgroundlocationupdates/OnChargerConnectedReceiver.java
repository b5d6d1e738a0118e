/*
 * Mirrors the charger state into shared preferences: connecting power turns charging and
 * requesting on, and disconnecting turns both off. The application listens to those keys, so each
 * change starts or stops location updates. Other actions are ignored.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnChargerConnectedReceiver extends BroadcastReceiver {

    private static String TAG = OnChargerConnectedReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive\naction = " + action);

            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                LocationRequestHelper.setCharging(context, true);
                LocationRequestHelper.setRequesting(context, true);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                LocationRequestHelper.setCharging(context, false);
                LocationRequestHelper.setRequesting(context, false);
            }
        }
    }

}
