/*
 * Turns a broadcast receiver component on or off at runtime through PackageManager, which keeps
 * the setting until it is changed again.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class BroadcastReceiverHelper {

    /**
     * Enable or disable receiver
     *
     * @param context Application context
     * @param targetReceiver Receiver class
     * @param enabled enabled or disabled state
     */
    @SuppressWarnings("UnnecessaryParentheses")
    public static void setReceiverEnabled(final Context context, final Class<? extends BroadcastReceiver> targetReceiver, final boolean enabled) {
        PackageManager pm = context.getPackageManager();

        ComponentName componentName = new ComponentName(context, targetReceiver);
        int newState = (enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

        // DONT_KILL_APP keeps the running app alive during the change; a disabled receiver gets no
        // broadcasts, including those declared in the manifest.
        pm.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);

        Log.d("BroadcastReceiverHelper", "setReceiverEnabled\nenabled = " + enabled);
    }
}
