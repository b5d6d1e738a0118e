/*
 * Tests the forgotten-password screen that opens from the login screen's forgot link. The forgot
 * helper opens the screen, and send types a mail and taps send. The cases cover a reset request
 * that succeeds and closes the screen, a server error, a mail refused locally that keeps the
 * screen open, and a lost connection.
 */
package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.widget.EditText;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ForgotPWActivityTest {

    /**
     * Returns the same activity, so calls can be chained as in send(forgot(login), …).
     */
    private static Activity send(Activity forgot, String mail) {
        ((EditText) forgot.findViewById(R.id.edit_mail_forgot_pw)).setText(mail);
        forgot.findViewById(R.id.button_send_forgot_pw).performClick();
        return forgot;
    }

    private static Activity forgot(LoginActivity login) {
        login.findViewById(R.id.forgot).performClick();
        return Accounts.started(login);
    }

    @Test
    public void sendsRecoveryMailAndReturnsToLogin() {
        LoginActivity login = Accounts.login();
        Activity forgot = forgot(login);
        Screens.assertInWindow(forgot.findViewById(R.id.button_send_forgot_pw));
        send(forgot, "max@example.de");

        Screens.waitFor(forgot::isFinishing);
        assertEquals("max@example.de", Screens.server.received("/user/reset_password").get("email"));
        assertEquals(login.getString(R.string.password_send_to_email), Accounts.lastMessage());
    }

    @Test
    public void unknownMailShowsServersErrorAndInvalidMailIsNotSent() {
        LoginActivity login = Accounts.login();
        Activity forgot = send(forgot(login), "niemand@example.de");
        // The unknown mail is only refused by the server's answer, so the test waits for that
        // message instead of reading it right after the click.
        Screens.waitFor(() -> login.getString(R.string.ErrorHandling_AUTH_USER_NOT_FOUND).equals(Accounts.lastMessage()));
        assertFalse(forgot.isFinishing());

        send(forgot, "kein-mail");
        // The invalid mail is checked straight after the click, with no wait.
        assertEquals(login.getString(R.string.ErrorHandling_VALIDATION_NEEDS_VALID_MAIL), Accounts.lastMessage());
        // The reset_password body the server recorded does not hold kein-mail, so the invalid mail
        // never went out.
        assertNotEquals("kein-mail", Screens.server.received("/user/reset_password").get("email"));
    }

    @Test
    public void lostConnectionKeepsTheScreen() {
        Activity forgot = forgot(Accounts.login());
        // Inside serverDown the test waits until the latest dialog is no longer showing; once the
        // server is back it checks that the screen did not finish.
        LoggedIn.serverDown(() -> {
            send(forgot, "max@example.de");
            Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertFalse(forgot.isFinishing());
    }
}
