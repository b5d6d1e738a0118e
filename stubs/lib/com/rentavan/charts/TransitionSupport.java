// Stand-in for the chart library's transition support type: only the members this project calls.
package com.rentavan.charts;

final class TransitionSupport {

    // Where a transition's animations come from.
    interface Source {
    }

    private TransitionSupport() {
    }
}
