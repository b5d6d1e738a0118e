/*
 * Exercises the tour detail screen end to end against the test server. Setup places the device,
 * logs in, creates a three-point tour through TourSteps, uploads a small PNG as its picture, then
 * opens the tours tab and clicks the only entry until the detail shows. Each test starts from that
 * open detail and covers one area: the data tab, the map tab with its altitude and speed charts,
 * editing, sharing to groups and its failures, GPX export, and deletion. Results are read from
 * views, from the requests the server recorded and from intents captured by Robolectric shadows.
 */
package com.ixredex.suzuki_app.features.tours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.SaveTourActivity;
import com.ixredex.suzuki_app.activites.ShareRoutesActivity;
import com.ixredex.suzuki_app.activites.ShowPicActivity;
import com.ixredex.suzuki_app.constants.ErrorCodes;
import com.ixredex.suzuki_app.features.tours.tourmap.TourMapFragment;
import com.ixredex.suzuki_app.fragments.ToursFragment;
import com.ixredex.suzuki_app.fragments.tourtracking.TourSteps;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.utility.DateTimeUtils;
import com.rentavan.charts.Crosshair;
import com.rentavan.charts.DataPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import retrofit.mime.TypedFile;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TourDetailTest {

    /**
     * Activity returned by TourSteps.login; its currentFragment tells each test which screen is
     * showing.
     */
    private MainActivity main;
    /**
     * Id of the tour created in setup, compared with the route_id the server receives.
     */
    private int route;

    /** A tour of three points a minute apart, climbing 50 m and falling 30 m, without speeds, with one picture; its detail opened from the list. */
    @Before
    public void detailOpen() throws Exception {
        TourSteps.device(53.55, 10.0);
        main = TourSteps.login();
        // Points are written as lon,lat, so all three share longitude 10.0 and step north by 0.01
        // degrees; altitudes and speeds are comma lists in point order.
        route = TourSteps.tour("Alsterrunde", new String[]{"10.0,53.55", "10.0,53.56", "10.0,53.57"}, "100,150,120", "0,0,0");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bild.png");
        // Writes a 4x4 bitmap as PNG to the cache dir so there is a real file to upload;
        // try-with-resources closes the stream before the upload reads it.
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // TourSteps.await waits for the upload callback, so the picture is on the server before
        // the list is opened.
        TourSteps.await(c -> Endpoints.uploadRoutePicture(TourSteps.token, route, new TypedFile("image/png", png), c));

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_tours);
        // Clicks position 0 only once the tours fragment is current and its own list holds exactly
        // the one tour.
        Screens.waitFor(() -> main.currentFragment instanceof ToursFragment
                && ((ToursFragment) main.currentFragment).ownList.getCount() == 1);
        ((ToursFragment) main.currentFragment).ownList.performItemClick(null, 0, 0);
        // tour_name appearing means the data tab of the detail has been inflated, which every test
        // relies on.
        Screens.waitFor(() -> main.currentFragment instanceof TourContainerFragment && main.findViewById(R.id.tour_name) != null);
    }

    private static void settle() {
        // Advances the main looper by 100 ms of fake time so posted work, such as loading the
        // picture list, can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View v) {
        // Casts without a check, so it only fits ids of TextViews.
        return ((TextView) v).getText().toString();
    }

    @Test
    public void dataTabShowsTheTourAndItsPicture() {
        // ids and shown are parallel arrays: view i must show text i. Length 2.22 is two
        // 0.01-degree latitude steps of about 1.11 km each, and duration 00:02:00 is the two
        // minutes from first to last point.
        int[] ids = {R.id.tour_name, R.id.tour_description, R.id.length, R.id.duration, R.id.max_velocity,
                R.id.start_date, R.id.ascent, R.id.descent, R.id.max_altitude, R.id.min_altitude};
        String[] shown = {"Alsterrunde", "Beschreibung von Alsterrunde", "2.22", "00:02:00", "0", "01.05.2026", "50", "30", "150", "100"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(main.findViewById(ids[i])));
        }

        // Clicking the name toggles the description between GONE and VISIBLE.
        main.findViewById(R.id.tour_name).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.tour_description).getVisibility());
        main.findViewById(R.id.tour_name).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tour_description).getVisibility());

        RecyclerView pictures = main.findViewById(R.id.pictureview);
        // The picture adapter fills after a delay; settling first lets it report the one uploaded
        // picture.
        settle();
        assertEquals(1, pictures.getAdapter().getItemCount());
        // Clicking the picture must start ShowPicActivity, whose image view must then receive a
        // drawable.
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity pic = Screens.next(main);
        assertTrue(pic instanceof ShowPicActivity);
        Screens.waitFor(() -> ((ImageView) pic.findViewById(R.id.show_pic_image)).getDrawable() != null);
    }

    @Test
    public void mapTabDrawsTheAltitudeChartAndFollowsTheCrosshair() throws Exception {
        ((TabLayout) main.currentFragment.getView().findViewById(R.id.tab_layout_info)).getTabAt(1).select();
        // Selecting tab 1 swaps the child fragment in info_fragment_contaienr; the map is used
        // only once it is resumed.
        Screens.waitFor(() -> childOf(main) instanceof TourMapFragment && childOf(main).isResumed());
        TourMapFragment map = (TourMapFragment) childOf(main);
        // One series on the altitude chart means the GPX detail has loaded, and that request must
        // have carried this tour's id.
        Screens.waitFor(() -> map.getShinobiChartForAltitudesProfile().getSeries().size() == 1);
        assertEquals("" + route, Screens.server.received("/routes/detail_gpx").get("route_id"));
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.altitude_profile).getVisibility());

        // a tap on the map beside the middle point puts the crosshair on it
        map.onMapClick(new LatLng(53.5601, 10.0));
        // focus is private in Crosshair, so reflection reads it; its x must be the time of the
        // middle point, one minute after the first.
        Field focus = Crosshair.class.getDeclaredField("focus");
        focus.setAccessible(true);
        DataPoint<?, ?> at = (DataPoint<?, ?>) focus.get(map.getShinobiChartForAltitudesProfile().getCrosshair());
        assertEquals(DateTimeUtils.parse("2026-05-01T10:01:00", DateTimeUtils.Format.TIME_FULL), at.getX());

        // every speed is 0: the speed tab says there is no profile
        ((TabLayout) map.getView().findViewById(R.id.tab_layout_info)).getTabAt(1).select();
        // The map fragment has its own tab_layout_info; its tab 1 shows the speed chart, where the
        // no-profile text is visible and the chart has no series.
        TextView none = map.getView().findViewById(R.id.textview_no_such_profile);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(main.getString(R.string.no_speed_profile_available), none.getText().toString());
        assertTrue(map.getShinobiChartForSpeedProfile().getSeries().isEmpty());
    }

    private static Fragment childOf(MainActivity main) {
        // Looked up on every call because switching tabs replaces the fragment in this container.
        return main.currentFragment.getChildFragmentManager().findFragmentById(R.id.info_fragment_contaienr);
    }

    @Test
    public void editOpensSaveTourAndTheDetailReturnsEdited() {
        shadowOf(main).clickMenuItem(R.id.edit_tour);
        // Edit starts SaveTourActivity for result with request code 102; the test builds that
        // activity itself from the captured intent.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, edit.requestCode);
        SaveTourActivity save = Robolectric.buildActivity(SaveTourActivity.class, edit.intent).setup().get();
        assertEquals("Alsterrunde", ((TextView) save.findViewById(R.id.editname)).getText().toString());
        ((TextView) save.findViewById(R.id.editname)).setText("Alster bei Nacht");
        save.findViewById(R.id.save_button).performClick();
        Screens.waitFor(save::isFinishing);

        // Hands the SaveTourActivity result back to main, which must refresh the detail until
        // tour_name shows the new name.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(save).getResultIntent());
        Screens.waitFor(() -> main.findViewById(R.id.tour_name) != null && "Alster bei Nacht".equals(text(main.findViewById(R.id.tour_name))));
    }

    @Test
    public void shareSendsTheTourToEachTickedGroup() {
        // Two groups are created; the test expects the second one at list position 1, so only its
        // id may reach share_group.
        TourSteps.post("/groups/create", TourSteps.token, "name", "Nordlichter");
        int second = TourSteps.post("/groups/create", TourSteps.token, "name", "Heidefahrer")
                .getAsJsonObject("group").get("group_id").getAsInt();

        shadowOf(main).clickMenuItem(R.id.share_tour);
        ShareRoutesActivity share = (ShareRoutesActivity) Screens.next(main);
        ListView groups = share.findViewById(R.id.groups);
        Screens.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // The list and the share button must both lie inside the window at the configured 411x891
        // dp size.
        Screens.assertInWindow(groups);
        Screens.assertInWindow(share.findViewById(R.id.sharebutton));
        groups.performItemClick(null, 1, 0);
        share.findViewById(R.id.sharebutton).performClick();

        // Waits for a share_group request with the second group's id, then checks the tour id,
        // that this group now lists exactly one tour and that the share screen is closing.
        Screens.waitFor(() -> Screens.server.received("/routes/share_group") != null
                && ("" + second).equals(Screens.server.received("/routes/share_group").get("group_id")));
        assertEquals("" + route, Screens.server.received("/routes/share_group").get("route_id"));
        assertEquals(1, TourSteps.post("/routes/list", TourSteps.token, "group_id", "" + second).getAsJsonArray("routes").size());
        assertTrue(share.isFinishing());
    }

    /** The activity the alert dialog shown last belongs to. */
    private static Object lastDialogOn() {
        // A dialog's context is a wrapper; its base context is the activity the dialog was built
        // on.
        return ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext();
    }

    @Test
    public void failedShareShowsItsErrorOnTheMainScreen() {
        int group = TourSteps.post("/groups/create", TourSteps.token, "name", "Nordlichter")
                .getAsJsonObject("group").get("group_id").getAsInt();
        shadowOf(main).clickMenuItem(R.id.share_tour);
        ShareRoutesActivity share = (ShareRoutesActivity) Screens.next(main);
        ListView groups = share.findViewById(R.id.groups);
        Screens.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        groups.performItemClick(null, 0, 0);
        // the tour was deleted on another device meanwhile
        TourSteps.post("/routes/delete", TourSteps.token, "route_id", "" + route);
        // The tour no longer exists, so the server answers the share with ROUTE_INVALID_ID.
        share.findViewById(R.id.sharebutton).performClick();

        Screens.waitFor(() -> Screens.server.received("/routes/share_group") != null
                && ("" + group).equals(Screens.server.received("/routes/share_group").get("group_id")));
        // After settling, the error must have been shown in a dialog on main, while the share
        // screen still finishes.
        Screens.settle();
        assertEquals("Tour nicht gefunden " + ErrorCodes.ROUTE_INVALID_ID, Accounts.lastMessage());
        assertSame(main, lastDialogOn());
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareBeforeOrWithoutTheGroupListSendsNothing() {
        TourSteps.post("/groups/create", TourSteps.token, "name", "Nordlichter");
        shadowOf(main).clickMenuItem(R.id.share_tour);
        ShareRoutesActivity early;
        // The share screen is opened and its button clicked inside a block synchronized on
        // Screens.server, before the group list is awaited; the screen staying open afterwards
        // shows that the early click sent nothing.
        synchronized (Screens.server) {
            early = (ShareRoutesActivity) Screens.next(main);
            early.findViewById(R.id.sharebutton).performClick();
        }
        ListView groups = early.findViewById(R.id.groups);
        Screens.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        assertFalse(early.isFinishing());

        // the account was deleted on another device: the group list fails with the server's error
        TourSteps.post("/user/delete", TourSteps.token);
        shadowOf(main).clickMenuItem(R.id.share_tour);
        ShareRoutesActivity share = (ShareRoutesActivity) Screens.next(main);
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && lastDialogOn() == share);
        assertEquals(main.getString(R.string.ErrorHandling_AUTH_INVALID_TOKEN), Accounts.lastMessage());
        share.findViewById(R.id.sharebutton).performClick();
        assertFalse(share.isFinishing());
    }

    @Test
    public void exportWritesTheGpxFileToTheChosenDocument() throws Exception {
        shadowOf(main).clickMenuItem(R.id.export_tour);
        // Export starts a CREATE_DOCUMENT picker for result; the following call drains the picker
        // from the plain started-activity list so the share intent later is the next one read.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        // The suggested document title starts with the tour name and ends in .gpx.
        assertTrue(pick.intent.getStringExtra(Intent.EXTRA_TITLE).startsWith("Alsterrunde_"));
        assertTrue(pick.intent.getStringExtra(Intent.EXTRA_TITLE).endsWith(".gpx"));

        // the document the user picked in the system's file chooser
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AAlsterrunde.gpx");
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        // Registers a byte stream for the picked URI so everything the export writes lands in
        // written.
        shadowOf(main.getContentResolver()).registerOutputStream(doc, written);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        // Advances the looper 100 ms at a time until the export has started its follow-up
        // activity.
        Screens.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(main).peekNextStartedActivity() != null;
        });
        Intent sent = shadowOf(main).getNextStartedActivity();
        // After writing, the document is offered through ACTION_SEND of type application/gpx with
        // the same URI as its stream.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("application/gpx", sent.getType());
        assertEquals(doc, sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // every value but the last of a list keeps the blank Endpoints.parseRouteDetailGPX leaves
        String xml = written.toString("UTF-8").replace(" <", "<");
        assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\""));
        assertTrue(xml, xml.contains("<name>Alsterrunde</name>"));
        // The first point carries ele, magvar, sat, pdop and time in that order.
        assertTrue(xml, xml.contains("<trkpt lat=\"53.55\" lon=\"10.0\"><ele>100</ele><magvar>0</magvar><sat>7</sat><pdop>5</pdop><time>2026-05-01T10:00:00+0000</time>"));
        assertTrue(xml, xml.contains("<trkpt lat=\"53.57\" lon=\"10.0\"><ele>120</ele>"));
        // Splitting on the tag gives one piece more than it has occurrences, hence the minus one:
        // exactly three points.
        assertEquals(3, xml.split("<trkpt ").length - 1);
        assertTrue(xml, xml.endsWith("</trkseg></trk></gpx>"));
    }

    @Test
    public void exportOfAnEmptyAnswerClosesItsProgress() {
        shadowOf(main).clickMenuItem(R.id.export_tour);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Uri doc = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AAlsterrunde.gpx");
        shadowOf(main.getContentResolver()).registerOutputStream(doc, new java.io.ByteArrayOutputStream());

        // a server that answers success without a body
        LoggedIn.serverAnswering(200, null, () -> {
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            Screens.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !progress.isShowing();
            });
        });
    }

    @Test
    public void deleteAsksThenDeletesTheTour() {
        shadowOf(main).clickMenuItem(R.id.delete_tour);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Delete first asks with ask_delete_tour; only the positive button sends the request.
        assertEquals(main.getString(R.string.ask_delete_tour), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Leaving the detail container marks the end; the server must then hold this tour's id and
        // the own list must be empty.
        Screens.waitFor(() -> !(main.currentFragment instanceof TourContainerFragment));
        assertEquals("" + route, Screens.server.received("/routes/delete").get("route_id"));
        assertEquals(0, TourSteps.post("/routes/list_own", TourSteps.token).getAsJsonArray("routes").size());
    }
}
