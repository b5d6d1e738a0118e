// Stand-in for the DualCache 2 API (.lib), handing on to DualCache 3.1.1: only the members this project calls.
package com.vincentbrison.openlibraries.android.dualcache.lib;

public class DualCache<T> {

    private final com.vincentbrison.openlibraries.android.dualcache.DualCache<T> cache;

    DualCache(com.vincentbrison.openlibraries.android.dualcache.DualCache<T> cache) {
        this.cache = cache;
    }

    public T get(String key) {
        return cache.get(key);
    }

    public void put(String key, T object) {
        cache.put(key, object);
    }
}
