package com.ixredex.suzuki_app.utility.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads an image into an ImageView through Glide. The key is the cache signature, so the same URL
 * with another key is loaded again.
 */
public final class MyGlideHelper {
    private MyGlideHelper() {}

    public static void loadImage(Context context, String url, String key, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .signature(new ObjectKey(key))
                .into(imageView);
    }
}
