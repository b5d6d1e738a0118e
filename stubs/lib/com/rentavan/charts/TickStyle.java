// Stand-in for the chart library's tick style type: only the members this project calls.
package com.rentavan.charts;

public class TickStyle {

    private boolean labelsShown;
    private float labelTextSize;
    private int labelColor;

    public void setLabelsShown(boolean shown) {
        labelsShown = shown;
    }

    public void setLabelTextSize(float size) {
        labelTextSize = size;
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }
}
