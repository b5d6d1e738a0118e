// Stand-in for the chart library's series style type: only the members this project calls.
package com.rentavan.charts;

public abstract class SeriesStyle {

    public enum FillStyle {
        FLAT
    }
}
