// Stand-in for the chart library's axis style type: only the members this project calls.
package com.rentavan.charts;

public class AxisStyle {

    private final GridlineStyle gridlineStyle = new GridlineStyle();
    private final TickStyle tickStyle = new TickStyle();
    private float lineWidth;

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public GridlineStyle getGridlineStyle() {
        return gridlineStyle;
    }

    public TickStyle getTickStyle() {
        return tickStyle;
    }
}
