/*
 * Drives the screen that moves a former Facebook account to a mail login, on a fixed 411 x 891 dp
 * screen. Each test first creates a Facebook user through a direct /login_facebook call. It then
 * opens the migration from a login screen with migrate, which fills the mail and both passwords
 * and taps send. The success case follows the started MainActivity and checks what Screens.server
 * recorded. The error case uses a mail that already exists and checks that the dialog belongs to
 * the migration screen, which stays open.
 */
package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FacebookAccountMigrationActivityTest {

    /** Opens the migration for a new Facebook user from the login screen and sends the mail. */
    private static Activity migrate(LoginActivity login, String fbToken, String mail) {
        // An empty Intent is passed as the third argument; the activity that appears is then taken
        // from the login screen with Accounts.started.
        FacebookAccountMigrationActivity.launch(login, fbToken, new Intent());
        Activity migration = Accounts.started(login);
        ((EditText) migration.findViewById(R.id.edit_mail_register)).setText(mail);
        ((EditText) migration.findViewById(R.id.edit_register_password)).setText("geheim123");
        ((EditText) migration.findViewById(R.id.edit_register_password2)).setText("geheim123");
        // The send button is checked to lie within the window before the click is sent.
        Screens.assertInWindow(migration.findViewById(R.id.button_send_register));
        migration.findViewById(R.id.button_send_register).performClick();
        return migration;
    }

    private static String facebookUser(String mail) {
        // The name uses the mail's first six characters, so for the mail 1a2b3c4d-…@example.de it
        // is Fb1a2b3c. The Facebook mail gets an fb- prefix, so it differs from the mail later
        // typed into the migration form.
        return Accounts.call("/login_facebook", null, "token", "fb", "name", "Fb" + mail.substring(0, 6), "email", "fb-" + mail)
                .get("auth_token").getAsString();
    }

    @Test
    public void migratesFormerFacebookAccountToMailLogin() {
        LoginActivity login = Accounts.login();
        String mail = UUID.randomUUID() + "@example.de";
        String fbToken = facebookUser(mail);

        Activity migration = migrate(login, fbToken, mail);

        MainActivity main = (MainActivity) Accounts.started(migration);
        Accounts.shown(main, HomeFragment.class);
        // The mail is read from the body the server recorded for /migrate_facebook, so the request
        // itself is checked and not only the screen.
        assertEquals(mail, Screens.server.received("/migrate_facebook").get("email"));
        assertEquals(mail, main.user.getEmail());
        // The token kept after migration is the same one the Facebook login returned.
        assertEquals(fbToken, MainActivity.authToken);
    }

    @Test
    public void takenMailShowsServersErrorOnTheMigrationScreen() {
        LoginActivity login = Accounts.login();
        Activity migration = migrate(login, facebookUser(UUID.randomUUID() + "@example.de"), "max@example.de");

        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(login.getString(R.string.ErrorHandling_VALIDATION_EMAIL_EXISTS), Accounts.lastMessage());
        // The latest dialog's context is unwrapped to show that the error sits on the migration
        // activity and not on the login screen below it.
        assertSame(migration, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        assertFalse(migration.isFinishing());
    }
}
