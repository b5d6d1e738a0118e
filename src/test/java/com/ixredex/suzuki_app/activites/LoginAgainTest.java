package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login cases LoginActivityTest leaves out: the server's error, the next start with the stored token, the guest kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LoginAgainTest {

    @Test
    public void wrongPasswordShowsServersError() {
        LoginActivity login = Accounts.login();
        ((EditText) login.findViewById(R.id.edit_email)).setText("max@example.de");
        ((EditText) login.findViewById(R.id.edit_password)).setText("falsch");
        login.findViewById(R.id.mail_button).performClick();

        Screens.waitFor(() -> Accounts.lastMessage() != null);
        assertEquals(login.getString(R.string.ErrorHandling_UnknownError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A refused password shows the generic unknown-error title, and the message carries the
        // raw status, here 401 Unauthorized followed by 0.
        assertEquals("401 Unauthorized 0", Accounts.lastMessage());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void storedTokenLogsInOnNextStart() {
        // The token comes straight from a /login call, without going through the login screen.
        String token = Accounts.call("/login", null, "name", "max@example.de", "password", "geheim123").get("auth_token").getAsString();

        // MainActivity is started with that token, and the user's name and logged-in state are
        // expected to come with it.
        MainActivity main = Accounts.start(token);
        assertEquals("MaxM", main.user.getName());
        assertTrue(main.user.getLoggedIn());
        assertEquals(token, MainActivity.authToken);
    }

    /**
     * Builds MainActivity itself from the intent the skip button queued and returns the
     * controller, so the caller can pause and stop it.
     */
    private static ActivityController<MainActivity> guest() {
        LoginActivity login = Accounts.login();
        login.findViewById(R.id.skip_login_button).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Accounts.shown(main.get(), HomeFragment.class);
        return main;
    }

    @Test
    public void guestProfileIsKeptOnStop() {
        ActivityController<MainActivity> first = guest();
        EditText name = Accounts.settings(first.get()).getView().findViewById(R.id.edit_name);
        Accounts.touch(name);
        name.setText("Gastfahrer");
        // The back press leaves the settings, and then the first MainActivity is paused and
        // stopped. The name typed there must outlive it to show up in the second guest run.
        first.get().onBackPressed();
        first.pause().stop();

        // A second skip opens a new MainActivity for a guest, which must read back the name from
        // the first run.
        MainActivity next = guest().get();
        assertFalse(next.user.getLoggedIn());
        assertEquals("Gastfahrer", next.user.getName());
    }
}
