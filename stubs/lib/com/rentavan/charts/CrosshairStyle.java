// Stand-in for the chart library's crosshair style type: only the members this project calls.
package com.rentavan.charts;

import android.graphics.Color;

public class CrosshairStyle {

    int lineColor = Color.BLACK;
    float lineWidth = 1f;

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
