/*
 * Stores a rectangle as four directly accessible double edges; size is derived from them and both
 * move methods keep it.
 */
package com.rentavan.charts;

/**
 * A simple rectangle data class with double-precision coordinates.
 */
class ChartRect {
    double top;
    double bottom;
    double left;
    double right;

    ChartRect() {
        top = 0.0;
        bottom = 0.0;
        left = 0.0;
        right = 0.0;
    }

    double getWidth() {
        return right - left;
    }

    double getHeight() {
        return bottom - top;
    }

    void setBounds(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    void offset(double dx, double dy) {
        this.left += dx;
        this.top += dy;
        this.right += dx;
        this.bottom += dy;
    }

    void moveTo(double left, double top) {
        // Shift right and bottom first, while left and top still hold the old corner; moving left
        // from 10 to 30 takes right from 50 to 70.
        this.right += left - this.left;
        this.bottom += top - this.top;
        this.left = left;
        this.top = top;
    }
}
