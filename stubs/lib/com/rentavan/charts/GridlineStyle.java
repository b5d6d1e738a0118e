// Stand-in for the chart library's gridline style type: only the members this project calls.
package com.rentavan.charts;

public class GridlineStyle {

    private boolean gridlinesShown;

    public void setGridlinesShown(boolean shown) {
        gridlinesShown = shown;
    }
}
