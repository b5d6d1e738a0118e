// Stand-in for the chart library's date axis type: only the members this project calls.
package com.rentavan.charts;

import java.util.Date;

/**
 * Distances along it are milliseconds.
 */
public class DateTimeAxis extends Axis<Date, Long> {
}
