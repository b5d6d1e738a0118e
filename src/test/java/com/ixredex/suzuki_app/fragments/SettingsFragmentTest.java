/*
 * Tests the profile settings screen. It covers editing all text fields, the riding start date and
 * the consent boxes, editing only the insurance fields, changing and deleting the avatar, and
 * choosing a theme colour. Profile edits are sent only when the screen is left, so each edit test
 * presses back and then checks the recorded request or the stored user. Field ids, values and
 * request keys are kept in parallel arrays matched by index.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsFragmentTest {

    @Test
    public void editsProfileAndSendsItOnStop() {
        MainActivity main = Accounts.start(Accounts.newUser("Profil"));
        View v = Accounts.settings(main).getView();
        // Each field id lines up by index with a value below and with a request key further down.
        int[] fields = {R.id.edit_your_first_name, R.id.edit_your_last_name, R.id.edit_your_street, R.id.edit_your_houseno,
                R.id.edit_your_zip, R.id.edit_your_city, R.id.edit_your_phoneno, R.id.edit_your_insurance,
                R.id.edit_your_insurance_number, R.id.edit_your_insurance_phoneno};
        String[] values = {"Erika", "Muster", "Hafenstraße", "7a", "20095", "Hamburg", "040123", "HUK", "V-42", "0800"};
        for (int i = 0; i < fields.length; i++) {
            // Touches the field before setting its text, as a user focusing it would.
            Accounts.touch(v.findViewById(fields[i]));
            ((EditText) v.findViewById(fields[i])).setText(values[i]);
        }
        // Month 5 is one based and is sent as 01.05.2010, a different date format from the bike
        // dates.
        Accounts.pickDate(v.findViewById(R.id.bikersinceButton), 2010, 5, 1);
        // Taps three of the five consent boxes; the other two stay unticked from their initial
        // state.
        v.findViewById(R.id.checkbox_your_consent_use).performClick();
        v.findViewById(R.id.checkbox_your_consent_email).performClick();
        v.findViewById(R.id.checkbox_your_consent_survey).performClick();
        main.onBackPressed();

        // Also waiting for the first name avoids accepting a profile request that does not yet
        // carry the edits.
        Screens.waitFor(() -> Screens.server.received("/user/update_profile") != null
                && "Erika".equals(Screens.server.received("/user/update_profile").get("first_name")));
        Map<String, String> sent = Screens.server.received("/user/update_profile");
        String[] keys = {"first_name", "last_name", "street", "nr", "zip", "city", "phone_number", "insurance", "insurance_nr", "insurance_phone"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(values[i], sent.get(keys[i]));
        }
        assertEquals("01.05.2010", sent.get("driver_since"));
        // The five flags are joined in a fixed order (use, email, phone call, SMS/MMS, survey), so
        // "1 1 0 0 1" means only the three tapped boxes are on.
        assertEquals("1 1 0 0 1", sent.get("consent_use") + " " + sent.get("consent_email") + " " + sent.get("consent_phonecall")
                + " " + sent.get("consent_sms_mms") + " " + sent.get("consent_survey"));
        assertTrue(main.user.isConsentEmail());
    }

    @Test
    public void editsOnlyInsuranceAndSendsItOnStop() {
        String token = Accounts.newUser("Versichert");
        MainActivity main = Accounts.start(token);
        View v = Accounts.settings(main).getView();
        int[] fields = {R.id.edit_your_insurance, R.id.edit_your_insurance_number, R.id.edit_your_insurance_phoneno};
        String[] values = {"HUK", "V-42", "0800"};
        for (int i = 0; i < fields.length; i++) {
            Accounts.touch(v.findViewById(fields[i]));
            ((EditText) v.findViewById(fields[i])).setText(values[i]);
        }
        main.onBackPressed();
        // Waits for the request to finish before reading the user back from the server.
        Screens.settle();

        JsonObject user = Accounts.call("/auth", token).getAsJsonObject("user");
        String[] keys = {"insurance", "insurance_nr", "insurance_phone"};
        for (int i = 0; i < keys.length; i++) {
            // A missing key is compared as null, so a field the server did not store fails against
            // its expected value.
            assertEquals(values[i], user.has(keys[i]) ? user.get(keys[i]).getAsString() : null);
        }
        assertEquals("V-42", main.user.getInsuranceNumber());
    }

    @Test
    public void changesAndDeletesAvatar() throws Exception {
        MainActivity main = Accounts.start(Accounts.newUser("Avatar"));
        View v = Accounts.settings(main).getView();

        Accounts.pickAndCrop(main, v.findViewById(R.id.profile_image));
        Screens.waitFor(() -> main.user.getAvatarFile() != null && main.user.getAvatarFile().startsWith("/files/avatars/"));
        // The server records a file part as text ending in its size in bytes, so this shows an
        // actual file was uploaded.
        assertTrue(Screens.server.received("/user/avatar/upload").get("avatar").endsWith("Bytes)"));

        v.findViewById(R.id.profile_image_delete).performClick();
        Accounts.confirm();
        // After deletion the avatar file is an empty string, not null.
        Screens.waitFor(() -> "".equals(main.user.getAvatarFile()));
        assertEquals(main.user.getToken(), Screens.server.received("/user/avatar/delete").get("X-Auth-Token"));
    }

    @Test
    public void choosesThemeColourAndKeepsIt() {
        String token = Accounts.newUser("Farbe");
        MainActivity main = Accounts.start(token);
        GridView grid = Accounts.settings(main).getView().findViewById(R.id.colorgrid);
        // Reads the colour value, not the resource id, since the theme is compared as a colour.
        int red = main.getResources().getColor(R.color.red);

        // Grid position 6 is expected to hold red.
        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
        assertEquals(red, main.getCurrentTheme());

        // A new main screen opened for the same token must restore the chosen colour, including on
        // the mail text of the account tab.
        MainActivity again = InfoFragmentTest.account(token);
        assertEquals(red, again.getCurrentTheme());
        assertEquals(red, ((TextView) again.findViewById(R.id.text_mail)).getCurrentTextColor());
    }
}
