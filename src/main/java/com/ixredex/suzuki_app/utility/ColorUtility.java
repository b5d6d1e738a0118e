/*
 * Static helpers for formatting colours as hex strings, setting a colour's alpha, and tinting a
 * drawable through a colour matrix.
 */
package com.ixredex.suzuki_app.utility;

import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

public class ColorUtility {
    private ColorUtility() {
    }

    public static String hexColor(int color) {
        // Prints all four bytes with alpha first: 0xFF112233 gives "#FF112233".
        return String.format("#%08X", color);
    }

    public static String hexColorOpaque(int color) {
        // Masking off the top byte drops the alpha: 0x80112233 gives "#112233".
        color = (color & 0x00FFFFFF);
        return String.format("#%06X", color);
    }

    /**
     * applies transparency on the passed colour
     *
     * @param color        passed colour
     * @param tansparency: [0.0f,1.0f[
     * @return the new coloue
     */
    public static int applyTransparency(int color, float tansparency) {
        // The float becomes the alpha byte, so 1.0f gives 255 (opaque) and 0.5f gives (int)127.5 =
        // 127.
        int yourColorWithAlpha = Color.argb((int) (tansparency * 255f), Color.red(color), Color.green(color), Color.blue(color));
        return yourColorWithAlpha;
    }

    public static void tint(Drawable drawable, int tint) {
        // Dividing by 256 maps a full channel of 255 to about 0.996. A white tint therefore leaves
        // the drawable almost, but not exactly, unchanged, and every other colour scales each
        // channel down.
        float pr = Color.red(tint) / 256.f;
        float pg = Color.green(tint) / 256.f;
        float pb = Color.blue(tint) / 256.f;
        float pa = Color.alpha(tint) / 256.f;
        float[] matrix = new float[]{
                pr, 0, 0, 0, 0,
                0, pg, 0, 0, 0,
                0, 0, pb, 0, 0,
                0, 0, 0, pa, 0
        };
        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
