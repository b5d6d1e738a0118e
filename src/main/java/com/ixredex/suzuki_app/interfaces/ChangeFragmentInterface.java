package com.ixredex.suzuki_app.interfaces;

import android.os.Bundle;

import com.ixredex.suzuki_app.fragments.BaseFragment;

/**
 * Each overload returns the fragment that became current, so callers can keep a handle on it. The
 * overloads without containerId leave the choice of container to the implementing class.
 */
public interface ChangeFragmentInterface {

    /**
     * Change current Fragment to given class with argument
     *
     * @param targetFragmentClass Fragment class to change
     * @param args                        fragment arguments
     * @return The new fragment
     */
    BaseFragment changeFragment(Class targetFragmentClass, Bundle args);

    /**
     * Change current Fragment to given class with argument in the given container
     *
     * @param targetFragmentClass Fragment class to change
     * @param args                        fragment arguments
     * @param containerId                 the id of the container
     * @return The new fragment
     */
    BaseFragment changeFragment(Class targetFragmentClass, Bundle args, int containerId);

    /**
     * Change current Fragment to given class
     *
     * @param targetFragmentClass Fragment class to change
     * @return The new fragment
     */
    BaseFragment changeFragment(Class targetFragmentClass);

    /**
     * Change current Fragment to given class
     *
     * @param targetFragmentClass Fragment class to change
     * @param containerId         the id of the container
     * @return The new fragment
     */
    BaseFragment changeFragment(Class targetFragmentClass, int containerId);
}
