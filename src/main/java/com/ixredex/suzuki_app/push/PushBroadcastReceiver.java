/*
 * Forwards each received broadcast to MyFcmListenerService in this app through
 * startWakefulService, which keeps a wake lock held until that service releases it.
 */
package com.ixredex.suzuki_app.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.ixredex.suzuki_app.push.firebase.MyFcmListenerService;

public class PushBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // setComponent changes and returns the same Intent, so the service gets every extra of the
        // broadcast.
        Intent serviceIntent
                = intent.setComponent(new ComponentName(
                        context.getPackageName(),
                        MyFcmListenerService.class.getName()));

        startWakefulService(context, serviceIntent);
        setResultCode(Activity.RESULT_OK);

    }
}
