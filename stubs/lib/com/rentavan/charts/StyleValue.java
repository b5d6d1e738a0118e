// Stand-in for the chart library's style value holder: only the members this project calls.
package com.rentavan.charts;

final class StyleValue<T> {

    T value;

    StyleValue(T value) {
        this.value = value;
    }

    // Set by the style's own setter.
    void set(T value) {
        this.value = value;
    }

    // Copied from another style.
    void copy(T value) {
        this.value = value;
    }
}
