/*
 * Stores the chosen theme index as an int in the app's default shared preferences, through a
 * single lazily created instance.
 */
package com.ixredex.suzuki_app.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefs {

    private static final String PREFS_CURRENT_THEME = "PREFS_CURRENT_THEME";
    private static SharedPrefs instance;

    private SharedPrefs() { }

    public static SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    public void putTheme(Context context, int themeIndex) {
        // apply commits the edit in memory at once and writes it to disk asynchronously.
        getDefaultSharedPrefs(context).edit().putInt(PREFS_CURRENT_THEME, themeIndex).apply();
    }

    public int getTheme(Context context) {
        // Returns 0 when no theme has been stored yet.
        return getDefaultSharedPrefs(context).getInt(PREFS_CURRENT_THEME, 0);
    }

    private SharedPreferences getDefaultSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
