// Stand-in for the chart library's area colour style type: only the members this project calls.
package com.rentavan.charts;

interface AreaColorStyle {
    int getAreaColor();
    int getAreaColorGradient();
    int getAreaColorBelowBaseline();
    int getAreaColorGradientBelowBaseline();
}
