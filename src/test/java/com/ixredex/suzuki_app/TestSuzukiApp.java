package com.ixredex.suzuki_app;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/** The app as Robolectric runs it in tests (found by its name): a test ends only when the requests it started have answered. */
public class TestSuzukiApp extends SuzukiApp implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Screens.settle();
    }
}
