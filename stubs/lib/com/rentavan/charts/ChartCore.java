// Stand-in for the chart library's chart core type: only the members this project calls.
package com.rentavan.charts;

class ChartCore {

    final ChartView renderer;

    ChartCore(ChartView renderer) {
        this.renderer = renderer;
    }

    void onSeriesUpdated(Series<?> series) {
        renderer.requestRender();
    }

    void onSeriesAnimationFinished(Series<?> series) {
        renderer.requestRender();
    }
}
