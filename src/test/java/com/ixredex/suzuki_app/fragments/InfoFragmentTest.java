/*
 * Tests the account tab of the main screen under Robolectric. A shared helper opens the tab for a
 * fresh user token and waits until the tab is ready. One test checks the shown ID and mail, then
 * checks that logging out returns to the login screen and clears the token. The other test deletes
 * the account through a confirmation dialog and checks the server side. Other tests in this
 * package reuse the static helper, so its wait conditions decide when the account tab counts as
 * ready everywhere.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every test runs with the same fixed screen size qualifier, so layouts and what fits in the
 * window stay the same between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class InfoFragmentTest {

    /** Opens the account tab of a phone and returns the main screen once both parts are shown. */
    static MainActivity account(String token) {
        MainActivity main = Accounts.start(token);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_info_account);
        Accounts.shown(main, InfoContainerFragment.class);
        // The mail and version texts sit in different parts of the tab, and waiting for both
        // avoids finding one while the other is still being inflated.
        Screens.waitFor(() -> main.findViewById(R.id.text_mail) != null && main.findViewById(R.id.info_versininfo_text) != null);
        return main;
    }

    @Test
    public void showsIdAndMailAndLogsOut() {
        MainActivity main = account(Accounts.newUser("Konto"));
        assertEquals(main.getString(R.string.suzuki_id, Integer.toString(main.user.getUserID())),
                ((TextView) main.findViewById(R.id.account_txt)).getText().toString());
        assertEquals(main.user.getEmail(), ((TextView) main.findViewById(R.id.text_mail)).getText().toString());
        assertTrue(main.user.getEmail().endsWith("@example.de"));

        main.findViewById(R.id.logoutButton).performClick();
        Activity login = Accounts.started(main);
        assertTrue(login instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertNull(MainActivity.authToken);
        // Logout writes the literal "none" into the preference instead of removing the key; a
        // removed key would return the empty default and fail this check.
        assertEquals("none", main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth_token", ""));
    }

    @Test
    public void deletesAccountAfterConfirmation() {
        String token = Accounts.newUser("Weg");
        MainActivity main = account(token);

        main.findViewById(R.id.deleteAccountButton).performClick();
        Accounts.confirm();

        assertTrue(Accounts.started(main) instanceof LoginActivity);
        // The recorded delete request must carry, in its auth header, the same token the account
        // was created with.
        assertEquals(token, Screens.server.received("/user/delete").get("X-Auth-Token"));
        // Asking the server with the old token afterwards must answer with message code 1002
        // instead of a user.
        assertEquals(1002, Accounts.call("/auth", token).getAsJsonObject("message").get("code").getAsInt());
    }
}
