// Stand-in for the chart library's series animation type: only the members this project calls.
package com.rentavan.charts;

/**
 * The state a series animation is in: previous height proportion, next height proportion and
 * easing proportion.
 */
abstract class SeriesAnimation {
    abstract float getPrevHeightProportion();
    abstract float getNextHeightProportion();
    abstract float getProportionEasing();
}
