/*
 * Keeps beacon monitoring running by building a new BeaconNotificationsManager on boot, on
 * Bluetooth state changes and when its own alarm fires. setupAlarm enables this receiver and
 * schedules a single wake-up alarm that carries the UPDATE action. After each fetch the loader
 * calls the hourly or the daily variant, which chains the next reload. On a device without
 * Bluetooth the receiver disables itself until setupAlarm enables it again.
 */
package com.ixredex.suzuki_app.fencing.estimote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class EstimoteAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "EstimoteAlarmReceiver";

    public static void setupAlarm(Context context, Date date) {
        setEnableStateOfReceiver(EstimoteAlarmReceiver.class, context, true);

        Intent myIntent = new Intent(context, EstimoteAlarmReceiver.class);
        myIntent.setAction("com.ixredex.suzuki_app.fencing.estimote.EstimoteAlarmReceiver.UPDATE");

        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so scheduling
        // again replaces the pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 81984,
                myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A one-shot alarm; the next one is scheduled only after the reload that this alarm
        // starts.
        manager.set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
    }

    /**
     * DONT_KILL_APP keeps the app's process running while the component state changes.
     */
    private static void setEnableStateOfReceiver(Class<?> receiverClass, Context context, boolean enable) {
        ComponentName receiver = new ComponentName(context, receiverClass);
        PackageManager pm = context.getPackageManager();

        if (enable) {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void setupAlarmOnProblems(Context context) {
        Calendar calendar = Calendar.getInstance();

        // RepeatInterval auf eine Stunde setzen, da evtl. kein Internet besteht
        // und somit mehrere Versuche gemacht werden, die Events zu laden.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
       setupAlarm(context, calendar.getTime());
    }

    public static void setupAlarmOnSuccess(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Same clock time on the following day.
        calendar.add(Calendar.DAY_OF_YEAR, 1);

        setupAlarm(context, calendar.getTime());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive...");

        // Guards the string switch below, which throws NullPointerException on a null action.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
            // A Bluetooth state change also arrives when Bluetooth is turned off; the isEnabled
            // check below then skips the rebuild.
            case BluetoothAdapter.ACTION_STATE_CHANGED:
            case "com.ixredex.suzuki_app.fencing.estimote.EstimoteAlarmReceiver.UPDATE":
                setupBeaconNotificationsManager(context);
                break;
            default:
                break;
        }
    }

    private void setupBeaconNotificationsManager(Context context) {
        Log.d(TAG, "onReceive - useEstimoteForBeaconfences");
        // Use this check to determine whether Bluetooth classic is supported on the device.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so the receiver is disabled
        // and boot and Bluetooth broadcasts no longer reach it.
        if (bluetoothAdapter == null) {
            Log.d(TAG, "onReceive - Device does not support Bluetooth");
            setEnableStateOfReceiver(EstimoteAlarmReceiver.class, context, false);
        } else {
            Log.d(TAG, "onReceive - Device do support Bluetooth");

            if (bluetoothAdapter.isEnabled()) {

                Log.d(TAG, "onReceive - Bluetooth isEnabled==true");
                // The new manager is not kept; its constructor sets the listener and starts
                // loading, and that work goes on through the callbacks it registered.
                new BeaconNotificationsManager(context);
            } else {
                Log.d(TAG, "onReceive - Bluetooth isEnabled==false");
            }
        }
    }
}
