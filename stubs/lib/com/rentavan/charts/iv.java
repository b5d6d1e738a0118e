// Stand-in for the chart library's style value holder: only the members this project calls.
package com.rentavan.charts;

final class iv<T> {

    T value;

    iv(T value) {
        this.value = value;
    }

    // Set by the style's own setter.
    void e(T value) {
        this.value = value;
    }

    // Copied from another style.
    void f(T value) {
        this.value = value;
    }
}
