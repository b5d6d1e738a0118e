/*
 * Saves each Push's on/off state in the default SharedPreferences under a key made of a fixed
 * prefix and the push type, and rebuilds a Push from that key when read.
 */
package com.ixredex.suzuki_app.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixredex.suzuki_app.push.Push;

public class SharedPrefsPushDataAccess implements PushDataAccess {
    /**
     * Prefix for the per-type key; type "news" is stored as "PREFS_PUSH_news".
     */
    private static final String PREFS_PUSH = "PREFS_PUSH_";
    private Context context;

    public SharedPrefsPushDataAccess(Context context) {
        this.context = context;
    }

    @Override
    public void writePush(Push push) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a readPush right after sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREFS_PUSH + push.getType(), push.isActive()).apply();
    }

    @Override
    public Push readPush(String type) {
        // A null type yields null instead of a Push; a type that was never written reads as
        // active.
        if (type != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Push state defaults to 'true'.
            return new Push(sharedPreferences.getBoolean(PREFS_PUSH + type, true), type);
        } else {
            return null;
        }
    }
}
