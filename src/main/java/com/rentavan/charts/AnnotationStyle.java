package com.rentavan.charts;

import android.graphics.Color;
import android.graphics.Typeface;

public class AnnotationStyle {

    /**
     * Defaults are black text, a size of 12 px, a null typeface and a transparent background.
     */
    final iv<Integer> N = new iv<Integer>(Color.BLACK);
    final iv<Float> O = new iv<Float>(12f);
    final iv<Typeface> P = new iv<Typeface>(null);

    final iv<Integer> Q = new iv<Integer>(Color.TRANSPARENT);

    public int getTextColor() {
        return N.value;
    }

    public void setTextColor(int color) {
        N.e(color);
    }

    public float getTextSize() {
        return O.value;
    }

    public void setTextSize(float textSizePx) {
        O.e(textSizePx);
    }

    public Typeface getTypeface() {
        return P.value;
    }

    public void setTypeface(Typeface typeface) {
        P.e(typeface);
    }

    public int getBackgroundColor() {
        return Q.value;
    }

    public void setBackgroundColor(int color) {
        Q.e(color);
    }

    /**
     * Copies all four values from other through f, while the public setters use e. A null other
     * leaves this style unchanged.
     */
    void a(AnnotationStyle other) {
        if (other == null) {
            return;
        }
        Q.f(other.getBackgroundColor());
        N.f(other.getTextColor());
        O.f(other.getTextSize());
        P.f(other.getTypeface());
    }

}
