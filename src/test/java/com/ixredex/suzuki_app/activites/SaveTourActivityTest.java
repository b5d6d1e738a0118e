/*
 * Tests the screen that names a recorded tour. openForRecordedTour builds it from a device
 * position, a logged-in MainActivity and a tour created through TourSteps, passing only the route
 * id. Saving needs a name, posts the name and description to /routes/edit, and returns RESULT_OK
 * with the route id. A picture goes through the Crop library's pick and crop requests, is
 * uploaded, and is removed after a confirmation. A tour deleted elsewhere makes both the save and
 * the upload show the server's not-found error, and the home button asks before leaving.
 */
package com.ixredex.suzuki_app.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.constants.ErrorCodes;
import com.ixredex.suzuki_app.fragments.tourtracking.TourSteps;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SaveTourActivityTest {

    private SaveTourActivity save;
    /**
     * Holds the id TourSteps.tour returned; the asserts compare the server's recorded route_id
     * with it.
     */
    private int route;

    /** Opened as after a finished recording: with the new tour's id only. */
    @Before
    public void openForRecordedTour() {
        TourSteps.device(53.55, 10.0);
        MainActivity main = TourSteps.login();
        route = TourSteps.tour("", new String[]{"10.0,53.55", "10.0,53.56"}, "1,2", "10,20");
        save = Robolectric.buildActivity(SaveTourActivity.class, SaveTourActivity.launcherIntent(main, route)).setup().get();
    }

    private RecyclerView pictures() {
        // Idles the main looper for 100 ms of virtual time before the picture list's view holders
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return save.findViewById(R.id.pictureview);
    }

    @Test
    public void savesNameAndDescription() {
        Screens.assertInWindow(save.findViewById(R.id.save_button));
        save.findViewById(R.id.save_button).performClick();
        // Saving with an empty name is refused with the ErrorHandling_Save_Tour message, and the
        // test goes on with the same screen.
        assertEquals(save.getString(R.string.ErrorHandling_Save_Tour), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) save.findViewById(R.id.editname)).setText("Feierabendrunde");
        ((EditText) save.findViewById(R.id.editdescription)).setText("Kurz an die Elbe");
        save.findViewById(R.id.save_button).performClick();
        Screens.waitFor(save::isFinishing);

        Map<String, String> edit = Screens.server.received("/routes/edit");
        // Recorded values are strings, so the id is turned into one, for example 42 becomes "42".
        assertEquals("" + route, edit.get("route_id"));
        assertEquals("Feierabendrunde", edit.get("name"));
        assertEquals("Kurz an die Elbe", edit.get("description"));
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // The id is read with a default of 0, so a missing extra fails the comparison.
        assertEquals(route, shadowOf(save).getResultIntent().getIntExtra(SaveTourActivity.ARG_RouteId, 0));
    }

    /** Taps the add slot, picks a photo of 800 x 500 in the gallery and lets the crop finish. */
    private void addPicture() throws Exception {
        // The storage permission is granted first; the tap on position 0, the add slot, must then
        // start the gallery pick for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        pictures().findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);

        // the gallery hands back a photo of 800 x 500
        File photo = new File(save.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result carries the photo's file Uri, after which the screen must start the crop
        // request.
        shadowOf(save).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        // CropImageActivity is run on the crop intent, and its own result code and intent are
        // handed back to the save screen.
        ActivityController<CropImageActivity> cropping = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup();
        shadowOf(save).receiveResult(crop.intent, shadowOf(cropping.get()).getResultCode(), shadowOf(cropping.get()).getResultIntent());
    }

    @Test
    public void addsACroppedPictureAndRemovesIt() throws Exception {
        addPicture();
        // After the upload the adapter holds two items: the add slot and the new picture.
        Screens.waitFor(() -> save.pictureAdapter.getItemCount() == 2);
        // The server records the upload as a file name plus size. The expected text is therefore
        // built from tour.png in the external files dir, for example tour.png (5120 Bytes).
        assertEquals("tour.png (" + new File(save.getExternalFilesDir(null), "tour.png").length() + " Bytes)",
                Screens.server.received("/routes/add_picture").get("pic"));
        assertEquals("" + route, Screens.server.received("/routes/add_picture").get("route_id"));

        // declining keeps the screen and the picture
        pictures().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Declining the delete question must leave both the screen and the picture.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(save.isFinishing());
        assertEquals(2, save.pictureAdapter.getItemCount());

        pictures().findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(save.getString(R.string.ask_delete_image), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> save.pictureAdapter.getItemCount() == 1);
        assertEquals("" + route, Screens.server.received("/routes/remove_picture").get("route_id"));
        // After removal only one item is left, and it is null at position 0, where the add slot
        // was tapped.
        assertNull(save.pictureAdapter.getItem(0));
    }

    @Test
    public void saveAndUploadForADeletedTourShowTheServersError() throws Exception {
        // the tour was deleted on another device meanwhile
        TourSteps.post("/routes/delete", TourSteps.token, "route_id", "" + route);
        // The expected message joins the server's text with the ROUTE_INVALID_ID code.
        String notFound = "Tour nicht gefunden " + ErrorCodes.ROUTE_INVALID_ID;
        ((EditText) save.findViewById(R.id.editname)).setText("Feierabendrunde");
        save.findViewById(R.id.save_button).performClick();
        Screens.waitFor(() -> notFound.equals(Accounts.lastMessage()));
        assertFalse(save.isFinishing());

        // The save error dialog is kept so the wait below can tell a newer dialog from it.
        AlertDialog saveError = ShadowAlertDialog.getLatestAlertDialog();
        addPicture();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != saveError && notFound.equals(Accounts.lastMessage()));
        // The failed upload adds no picture, so only the add slot remains.
        assertEquals(1, save.pictureAdapter.getItemCount());
    }

    @Test
    public void backAsksBeforeLeaving() {
        save.findViewById(R.id.home_menu_button).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(save.getString(R.string.popup_text_cancle_tourtracking), shadowOf(ask).getMessage().toString());
        // The negative answer keeps the screen open; the positive one below finishes it.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(save.isFinishing());

        save.findViewById(R.id.home_menu_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(save.isFinishing());
    }
}
