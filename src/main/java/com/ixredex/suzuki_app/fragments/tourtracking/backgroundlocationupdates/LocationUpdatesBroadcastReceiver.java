/*
 * Receives the two broadcasts used for background tracking: location batches from the fused
 * provider and the periodic wakeup alarm. A batch goes to the handler for local storage. A wakeup
 * triggers a non-final server transmission with the auth token carried in the intent.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationResult;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_TOKEN = "suzuki_app.extra.EXTRA_TOKEN";

    public static PendingIntent getProcessUpdatesPendingIntent(Context context, int id) {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction(LocationUpdateHandler.ACTION_PROCESS_UPDATES);
        // With FLAG_UPDATE_CURRENT, the same component, action and request code give back the same
        // PendingIntent, which lets the provider later remove the registration made with it.
        return PendingIntent.getBroadcast(context, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getWakeupPendingIntent(Context context, int id, String authToken) {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction(LocationUpdateHandler.ACTION_WAKEUP);
        // The token travels as an extra. With FLAG_UPDATE_CURRENT, a new call replaces the extra
        // on the existing PendingIntent.
        intent.putExtra(EXTRA_TOKEN, authToken);
        return PendingIntent.getBroadcast(context, id, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // The two checks run independently, but an action can match at most one of them.
            if (LocationUpdateHandler.ACTION_PROCESS_UPDATES.equals(action)) {
                LocationUpdateHandler.onReceive(context, LocationResult.extractResult(intent));
            }
            if (LocationUpdateHandler.ACTION_WAKEUP.equals(action)) {
                final String extraToken = intent.getStringExtra(EXTRA_TOKEN);
                LocationUpdateHandler.transmitToServer(context, extraToken, false);
            }
        }
    }
}
