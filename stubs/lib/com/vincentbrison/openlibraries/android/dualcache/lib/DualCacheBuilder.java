// Stand-in for the DualCache 2 API (.lib), handing on to DualCache 3.1.1: only the members this project calls.
package com.vincentbrison.openlibraries.android.dualcache.lib;

import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Sets the RAM layer, then the disk layer, which builds the cache. The default serializer is Java
 * serialization as Base64 text, so T must be Serializable (byte[] is).
 */
public class DualCacheBuilder<T> {

    private final Builder<T> builder;
    private final CacheSerializer<T> defaultSerializer;

    public DualCacheBuilder(String name, int appVersion, Class<T> clazz) {
        builder = new Builder<>(name, appVersion);
        if (DualCacheLogUtils.isLogEnabled()) {
            builder.enableLog();
        }
        defaultSerializer = new CacheSerializer<T>() {
            @Override
            public T fromString(String data) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)))) {
                    return clazz.cast(in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public String toString(T object) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                    out.writeObject((Serializable) object);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                return Base64.getEncoder().encodeToString(bytes.toByteArray());
            }
        };
    }

    public DualCacheBuilder<T> useReferenceInRam(int maxRamSizeBytes, SizeOf<T> sizeOf) {
        builder.useReferenceInRam(maxRamSizeBytes, sizeOf);
        return this;
    }

    public DualCacheBuilder<T> useDefaultSerializerInRam(int maxRamSizeBytes) {
        builder.useSerializerInRam(maxRamSizeBytes, defaultSerializer);
        return this;
    }

    public DualCache<T> useCustomSerializerInDisk(int maxDiskSizeBytes, boolean usePrivateFiles, Serializer<T> serializer) {
        return buildWithDisk(maxDiskSizeBytes, usePrivateFiles, serializer);
    }

    public DualCache<T> useDefaultSerializerInDisk(int maxDiskSizeBytes, boolean usePrivateFiles) {
        return buildWithDisk(maxDiskSizeBytes, usePrivateFiles, defaultSerializer);
    }

    // The disk folder comes from the context given to DualCacheContextUtils.setContext.
    private DualCache<T> buildWithDisk(int maxDiskSizeBytes, boolean usePrivateFiles, CacheSerializer<T> serializer) {
        builder.useSerializerInDisk(maxDiskSizeBytes, usePrivateFiles, serializer, DualCacheContextUtils.getContext());
        return new DualCache<>(builder.build());
    }
}
