/*
 * Schedules a one-shot wall-clock alarm whose broadcast comes back to this receiver with an UPDATE
 * action. On that action, or on boot completion, the receiver starts the fence setup. From Android
 * O it schedules a JobScheduler job that runs AwarenessJobService; on older versions it starts
 * AwarenessService directly. setupAlarm enables this receiver component before setting the alarm.
 * The two helpers reschedule the next run either one day later or one hour later.
 */
package com.ixredex.suzuki_app.fencing.awareness;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ixredex.suzuki_app.fencing.awareness.android_o.AwarenessJobService;

import java.util.Calendar;
import java.util.Date;

public class AwarenessAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AwarenessAR";

    /**
     * Turns this manifest component on or off through PackageManager. DONT_KILL_APP keeps the
     * running process alive when the state changes.
     */
    private static void setEnableStateOfReceiver(Class<?> receiver, Context context, boolean state) {
        ComponentName componentName = new ComponentName(context, receiver);
        PackageManager packageManager = context.getPackageManager();
        if (state)
            packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        else
            packageManager.setComponentEnabledSetting(
                    componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
    }

    /**
     * Set up Alarm on a given date
     * @param context
     * @param date
     */
    public static void setupAlarm(Context context, Date date){
        // A disabled receiver gets no broadcasts, so it is enabled first. Otherwise the alarm and
        // boot broadcasts could not reach it.
        setEnableStateOfReceiver(AwarenessAlarmReceiver.class, context, true);
        Intent updateAlamReceiverIntent = new Intent(context, AwarenessAlarmReceiver.class);
        updateAlamReceiverIntent.setAction("com.ixredex.suzuki_app.fencing.awareness.AwarenessAlarmReceiver.UPDATE");
        // Every call builds the same request code and intent, so FLAG_UPDATE_CURRENT reuses one
        // PendingIntent. set() then cancels any alarm already pending for it, so only the latest
        // scheduled time stays.
        PendingIntent updateAlarmIntent = PendingIntent.getBroadcast(context, 81985, updateAlamReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device. A time already past fires
        // promptly, as with the new Date() passed by FenceStarter.
        alarmManager.set(AlarmManager.RTC, date.getTime(), updateAlarmIntent);
    }

    /**
     * Set up Alarm for the next day
     * @param context
     */
    public static void setupAlarmOnSuccess(Context context){
        Calendar now = Calendar.getInstance();
        // Called at 10:00, this schedules the next run for 10:00 tomorrow.
        now.add(Calendar.DAY_OF_YEAR,1);
        setupAlarm(context, now.getTime());
    }

    /**
     * Set up Alarm for 60 minutes later
     * @param context
     */
    public static void setupAlarmOnProblems(Context context){
        Calendar now = Calendar.getInstance();
        // Adding to HOUR_OF_DAY rolls into the next day when needed, so 23:30 becomes 00:30.
        now.add(Calendar.HOUR_OF_DAY,1);
        setupAlarm(context, now.getTime());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"onReceive...");
        // A null intent or null action is ignored, and actions other than these two fall through
        // the switch doing nothing.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_BOOT_COMPLETED:
                case "com.ixredex.suzuki_app.fencing.awareness.AwarenessAlarmReceiver.UPDATE":

                    // Background service starts are restricted from Android O, so the work goes
                    // through a job there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
                        // The job id is fixed at 0, so a later schedule replaces a pending job
                        // instead of queuing a second one. NETWORK_TYPE_ANY holds the job until
                        // some connection exists.
                        JobInfo jobInfo = new JobInfo.Builder(0, new ComponentName(context,
                                AwarenessJobService.class))
                                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                                .build();
                        if (jobInfo != null && jobScheduler != null) {
                            jobScheduler.schedule(jobInfo);
                        }
                    } else {
                        context.startService(new Intent(context, AwarenessService.class));
                    }
                    break;
            }
        }
    }
}
