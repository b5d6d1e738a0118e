package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ForgotPWActivityTest {

    private Activity forgot(LoginActivity login, String mail) {
        login.findViewById(R.id.forgot).performClick();
        Activity forgot = Accounts.started(login);
        ((EditText) forgot.findViewById(R.id.edit_mail_forgot_pw)).setText(mail);
        forgot.findViewById(R.id.button_send_forgot_pw).performClick();
        return forgot;
    }

    private String lastMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void sendsRecoveryMailAndReturnsToLogin() {
        Screens.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity forgot = forgot(login, "max@example.de");

        Screens.waitFor(forgot::isFinishing);
        assertEquals("max@example.de", Screens.server.received("/user/reset_password").get("email"));
        assertEquals(login.getString(R.string.password_send_to_email), lastMessage());
    }

    @Test
    public void unknownMailShowsServersErrorAndInvalidMailIsNotSent() {
        Screens.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity forgot = forgot(login, "niemand@example.de");
        Screens.waitFor(() -> login.getString(R.string.ErrorHandling_AUTH_USER_NOT_FOUND).equals(lastMessage()));
        assertFalse(forgot.isFinishing());

        ((EditText) forgot.findViewById(R.id.edit_mail_forgot_pw)).setText("kein-mail");
        forgot.findViewById(R.id.button_send_forgot_pw).performClick();
        assertEquals(login.getString(R.string.ErrorHandling_VALIDATION_NEEDS_VALID_MAIL), lastMessage());
        assertTrue(!"kein-mail".equals(Screens.server.received("/user/reset_password").get("email")));
    }
}
