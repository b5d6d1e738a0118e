// Stand-in for the DualCache 2 API (.lib), handing on to DualCache 3.1.1: only the members this project calls.
package com.vincentbrison.openlibraries.android.dualcache.lib;

import android.content.Context;

/**
 * Holds the context the disk layer needs; DualCacheBuilder reads it when the disk layer is set.
 */
public final class DualCacheContextUtils {

    private static Context context;

    private DualCacheContextUtils() {
    }

    public static void setContext(Context context) {
        DualCacheContextUtils.context = context;
    }

    static Context getContext() {
        return context;
    }
}
