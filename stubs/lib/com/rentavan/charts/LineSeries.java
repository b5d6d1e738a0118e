// Stand-in for the chart library's line series type: only the members this project calls.
package com.rentavan.charts;

public class LineSeries extends CartesianSeries<LineSeriesStyle> {

    public LineSeries() {
        super(new LineSeriesStyle());
    }
}
