// Stand-in for the DualCache 2 API (.lib), handing on to DualCache 3.1.1: only the members this project calls.
package com.vincentbrison.openlibraries.android.dualcache.lib;

/**
 * Once enabled, caches built afterwards log (3.1.1 Builder.enableLog).
 */
public final class DualCacheLogUtils {

    private static boolean logEnabled;

    private DualCacheLogUtils() {
    }

    public static void enableLog() {
        logEnabled = true;
    }

    static boolean isLogEnabled() {
        return logEnabled;
    }
}
