// Stand-in for the chart library's simple data adapter type: only the members this project calls.
package com.rentavan.charts;

public class SimpleDataAdapter<X, Y> extends DataAdapter<X, Y> {

    public void add(DataPoint<X, Y> point) {
        dataPoints.add(point);
    }
}
