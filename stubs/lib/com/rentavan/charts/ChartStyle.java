// Stand-in for the chart library's chart style type: only the members this project calls.
package com.rentavan.charts;

public class ChartStyle {

    int backgroundColor;
    int plotAreaBackgroundColor;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setPlotAreaBackgroundColor(int color) {
        plotAreaBackgroundColor = color;
    }
}
