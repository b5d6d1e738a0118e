/*
 * Tests the password change screen reached from the account tab. Each attempt fills the three
 * password fields, taps save and confirms the dialog, then checks the message shown or the request
 * sent. An empty old password and mismatched new passwords are reported right after the tap, while
 * a wrong old password is reported by the server. A reply without code or description must leave
 * the screen open. The tests rely on users made by the account helper having the password
 * "geheim123".
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class InfoPasswordFragmentTest {

    private static View passwordScreen(MainActivity main) {
        main.findViewById(R.id.passwordChangeButton).performClick();
        return Accounts.shown(main, InfoPasswordFragment.class).getView();
    }

    /**
     * Overwrites all three fields each time, so the same view can be reused for several attempts
     * in a row before saving and answering the confirmation dialog.
     */
    private static void save(View v, String old, String pw, String pw2) {
        ((EditText) v.findViewById(R.id.edit_password_old)).setText(old);
        ((EditText) v.findViewById(R.id.edit_password_new)).setText(pw);
        ((EditText) v.findViewById(R.id.edit_password_new2)).setText(pw2);
        v.findViewById(R.id.button_password_save).performClick();
        Accounts.confirm();
    }

    @Test
    public void changesPasswordAfterConfirmation() {
        String token = Accounts.newUser("Pass");
        MainActivity main = InfoFragmentTest.account(token);
        save(passwordScreen(main), "geheim123", "neues456", "neues456");

        // The success message only appears after the server round trip, so it is waited for
        // instead of asserted at once.
        Screens.waitFor(() -> main.getString(R.string.password_renewed_successfully).equals(Accounts.lastMessage()));
        assertEquals("neues456", Screens.server.received("/user/update_profile").get("new_password"));
        // Changing the password must not replace the session: the static token stays the one the
        // user started with.
        assertEquals(token, MainActivity.authToken);
    }

    @Test
    public void showsErrorsOfInputAndServer() {
        MainActivity main = InfoFragmentTest.account(Accounts.newUser("Fehl"));
        View v = passwordScreen(main);

        save(v, "", "neues456", "neues456");
        // These two errors are asserted straight after the tap with no waiting, so they must be
        // raised before any request is made.
        assertEquals(main.getString(R.string.insert_old_password), Accounts.lastMessage());
        save(v, "geheim123", "neues456", "neues457");
        assertEquals(main.getString(R.string.ErrorHandling_VALIDATION_PW_MISMATCH), Accounts.lastMessage());
        save(v, "falsch", "neues456", "neues456");
        // Only the server can tell that the old password is wrong, so this message is awaited.
        Screens.waitFor(() -> main.getString(R.string.ErrorHandling_AUTH_WRONG_PASSWORD).equals(Accounts.lastMessage()));
        assertTrue(main.currentFragment instanceof InfoPasswordFragment);
    }

    @Test
    public void errorBodyWithoutCodeAndDescriptionKeepsTheScreen() {
        MainActivity main = InfoFragmentTest.account(Accounts.newUser("Form"));
        View v = passwordScreen(main);
        // a server that answers every request with a plain server error
        LoggedIn.serverAnswering(500, "{\"message\":\"Server Error\"}", () -> {
            save(v, "geheim123", "neues456", "neues456");
            // Runs inside the block so the reply is handled while the error answering is still in
            // place.
            Screens.settle();
        });
        assertTrue(main.currentFragment instanceof InfoPasswordFragment);
    }
}
