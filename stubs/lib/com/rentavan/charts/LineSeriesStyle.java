// Stand-in for the chart library's line series style type: only the members this project calls.
package com.rentavan.charts;

import android.graphics.Color;

/**
 * Without a fill style only the line is drawn.
 */
public class LineSeriesStyle extends SeriesStyle {

    int lineColor = Color.BLACK;
    float lineWidth = 1f;
    FillStyle fillStyle;
    int areaColor;
    int areaLineColor;
    float areaLineWidth;

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setFillStyle(FillStyle fillStyle) {
        this.fillStyle = fillStyle;
    }

    public void setAreaLineColor(int color) {
        areaLineColor = color;
    }

    public void setAreaLineWidth(float width) {
        areaLineWidth = width;
    }

    public void setAreaColor(int color) {
        areaColor = color;
    }
}
