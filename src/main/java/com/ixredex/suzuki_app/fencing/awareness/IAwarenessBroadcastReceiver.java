/*
 * Declares the callbacks a fence receiver gets for each fence state, plus the preference name and
 * key its key history uses.
 */
package com.ixredex.suzuki_app.fencing.awareness;

public interface IAwarenessBroadcastReceiver {

    void onFenceStateFalse(String key);

    void onFenceStateTrue(String key);

    void onFenceStateUnknowen(String key);

    void unregisterFence(String key);

    String getSharedPrefsName();

    String getSharedPrefsKey();
}
