package com.ixredex.facebookhandler.interfaces;

import android.app.Activity;

/**
 * Sharing a link on Facebook.
 */
public interface FacebookShare {

    /** @return whether the share dialog could be shown */
    boolean share(Activity activityContext, String title, String description, String link, String imageUrl);

    /** @return whether the share dialog could be shown */
    boolean share(Activity activityContext, String title, String description, String link);
}
