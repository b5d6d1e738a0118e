/*
 * Tests editing a bike from the settings list. It covers adding a bike through the last row,
 * picking a model, and entering year, dates, frame number and photo. It also covers deleting a
 * photo and a bike after confirmation. The photo upload and the deletes reach the server at once,
 * but the other bike edits are sent only when the screen is left. The tests therefore read the
 * results back from the server through a small helper. Edits made before the user is reloaded
 * after an upload must still be in the request sent on leaving.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsBikeFragmentTest {

    /**
     * Builds a fresh row view for the position and clicks it, so the handler set on the row view
     * itself must react, not a list item listener.
     */
    private static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * Reads the user's bikes straight from the server instead of from the app's user.
     */
    private static JsonArray bikes(String token) {
        return Accounts.call("/user/bikes", token).getAsJsonArray("bikes");
    }

    @Test
    public void addsBikeWithModelDatesYearFrameAndPhotoSavedOnStop() throws Exception {
        String token = Accounts.newUser("Bike");
        MainActivity main = Accounts.start(token);
        ListView list = Accounts.settings(main).getView().findViewById(R.id.settings_bikes);
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the bike list has come

        // The last row is the add entry, so tapping it starts a new bike.
        tapRow(list, list.getAdapter().getCount() - 1);
        View v = Accounts.shown(main, SettingsBikeFragment.class).getView();
        v.findViewById(R.id.modellButton).performClick();
        ListView models = Accounts.shown(main, SelectBikeFragment.class).getView().findViewById(R.id.bikelist);
        // The model name is read before the click so it can be compared with what the bike screen
        // shows afterwards.
        String model = (String) models.getAdapter().getItem(3);
        // The clicked view may be null here; position 3 and id 3 both name the same entry.
        models.performItemClick(null, 3, 3);
        View bike = Accounts.shown(main, SettingsBikeFragment.class).getView();
        assertEquals(model, ((TextView) bike.findViewById(R.id.bike_txt)).getText().toString());
        // Each field must lie inside the window, so the layout fits the configured screen height.
        for (int field : new int[]{R.id.edit_year, R.id.dateButton, R.id.HU_Button, R.id.edit_id})
            Screens.assertInWindow(bike.findViewById(field));

        ((EditText) bike.findViewById(R.id.edit_year)).setText("2019");
        ((EditText) bike.findViewById(R.id.edit_id)).setText("JS1GR75");
        // Months are one based here: month 3 is sent as 2020-03-15T00:00:00.
        Accounts.pickDate(bike.findViewById(R.id.dateButton), 2020, 3, 15);
        Accounts.pickDate(bike.findViewById(R.id.HU_Button), 2024, 6, 1);
        // Keeps the current user object so the reload after the upload can be detected by
        // identity.
        User before = main.user;
        Accounts.pickAndCrop(main, bike.findViewById(R.id.bike_image));
        // The photo is uploaded right away, before the screen is left.
        Screens.waitFor(() -> !bikes(token).get(0).getAsJsonObject().get("bike_file").getAsString().isEmpty());
        // after the upload the user is loaded again; the edits still reach its bike
        Screens.waitFor(() -> main.user != before);
        // Leaving the screen sends the remaining bike edits.
        main.onBackPressed();

        Screens.waitFor(() -> "JS1GR75".equals(bikes(token).get(0).getAsJsonObject().get("bike_unique_id").getAsString()));
        Map<String, String> sent = Screens.server.received("/user/bikes/edit");
        assertEquals(model, sent.get("bike_type"));
        assertEquals("2019", sent.get("bike_year"));
        assertEquals("2020-03-15T00:00:00", sent.get("bike_registration"));
        assertEquals("2024-06-01T00:00:00", sent.get("bike_last_hu"));
        // The upload and the save must update the same bike instead of creating a second one.
        assertEquals(1, bikes(token).size());
        // The app's own user also holds the saved frame number after the reload.
        assertEquals("JS1GR75", main.user.getBikes().get(0).getUniqueId());
    }

    @Test
    public void deletesPhotoAndBike() throws Exception {
        String token = Accounts.newUser("Loesch");
        Accounts.call("/user/bikes/create", token, "bike_type", "GSX-R 750", "bike_unique_id", "JS1D");
        MainActivity main = Accounts.start(token);
        ListView list = Accounts.settings(main).getView().findViewById(R.id.settings_bikes);
        // One stored bike plus the add row gives two rows.
        Screens.waitFor(() -> list.getAdapter().getCount() == 2);

        tapRow(list, 0);
        View v = Accounts.shown(main, SettingsBikeFragment.class).getView();
        Accounts.pickAndCrop(main, v.findViewById(R.id.bike_image));
        Screens.waitFor(() -> !bikes(token).get(0).getAsJsonObject().get("bike_file").getAsString().isEmpty());
        v.findViewById(R.id.bike_image_delete).performClick();
        Accounts.confirm();
        // Waits until the server lists the bike's file as empty again.
        Screens.waitFor(() -> bikes(token).get(0).getAsJsonObject().get("bike_file").getAsString().isEmpty());

        v.findViewById(R.id.bike_delete).performClick();
        Accounts.confirm();
        Screens.waitFor(() -> bikes(token).size() == 0);
        assertTrue(Screens.server.received("/user/bikes/delete") != null);
    }
}
