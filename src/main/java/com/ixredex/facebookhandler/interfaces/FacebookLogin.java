package com.ixredex.facebookhandler.interfaces;

import android.app.Activity;
import android.content.Intent;

import java.util.Collection;

/**
 * Facebook login. The host activity forwards onActivityResult, onStart and onDestroy.
 */
public interface FacebookLogin {

    void beginLogin(Activity activityStarter, ResultListener resultListener, Collection<String> readPermissions);

    boolean hasPermission(String permission);

    void getPublishPermissions(Activity activityStarter, ResultListener resultListener, Collection<String> publishPermissions);

    void logout();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onDestroy();

    boolean isLoggedIn();

    /** @return the current profile, or null when none is loaded */
    Profile getProfile();

    interface ResultListener {
        void onSuccess(Result result);

        void onError(Error error);
    }

    interface Result {
        String getAccessToken();

        /** @return the email of the user, or null when it is not known */
        String getEmail();
    }

    interface Error {
        String getMessage();
    }

    interface Profile {
        String getId();
    }
}
