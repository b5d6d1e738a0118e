// Stand-in for the chart library's data adapter type: only the members this project calls.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

public abstract class DataAdapter<X, Y> {

    final List<DataPoint<X, Y>> dataPoints = new ArrayList<>();
}
