/*
 * Tests the login screen, which open builds directly with Robolectric after starting the server
 * and clearing MainActivity's static auth token. mainOpened waits for the started MainActivity and
 * for its HomeFragment to be added, and only then are user data read. The cases cover mail login
 * with its stored token, the guest skip that stores an empty token, and a missing mail that is
 * caught before any activity starts.
 */
package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void open() {
        Screens.startServer();
        // authToken is static, so without this reset it would still hold a token from an earlier
        // test in the same process.
        MainActivity.authToken = null;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private MainActivity mainOpened() {
        // This is the first of two waits: until the login screen has queued an activity, and then
        // until that MainActivity shows a HomeFragment that is added.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity next = Screens.next(login);
        Screens.waitFor(() -> ((MainActivity) next).currentFragment instanceof HomeFragment
                && ((MainActivity) next).currentFragment.isAdded());
        return (MainActivity) next;
    }

    @Test
    public void logsInWithMailAndPasswordAndShowsHome() {
        ((EditText) login.findViewById(R.id.edit_email)).setText("max@example.de");
        ((EditText) login.findViewById(R.id.edit_password)).setText("geheim123");
        login.findViewById(R.id.mail_button).performClick();

        MainActivity main = mainOpened();
        assertTrue(main.user.getLoggedIn());
        assertEquals("MaxM", main.user.getName());
        // The none default tells a missing key apart from a stored value. The stored token must
        // equal the static one and must not be empty.
        String token = login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth_token", "none");
        assertEquals(token, MainActivity.authToken);
        assertNotEquals("", token);
    }

    @Test
    public void guestSkipsLogin() {
        login.findViewById(R.id.skip_login_button).performClick();

        MainActivity main = mainOpened();
        assertFalse(main.user.getLoggedIn());
        // A guest gets an empty string stored; a missing key would show up as none instead.
        assertEquals("", login.getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth_token", "none"));
    }

    @Test
    public void emptyMailShowsError() {
        ((EditText) login.findViewById(R.id.edit_password)).setText("geheim123");
        login.findViewById(R.id.mail_button).performClick();

        // The dialog is read right after the click without waiting, so a missing mail is refused
        // locally.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.ErrorHandling_VALIDATION_EMAIL_MISSING), shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }
}
