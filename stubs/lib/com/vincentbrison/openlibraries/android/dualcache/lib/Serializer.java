// Stand-in for the DualCache 2 API (.lib), handing on to DualCache 3.1.1: only the members this project calls.
package com.vincentbrison.openlibraries.android.dualcache.lib;

import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

public interface Serializer<T> extends CacheSerializer<T> {
}
