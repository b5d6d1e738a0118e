// Stand-in for the chart library's evaluator type: only the members this project calls.
package com.rentavan.charts;

public interface Evaluator<T> {

    /** The value at the given proportion of an animation. */
    T evaluate(float proportion);
}
