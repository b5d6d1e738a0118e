// Stand-in for the chart library's number axis type: only the members this project calls.
package com.rentavan.charts;

import java.text.NumberFormat;

public class NumberAxis extends Axis<Double, Double> {

    private NumberFormat labelFormat;
    double rangePaddingHigh;

    public void setLabelFormat(NumberFormat format) {
        labelFormat = format;
    }

    /**
     * Extra room above the largest value, in data units.
     */
    public void setRangePaddingHigh(double padding) {
        rangePaddingHigh = padding;
    }
}
