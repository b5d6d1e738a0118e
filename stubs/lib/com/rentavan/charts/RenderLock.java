// Stand-in for the chart library's render lock: only the members this project calls.
package com.rentavan.charts;

/**
 * Held while series state changes and while the chart is drawn.
 */
final class RenderLock {

    static final Object lock = new Object();

    private RenderLock() {
    }
}
