/*
 * Keeps a repeating wakeup alarm that broadcasts the auth token every five minutes, so stored
 * tracking points reach the server while the device is idle. Start and stop both build the wakeup
 * intent with request code 1, so stop can cancel the alarm that start registered.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

/**************************************************************************************************
 * Schedules a repeating wakeup alarm so tracking data keeps being transmitted
 * while the device is idle.
 *************************************************************************************************/
public class AndroidIdleTimeoutPreventionManager {

    public static void startAndroidIdleTimeoutPreventionManager(Context context, String authToken){
        // RTC_WAKEUP wakes the device at wall-clock times. The first alarm fires 300000 ms (five
        // minutes) after now, and later alarms repeat every 300000 ms.
        getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP,
                300000L + System.currentTimeMillis(), 300000L,
                getPendingIntent(context, authToken)
        );
    }

    public static void stopAndroidIdleTimeoutPreventionManager(Context context, String authToken) {
        // Cancel matches the intent by action, component and request code. Extras are not
        // compared, so a different token still cancels the alarm.
        getAlarmManager(context).cancel(getPendingIntent(context, authToken));
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getPendingIntent(Context context, String authToken) {
        return LocationUpdatesBroadcastReceiver.getWakeupPendingIntent(context, 1, authToken);
    }
}
