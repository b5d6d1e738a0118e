package com.ixredex.suzuki_app.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixredex.suzuki_app.dialogs.RatingDialog;

/**
 * Counts the calls of checkForRating (one per resume of MainActivity) and asks for a rating once
 * the count reaches the given number. After a like or dislike the dialog never shows again.
 */
public class RatingHelper {

    private static final String PREFS = "rating";
    private static final String COUNT = "count";
    private static final String ANSWERED = "answered";

    private RatingHelper() {
    }

    public static void checkForRating(Activity activity, int count) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(ANSWERED, false))
            return;

        int starts = prefs.getInt(COUNT, 0) + 1;
        // The count starts again when the dialog shows, so a cancelled dialog returns after
        // another round.
        if (starts >= count) {
            prefs.edit().putInt(COUNT, 0).apply();
            new RatingDialog(activity, activity).show();
        } else {
            prefs.edit().putInt(COUNT, starts).apply();
        }
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser without it.
     */
    public static void like(Activity activity) {
        answered(activity);
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens a feedback mail to rating_negative_mail, with the device details in its body.
     */
    public static void dislike(Activity activity) {
        answered(activity);
        try {
            activity.startActivity(Support.getSupportIntent(activity));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void answered(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(ANSWERED, true).apply();
    }
}
