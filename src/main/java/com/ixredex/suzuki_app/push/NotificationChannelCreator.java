/*
 * Registers the single notification channel that doRestAndNotify attaches to every notification on
 * Android O and later, with the same vibration pattern that older versions set per notification.
 */
package com.ixredex.suzuki_app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.ixredex.suzuki_app.R;

public class NotificationChannelCreator {
    /**
     * doRestAndNotify reads this when posting; it must equal the id registered here, or
     * notifications on Android O and later name a channel that was never created.
     */
    public static String CHANNEL_ID = "suzuki_01";


    public static void createChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0, 100, 200, 300});
            // Registering an id that already exists does not reset its importance, lights or
            // vibration, which the user may have changed.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
