/*
 * Presenter contract with four callbacks that mirror its fragment's start, stop, resume and pause.
 */
package com.ixredex.suzuki_app.fragmentpattern;

public interface BasePresenter {

    void onFragmentStart();
    void onFragmentStop();

    void onFragmentResume();
    void onFragmentPause();

}
