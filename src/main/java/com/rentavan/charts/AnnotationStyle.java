/*
 * Groups four annotation style settings: text color, text size, typeface and background color.
 * Each is held in a StyleValue that starts at a default: black, 12, null and transparent. The
 * getters read each current value, the public setters go through StyleValue.set, and copyFrom
 * takes another style's values through StyleValue.copy.
 */
package com.rentavan.charts;

import android.graphics.Color;
import android.graphics.Typeface;

public class AnnotationStyle {

    final StyleValue<Integer> textColor = new StyleValue<Integer>(Color.BLACK);
    final StyleValue<Float> textSize = new StyleValue<Float>(12f);
    final StyleValue<Typeface> typeface = new StyleValue<Typeface>(null);

    final StyleValue<Integer> backgroundColor = new StyleValue<Integer>(Color.TRANSPARENT);

    /**
     * Unboxes the stored Integer. The setter only accepts an int, so the value it stores is never
     * null.
     */
    public int getTextColor() {
        return textColor.value;
    }

    public void setTextColor(int color) {
        textColor.set(color);
    }

    public float getTextSize() {
        return textSize.value;
    }

    public void setTextSize(float textSizePx) {
        textSize.set(textSizePx);
    }

    public Typeface getTypeface() {
        return typeface.value;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface.set(typeface);
    }

    public int getBackgroundColor() {
        return backgroundColor.value;
    }

    public void setBackgroundColor(int color) {
        backgroundColor.set(color);
    }

    /**
     * Copies all four values from other through copy, while the public setters use set. A null
     * other leaves this style unchanged.
     */
    void copyFrom(AnnotationStyle other) {
        if (other == null) {
            return;
        }
        backgroundColor.copy(other.getBackgroundColor());
        textColor.copy(other.getTextColor());
        textSize.copy(other.getTextSize());
        typeface.copy(other.getTypeface());
    }

}
