// Stand-in for the chart library's data point type: only the members this project calls.
package com.rentavan.charts;

import java.util.Date;

public class DataPoint<X, Y> {

    final X x;
    final Y y;

    public DataPoint(X x, Y y) {
        this.x = x;
        this.y = y;
    }

    public X getX() {
        return x;
    }

    /** A date as its milliseconds, a number as itself. */
    static double value(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : ((Number) value).doubleValue();
    }
}
