package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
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

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FacebookAccountMigrationActivityTest {

    @Test
    public void migratesFormerFacebookAccountToMailLogin() {
        LoginActivity login = Accounts.login();
        String mail = UUID.randomUUID() + "@example.de";
        String fbToken = Accounts.call("/login_facebook", null, "token", "fb", "name", "Fb" + mail.substring(0, 6), "email", "fb-" + mail)
                .get("auth_token").getAsString();

        FacebookAccountMigrationActivity.launch(login, fbToken, new Intent());
        Activity migration = Accounts.started(login);
        ((EditText) migration.findViewById(R.id.edit_mail_register)).setText(mail);
        ((EditText) migration.findViewById(R.id.edit_register_password)).setText("geheim123");
        ((EditText) migration.findViewById(R.id.edit_register_password2)).setText("geheim123");
        Screens.assertInWindow(migration.findViewById(R.id.button_send_register));
        migration.findViewById(R.id.button_send_register).performClick();

        MainActivity main = (MainActivity) Accounts.started(migration);
        Accounts.shown(main, HomeFragment.class);
        assertEquals(mail, Screens.server.received("/migrate_facebook").get("email"));
        assertEquals(mail, main.user.getEmail());
        assertEquals(fbToken, MainActivity.authToken);
    }
}
