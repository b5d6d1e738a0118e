package com.ixredex.suzuki_app.model;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class Theme {

    private Map<Integer, Integer> colors = new HashMap<>();

    public Theme(int mainColor) {
        colors.put(0, mainColor);
    }

    public static Theme create(int mainColor) {
        return new Theme(mainColor);
    }

    /**
     * Only key 0 is ever stored, by the constructor. Any other key falls back to Color.CYAN.
     */
    public int getColor(int res) {
        if (colors.containsKey(res)) {
            return colors.get(res);
        }

        return Color.CYAN;
    }
}
