/*
 * Checks how the charger and boot receivers follow the recording state, in one sequence because
 * each step builds on the state the step before left. The charger receiver is found for this app
 * only once requesting is set. Connecting power keeps tracking on, marks charging, schedules the
 * five-minute alarm and enables the boot receiver. A boot then leaves tracking in the background,
 * and disconnecting power turns all of this off and disables both receivers.
 */
package com.ixredex.suzuki_app.fragments.tourtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.LocationRequestHelper;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.OnChargerConnectedReceiver;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.OnDeviceBootedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingReceiversTest {

    @Test
    public void receiversWaitForARecordingThenChargerSwitchesTrackingAndBootKeepsItInTheBackground() {
        Context app = RuntimeEnvironment.getApplication();
        TourSteps.device(53.55, 10.0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PackageManager pm = app.getPackageManager();
        ComponentName boot = new ComponentName(app, OnDeviceBootedReceiver.class);
        // setPackage limits the query to this app's receivers.
        Intent power = new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(app.getPackageName());

        // Before a recording is requested, no receiver for a power connection is enabled.
        assertTrue(pm.queryBroadcastReceivers(power, 0).isEmpty());
        LocationRequestHelper.setRequesting(app, true);
        assertEquals(1, pm.queryBroadcastReceivers(power, 0).size());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Idling the main looper delivers the broadcast before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocationRequestHelper.getRequesting(app));
        assertTrue(prefs.getBoolean(LocationRequestHelper.KEY_LOCATION_UPDATES_CHARGING, false));
        assertEquals(300000L, shadowOf(alarms).peekNextScheduledAlarm().interval);
        // Charging enables the boot receiver, so tracking can go on after a restart.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LocationRequestHelper.isInBackground(app));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LocationRequestHelper.getRequesting(app));
        assertFalse(prefs.getBoolean(LocationRequestHelper.KEY_LOCATION_UPDATES_CHARGING, true));
        // Disconnecting cancels the alarm, so none is left scheduled.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, OnChargerConnectedReceiver.class)));
    }
}
