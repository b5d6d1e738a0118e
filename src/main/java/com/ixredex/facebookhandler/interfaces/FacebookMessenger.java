package com.ixredex.facebookhandler.interfaces;

import android.app.Activity;

/**
 * Sharing a link through Facebook Messenger.
 */
public interface FacebookMessenger {

    void shareViaMessenger(Activity activityContext, String title, String description, String link, String imageUrl);
}
