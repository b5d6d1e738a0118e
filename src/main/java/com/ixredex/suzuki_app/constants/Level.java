package com.ixredex.suzuki_app.constants;

public class Level {
    /**
     * The field is public static and not final, so any code can change the count at runtime.
     */
    public static int LEVEL_COUNT = 5;

    private Level() {
    }
    //Private constructor to prevent instantiation
}
