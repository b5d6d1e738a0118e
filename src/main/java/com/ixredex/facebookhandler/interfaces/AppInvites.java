package com.ixredex.facebookhandler.interfaces;

import android.app.Activity;

/**
 * Facebook app invites.
 */
public interface AppInvites {

    /** @return whether the invite dialog could be shown */
    boolean showAppInviteDialog(Activity activityStarter, String url);

    /** @return whether the invite dialog could be shown */
    boolean showAppInviteDialog(Activity activityStarter, String url, String imageUrl);
}
