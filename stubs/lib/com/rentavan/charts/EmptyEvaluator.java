// Stand-in for the chart library's empty evaluator: only the members this project calls.
package com.rentavan.charts;

/**
 * Evaluates to no value, for animations that only pass their progress on.
 */
class EmptyEvaluator<T> implements Evaluator<T> {

    @Override
    public T evaluate(float proportion) {
        return null;
    }
}
