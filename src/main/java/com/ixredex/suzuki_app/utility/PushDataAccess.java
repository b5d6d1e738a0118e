package com.ixredex.suzuki_app.utility;

import com.ixredex.suzuki_app.push.Push;

/**
 * Where the on/off state of each push type is kept.
 */
public interface PushDataAccess {

    void writePush(Push push);

    Push readPush(String type);
}
