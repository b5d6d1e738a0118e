/*
 * Starts the launcher activity against the test server, follows each activity it starts until one
 * starts no other, prints that screen's visible texts and saves it as target/screens/start.png,
 * then expects the login screen to be the one left showing.
 */
package com.ixredex.suzuki_app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: opens the launcher against the stand-in server, prints the screen and saves a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.startServer();
        Activity shown = Screens.follow(Robolectric.buildActivity(StartActivity.class).setup().get());
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        for (String text : Screens.texts(shown.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Saved " + Screens.savePng(shown, "start").getAbsolutePath());
        assertTrue(shown instanceof LoginActivity);
    }
}
