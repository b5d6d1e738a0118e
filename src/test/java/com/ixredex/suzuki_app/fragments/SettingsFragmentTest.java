package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsFragmentTest {

    private static void type(View root, int id, String text) {
        EditText field = root.findViewById(id);
        Accounts.touch(field);
        field.setText(text);
    }

    @Test
    public void editsProfileAndSendsItOnStop() {
        String token = Accounts.newUser("Profil");
        MainActivity main = Accounts.start(token);
        View v = Accounts.settings(main).getView();

        type(v, R.id.edit_your_first_name, "Erika");
        type(v, R.id.edit_your_last_name, "Muster");
        type(v, R.id.edit_your_street, "Hafenstraße");
        type(v, R.id.edit_your_houseno, "7a");
        type(v, R.id.edit_your_zip, "20095");
        type(v, R.id.edit_your_city, "Hamburg");
        type(v, R.id.edit_your_phoneno, "040123");
        ((EditText) v.findViewById(R.id.edit_your_insurance)).setText("HUK");
        ((EditText) v.findViewById(R.id.edit_your_insurance_number)).setText("V-42");
        ((EditText) v.findViewById(R.id.edit_your_insurance_phoneno)).setText("0800");
        Accounts.pickDate(v.findViewById(R.id.bikersinceButton), 2010, 5, 1);
        v.findViewById(R.id.checkbox_your_consent_use).performClick();
        v.findViewById(R.id.checkbox_your_consent_email).performClick();
        v.findViewById(R.id.checkbox_your_consent_survey).performClick();
        main.onBackPressed();

        Screens.waitFor(() -> Screens.server.received("/user/update_profile") != null
                && "Erika".equals(Screens.server.received("/user/update_profile").get("first_name")));
        Map<String, String> sent = Screens.server.received("/user/update_profile");
        assertEquals("Erika", sent.get("first_name"));
        assertEquals("Muster", sent.get("last_name"));
        assertEquals("Hafenstraße", sent.get("street"));
        assertEquals("7a", sent.get("nr"));
        assertEquals("20095", sent.get("zip"));
        assertEquals("Hamburg", sent.get("city"));
        assertEquals("040123", sent.get("phone_number"));
        assertEquals("HUK", sent.get("insurance"));
        assertEquals("V-42", sent.get("insurance_nr"));
        assertEquals("0800", sent.get("insurance_phone"));
        assertEquals("01.05.2010", sent.get("driver_since"));
        assertEquals("1", sent.get("consent_use"));
        assertEquals("1", sent.get("consent_email"));
        assertEquals("0", sent.get("consent_phonecall"));
        assertEquals("0", sent.get("consent_sms_mms"));
        assertEquals("1", sent.get("consent_survey"));
        assertTrue(main.user.isConsentEmail());
    }

    @Test
    public void changesAndDeletesAvatar() throws Exception {
        MainActivity main = Accounts.start(Accounts.newUser("Avatar"));
        View v = Accounts.settings(main).getView();

        Accounts.pickAndCrop(main, v.findViewById(R.id.profile_image));
        Screens.waitFor(() -> main.user.getAvatarFile() != null && main.user.getAvatarFile().startsWith("/files/avatars/"));
        assertTrue(Screens.server.received("/user/avatar/upload").get("avatar").endsWith("Bytes)"));

        v.findViewById(R.id.profile_image_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> "".equals(main.user.getAvatarFile()));
        assertEquals(main.user.getToken(), Screens.server.received("/user/avatar/delete").get("X-Auth-Token"));
    }

    @Test
    public void choosesThemeColourAndKeepsIt() {
        String token = Accounts.newUser("Farbe");
        MainActivity main = Accounts.start(token);
        GridView grid = Accounts.settings(main).getView().findViewById(R.id.colorgrid);
        int red = main.getResources().getColor(R.color.red);

        grid.performItemClick(grid.getAdapter().getView(6, null, grid), 6, 6);
        assertEquals(red, main.getCurrentTheme());

        MainActivity again = Accounts.start(token);
        assertEquals(red, again.getCurrentTheme());
    }
}
