/*
 * Caches Typeface objects by name in a singleton map that is created on first use, so each name is
 * built only once. Names containing "fonts/" load from the app's assets, and any other name is
 * created as a font family in normal style.
 */
package com.ixredex.suzuki_app.utility.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceHandler {

    private HashMap<String, Typeface> map = new HashMap<>();

    private static TypefaceHandler instance;

    public static Typeface get(Context context, String name) {
        if(instance == null) {
            instance = new TypefaceHandler();
        }
        // The context is only used on a cache miss, and a cached name is returned for every later
        // call.
        if(instance.map.containsKey(name)) {
            return instance.map.get(name);
        } else {
            Typeface typeface;
            if(name.contains("fonts/")) {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
            } else {
                typeface = Typeface.create(name, Typeface.NORMAL);
            }
            instance.map.put(name, typeface);
            return typeface;
        }
    }
}
