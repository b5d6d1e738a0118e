package com.ixredex.suzuki_app.model;

import android.graphics.Color;

import com.ixredex.suzuki_app.theme.Paintable;

import java.util.HashMap;
import java.util.Map;

public class Theme {

    private Map<Integer, Integer> colors = new HashMap<>();

    public Theme(int mainColor) {
        colors.put(Paintable.PrimaryColor, mainColor);
    }

    public static Theme create(int mainColor) {
        return new Theme(mainColor);
    }

    /**
     * Only Paintable.PrimaryColor is ever stored, by the constructor. Any other key falls back to
     * Color.CYAN.
     */
    public int getColor(int res) {
        if (colors.containsKey(res)) {
            return colors.get(res);
        }

        return Color.CYAN;
    }
}
