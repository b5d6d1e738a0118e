// Stand-in for the chart library's axis type: only the members this project calls.
package com.rentavan.charts;

/**
 * T is the type of the values along the axis, U the type of a distance between them.
 */
public abstract class Axis<T, U> {

    private final AxisStyle style = new AxisStyle();
    private boolean gesturePanning;
    private boolean gestureZooming;
    private String expectedLongestLabel;

    public AxisStyle getStyle() {
        return style;
    }

    public void enableGesturePanning(boolean enable) {
        gesturePanning = enable;
    }

    public void enableGestureZooming(boolean enable) {
        gestureZooming = enable;
    }

    public void setExpectedLongestLabel(String label) {
        expectedLongestLabel = label;
    }
}
