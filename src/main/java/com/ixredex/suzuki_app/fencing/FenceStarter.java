package com.ixredex.suzuki_app.fencing;

import android.app.Activity;
import android.content.Context;

import com.ixredex.suzuki_app.fencing.awareness.AwarenessAlarmReceiver;
import com.ixredex.suzuki_app.fencing.estimote.EstimoteAlarmReceiver;

import java.util.Date;

public class FenceStarter {

    /** Decide whether every geofence can only be triggered once (false)
     * or can be triggered multiple times (true)
     */
    public final static boolean allowMultipleTriggering = false;

    /** Decide whether estimote or awareness api is used to watch the beaconfences
     */
    public final static boolean useAwarenessForBeaconfences = false;

    /** Decide whether estimote or awareness api is used to watch the geofences
     */
    public final static boolean useAwarenessForGeofences = true;

    /**
     * Schedules an immediate first run for each watcher; which ones start depends only on the
     * compile-time flags above.
     */
    public FenceStarter(Activity activity, Context context) {
        initAwareness(context);
        initEstimote(activity, context);
    }

    private void initAwareness(Context context) {
        if (useAwarenessForGeofences) {
            AwarenessAlarmReceiver.setupAlarm(context, new Date());
        }
    }

    /**
     * Estimote is started whenever beacon fences are not handled by Awareness. The activity
     * argument is not used here.
     */
    private void initEstimote(Activity activity, Context context) {
        if (!useAwarenessForBeaconfences) {
            EstimoteAlarmReceiver.setupAlarm(context, new Date());
        }
    }

}
