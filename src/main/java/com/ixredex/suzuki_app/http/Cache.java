/*
 * Builds a byte-array cache named "ImageCache" through the DualCache library, with a RAM layer and
 * a disk layer. The disk layer stores entries as Base64 text. init only forwards a Context to
 * DualCacheContextUtils.
 */
package com.ixredex.suzuki_app.http;

import android.content.Context;
import android.util.Base64;

import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheContextUtils;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheLogUtils;
import com.vincentbrison.openlibraries.android.dualcache.lib.Serializer;
import com.vincentbrison.openlibraries.android.dualcache.lib.SizeOf;

public class Cache {

    /**
     * Private, so the class is used only through its static methods.
     */
    private Cache() {
    }

    public static void init(Context context) {
        DualCacheContextUtils.setContext(context);
    }

    /**
     * Every call builds a new cache and turns on library logging, and synchronized only serializes
     * this construction. The RAM limit is 7 * 1024 * 1024 = 7,340,032 bytes, counted by array
     * length. The disk limit is 20 * 1024 * 1024 = 20,971,520.
     */
    public synchronized static DualCache<byte[]> getInstance(int versionCode) {
        DualCacheLogUtils.enableLog();
        return new DualCacheBuilder<byte[]>("ImageCache", versionCode, byte[].class)
                .useReferenceInRam(7 * 1024 * 1024, new SizeOf<byte[]>() {
                    @Override
                    public int sizeOf(byte[] bytes) {
                        return bytes.length;
                    }
                }).useCustomSerializerInDisk(20 * 1024 * 1024, true, new Serializer<byte[]>() {

                    @Override
                    public byte[] fromString(String string) {
                        return Base64.decode(string.getBytes(), Base64.DEFAULT);
                    }

                    @Override
                    public String toString(byte[] bytes) {
                        // Base64 writes 4 characters per 3 bytes, so a 3,000-byte image becomes
                        // 4,000 characters plus the line breaks that DEFAULT inserts, which decode
                        // ignores.
                        return Base64.encodeToString(bytes, Base64.DEFAULT);
                    }

                });
    }

}
