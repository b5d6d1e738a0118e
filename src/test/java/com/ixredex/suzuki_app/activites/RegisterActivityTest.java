package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.fragments.HomeFragment;
import com.ixredex.suzuki_app.fragments.InfoContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RegisterActivityTest {

    private final String nick = "Neu" + UUID.randomUUID().toString().substring(0, 6);
    private final String mail = nick + "@example.de";

    private static Activity fromLogin() {
        LoginActivity login = Accounts.login();
        login.findViewById(R.id.register).performClick();
        return Accounts.started(login);
    }

    private static void send(Activity register, String name, String email, String pw, String pw2, boolean privacy) {
        // Guest paths pass null here to keep the nickname already filled in from the guest's data.
        if (name != null) ((EditText) register.findViewById(R.id.edit_username_register)).setText(name);
        ((EditText) register.findViewById(R.id.edit_mail_register)).setText(email);
        ((EditText) register.findViewById(R.id.edit_register_password)).setText(pw);
        ((EditText) register.findViewById(R.id.edit_register_password2)).setText(pw2);
        ((Switch) register.findViewById(R.id.privacy_policy_button)).setChecked(privacy);
        register.findViewById(R.id.button_send_register).performClick();
    }

    /** Opens registration with a guest's data, as the guest's register button does, and sends it. */
    private static Activity registerGuest(String name, String bikePicPath, Bike... bikes) {
        User guest = new User(name, "", "", bikePicPath);
        guest.setBikes(Arrays.asList(bikes));
        guest.setLoggedIn(false);
        // The stored auth_token is removed with commit, which writes at once, before the login
        // screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("auth_token").commit();
        LoginActivity login = Accounts.login();
        // The register screen is built directly, with the guest as the OldUserData extra, instead
        // of through a button.
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(login, RegisterActivity.class).putExtra("OldUserData", guest)).setup().get();
        send(register, null, UUID.randomUUID() + "@example.de", "geheim123", "geheim123", true);
        return register;
    }

    /**
     * The type also serves as the unique id, so two bikes of different types get different ids.
     */
    private static Bike bike(String type) {
        Bike bike = new Bike();
        bike.setBikeType(type);
        bike.setUniqueId(type);
        return bike;
    }

    @Test
    public void registersAndOpensMain() {
        Activity register = fromLogin();
        Screens.assertInWindow(register.findViewById(R.id.button_send_register));
        send(register, nick, mail, "geheim123", "geheim123", true);

        MainActivity main = (MainActivity) Accounts.started(register);
        Accounts.shown(main, HomeFragment.class);
        assertEquals(nick, main.user.getName());
        assertTrue(main.user.getLoggedIn());
        assertEquals(mail, Screens.server.received("/register").get("email"));
        // The token stored in preferences after registering equals the static one MainActivity
        // holds.
        assertEquals(MainActivity.authToken, main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth_token", "none"));
    }

    @Test
    public void checksEachRuleAndShowsServersError() {
        Activity register = fromLogin();
        // Each rule is broken on its own while every other field is valid. The message is read
        // right after the click with no wait, so each rule is checked before any request.
        send(register, "", mail, "geheim123", "geheim123", true);
        assertEquals("Du hast einen ungültigen Spitznamen eingegeben.", Accounts.lastMessage());
        send(register, nick, "kein-mail", "geheim123", "geheim123", true);
        assertEquals("Du hast eine ungültige E-mailadresse eingegeben.", Accounts.lastMessage());
        send(register, nick, mail, "geheim123", "geheim124", true);
        assertEquals("Deine Passworteingaben sind nicht zulässig.", Accounts.lastMessage());
        // Passwords that match but are empty get the same message as passwords that differ.
        send(register, nick, mail, "", "", true);
        assertEquals("Deine Passworteingaben sind nicht zulässig.", Accounts.lastMessage());
        send(register, nick, mail, "geheim123", "geheim123", false);
        assertEquals(register.getString(R.string.error_nonagree_privacy), Accounts.lastMessage());

        // With every field valid the form reaches the server. The taken mail's error has to be
        // waited for, and the screen stays open.
        send(register, nick, "max@example.de", "geheim123", "geheim123", true);
        Screens.waitFor(() -> register.getString(R.string.ErrorHandling_VALIDATION_EMAIL_EXISTS).equals(Accounts.lastMessage()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void guestRegisteringFromAccountScreenKeepsProfileAndBikes() {
        User guest = new User(nick, "", "", "");
        Bike bike = new Bike();
        bike.setBikeType("GSX-R 750");
        bike.setUniqueId("JS1GR7");
        guest.setBikes(Collections.singletonList(bike));
        guest.setLoggedIn(false);
        guest.setDriverSince("2015-05-01T00:00:00");
        // The guest is written as JSON under the biker key. Its name, driving start and bike are
        // what the assertions expect on the registered user.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("biker", new Gson().toJson(guest)).commit();
        LoginActivity login = Accounts.login();
        login.findViewById(R.id.skip_login_button).performClick();
        MainActivity main = (MainActivity) Accounts.started(login);
        Accounts.shown(main, HomeFragment.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_info_account);
        Accounts.shown(main, InfoContainerFragment.class);
        // The offline user's register button is waited for, since it is looked up in main's view
        // tree only after the fragment shows.
        Screens.waitFor(() -> main.findViewById(R.id.offlineuser_register) != null);
        main.findViewById(R.id.offlineuser_register).performClick();

        Activity register = Accounts.started(main);
        assertEquals(nick, ((EditText) register.findViewById(R.id.edit_username_register)).getText().toString());
        send(register, null, mail, "geheim123", "geheim123", true);

        MainActivity registered = (MainActivity) Accounts.started(register);
        assertEquals(nick, registered.user.getName());
        assertEquals("2015-05-01T00:00:00", registered.user.getDriverSince());
        assertEquals(1, registered.user.getBikes().size());
        assertEquals("GSX-R 750", registered.user.getBikes().get(0).getBikeType());
        assertEquals("JS1GR7", registered.user.getBikes().get(0).getUniqueId());
    }

    @Test
    public void guestWithoutBikesOrWithTwoOpensMainOnce() {
        // A guest without bikes keeps the name and ends with an empty bike list.
        MainActivity main = (MainActivity) Accounts.started(registerGuest(nick, ""));
        assertEquals(nick, main.user.getName());
        assertTrue(main.user.getBikes().isEmpty());

        Activity register = registerGuest(nick + "2", "", bike("SV 650"), bike("V-Strom 1050"));
        // With two bikes the test waits for the first start and lets everything settle. After
        // taking that start, a null from getNextStartedActivity shows that MainActivity was queued
        // only once.
        Screens.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Screens.settle();
        MainActivity registered = (MainActivity) Screens.next(register);
        assertEquals(2, registered.user.getBikes().size());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void guestsBikeWithoutPictureOrNotCreatedStillOpensMain() {
        // A null picture path still leads to MainActivity with the guest's bike.
        MainActivity main = (MainActivity) Accounts.started(registerGuest(nick, null, bike("SV 650")));
        assertEquals("SV 650", main.user.getBikes().get(0).getBikeType());

        Activity register = registerGuest(nick + "2", "", bike("V-Strom 1050"));
        // Inside serverDown the test only waits for a start. The queued intent must still name
        // MainActivity.
        LoggedIn.serverDown(() -> Screens.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}
