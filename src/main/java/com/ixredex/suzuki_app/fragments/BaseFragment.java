package com.ixredex.suzuki_app.fragments;

import androidx.fragment.app.DialogFragment;

/**
 * Common superclass of the app's screens. It is a DialogFragment, so a screen can be put in the
 * fragment container or shown as a dialog. BaseActivity.changeFragment creates subclasses by
 * reflection, so each needs a public no-arg constructor.
 */
public class BaseFragment extends DialogFragment {

    public BaseFragment() {
    }
}
