/*
 * Checks that a new messaging token is registered with the server for the logged-in user. The
 * manifest must route the messaging event intent to MyInstanceIDService, and its onNewToken must
 * post the token, bundle identifier and language to /push/registerGCM/.
 */
package com.ixredex.suzuki_app.push;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.push.firebase.MyInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyInstanceIDServiceTest {

    @Test
    public void newTokenIsSentForTheLoggedInUser() {
        LoggedIn.login();
        // The service that the messaging events reach, as the system resolves it.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveService returns null when no service declares the action, so a missing manifest
        // entry fails here with a NullPointerException.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name;
        assertEquals(MyInstanceIDService.class.getName(), name);
        Robolectric.buildService(MyInstanceIDService.class).create().get().onNewToken("fcm-token-42");

        // The service only logs the answer: "Registration complete" for a 2xx answer.
        Screens.waitFor(() -> ShadowLog.getLogsForTag("MyInstanceIDService").stream().anyMatch(l -> l.msg.startsWith("Registration complete")));
        // The fields are read only after the success log, when the request has been answered.
        Map<String, String> sent = Screens.server.received("/push/registerGCM/");
        assertEquals("fcm-token-42", sent.get("token_value"));
        assertEquals("com.example.motorradapp", sent.get("bundle_identifier"));
        assertEquals("de", sent.get("language"));
    }
}
