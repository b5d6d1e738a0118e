package com.ixredex.suzuki_app.utility;

public class FormatUtils {

    public static class Double {

        /**
         * The number in value, or fallback when value is null or not a number.
         */
        public static double tryParse(String value, double fallback) {
            try {
                return java.lang.Double.parseDouble(value);
            } catch (NullPointerException | NumberFormatException e) {
                return fallback;
            }
        }
    }
}
