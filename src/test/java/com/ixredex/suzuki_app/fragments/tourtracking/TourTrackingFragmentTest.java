/*
 * Tests the tour-recording screen end to end against the server Screens starts. Each test logs in
 * with the device fixed at one position, opens a new tour from the tours tab, then drives the
 * start/stop, continue and finish controls. Fixes go in through TourSteps.deliver, and uploads are
 * set off by firing the app's scheduled five-minute alarm. The tests then check what the server
 * received, the stored tracking points, and the state kept by LocationRequestHelper and
 * TrackIdentifierStorage.
 */
package com.ixredex.suzuki_app.fragments.tourtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.SaveTourActivity;
import com.ixredex.suzuki_app.fragments.ToursFragment;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.LocationRequestHelper;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.DataPersistenceClient;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.Result;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackIdentifierStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TourTrackingFragmentTest {

    private MainActivity main;
    private Context app;

    @Before
    public void recordingScreen() {
        app = RuntimeEnvironment.getApplication();
        // Position and permissions are set before login so the tracking screen finds them when it
        // starts.
        TourSteps.device(53.55, 10.0);
        main = TourSteps.login();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_tours);
        Screens.waitFor(() -> main.currentFragment instanceof ToursFragment && main.currentFragment.isResumed());
        main.findViewById(R.id.new_tour_button).performClick();
        Screens.waitFor(() -> main.currentFragment instanceof TourTrackingFragment && main.currentFragment.isResumed());
    }

    private List<TrackingPoint> stored() throws Exception {
        return stored(false);
    }

    /**
     * Reads the points through the app's own store; untransmitted true asks only for points not
     * yet sent. The future waits at most ten seconds, so a callback that never comes fails the
     * test with a timeout.
     */
    private List<TrackingPoint> stored(boolean untransmitted) throws Exception {
        CompletableFuture<List<TrackingPoint>> all = new CompletableFuture<>();
        Result<List<TrackingPoint>> result = new Result<List<TrackingPoint>>() {
            @Override
            public void onSuccess(List<TrackingPoint> data) {
                all.complete(data);
            }

            @Override
            public void onFail(Error error) {
                all.completeExceptionally(error);
            }
        };
        if (untransmitted) DataPersistenceClient.get(app).getUntransmittedTrackingPoints(result);
        else DataPersistenceClient.get(app).getTrackingPoints(result);
        return all.get(10, TimeUnit.SECONDS);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The five-minute alarm that TrackingApplication set goes off. */
    private void alarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the next scheduled alarm is taken; if none is set, wakeup is null and the test
        // fails at the interval check.
        ShadowAlarmManager.ScheduledAlarm wakeup = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(300000L, wakeup.interval);
        // Sending the alarm's PendingIntent runs the upload the app attached to it.
        wakeup.operation.send();
    }

    private void waitUntilSent() {
        Screens.waitFor(() -> {
            try {
                // Sent means a route id has been stored (greater than zero) and no untransmitted
                // points remain.
                return TrackIdentifierStorage.getCurrentNumber(app) > 0 && stored(true).isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void recordsPausesResumesAndUploadsNewPoints() throws Exception {
        main.findViewById(R.id.start_stop).performClick();
        assertTrue(LocationRequestHelper.getRequesting(app));
        // While recording, the start/stop button shows the pause_end text.
        assertEquals(main.getString(R.string.pause_end), ((Button) main.findViewById(R.id.start_stop)).getText().toString());

        // the fix with 80 m accuracy is left out; 0.01 degrees of latitude are 1.11 km
        TourSteps.deliver(TourSteps.fix(53.55, 10.0, 5, 1000), TourSteps.fix(53.60, 10.0, 80, 2000), TourSteps.fix(53.56, 10.0, 50, 3000));
        // Only the 5 m and 50 m fixes count, so the distance runs from 53.55 to 53.56.
        Screens.waitFor(() -> text(main.findViewById(R.id.distanz)).equals(String.format("%.2f", 1.11)));
        assertEquals(2, stored().size());
        // In a fresh recording the shown duration stays under a minute.
        Screens.waitFor(() -> text(main.findViewById(R.id.dauer)).startsWith("00:00:"));

        alarm();
        waitUntilSent();
        // The first upload starts the route with both stored points as lng,lat pairs, each
        // followed by a comma.
        assertEquals("10.0,53.55,10.0,53.56,", Screens.server.received("/routes/start").get("waypoints"));

        // Pressing start/stop again pauses: updates stop and the pop-over with continue and finish
        // appears.
        main.findViewById(R.id.start_stop).performClick();
        assertFalse(LocationRequestHelper.getRequesting(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pop_over).getVisibility());
        main.findViewById(R.id.fortsetzen).performClick();
        assertTrue(LocationRequestHelper.getRequesting(app));
        assertEquals(View.GONE, main.findViewById(R.id.pop_over).getVisibility());

        // the distance runs on from the last stored point
        TourSteps.deliver(TourSteps.fix(53.57, 10.0, 5, 4000));
        // 53.57 is measured from 53.56, the last stored point, not from the dropped 53.60, so the
        // total is 1.11 + 1.11 = 2.22.
        Screens.waitFor(() -> text(main.findViewById(R.id.distanz)).equals(String.format("%.2f", 2.22)));
        alarm();
        // The route id is read after the second alarm, and the wait holds until an append for this
        // route arrives.
        String route = "" + TrackIdentifierStorage.getCurrentNumber(app);
        Screens.waitFor(() -> Screens.server.received("/routes/append") != null
                && route.equals(Screens.server.received("/routes/append").get("route_id")));
        Map<String, String> append = Screens.server.received("/routes/append");
        // Only the point recorded after resuming is appended, and finalize 0 keeps the route open.
        assertEquals("10.0,53.57,", append.get("waypoints"));
        assertEquals("0", append.get("finalize"));
    }

    @Test
    public void finishingSendsTheLastPointsAndOpensSaveTour() throws Exception {
        main.findViewById(R.id.start_stop).performClick();
        TourSteps.deliver(TourSteps.fix(53.55, 10.0, 5, 1000), TourSteps.fix(53.56, 10.0, 5, 2000));
        alarm();
        waitUntilSent();
        // This is the id of the route started by the first upload; the finished tour has to carry
        // it to SaveTourActivity.
        int route = TrackIdentifierStorage.getCurrentNumber(app);
        // This third fix stays unsent until finishing, so it travels in the final append.
        TourSteps.deliver(TourSteps.fix(53.57, 10.0, 5, 3000));
        main.findViewById(R.id.start_stop).performClick();
        // half an hour of riding, as the clock would have it
        app.getSharedPreferences("TrackDurationAndTimeStampStorage", 0).edit()
                .putLong("KEY_LastSavedTrackDuration", 1800000L).commit();

        main.findViewById(R.id.beenden).performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        Screens.waitFor(() -> {
            // Every started activity is drained and only the SaveTourActivity one is kept, since
            // other activities may be started before it.
            for (ShadowActivity.IntentForResult i = shadowOf(main).getNextStartedActivityForResult(); i != null; i = shadowOf(main).getNextStartedActivityForResult()) {
                if (i.intent.getComponent() != null && i.intent.getComponent().getClassName().equals(SaveTourActivity.class.getName())) {
                    next[0] = i;
                }
            }
            return next[0] != null;
        });
        assertEquals(SaveTourActivity.class.getName(), next[0].intent.getComponent().getClassName());
        assertEquals(101, next[0].requestCode);
        assertEquals(route, next[0].intent.getIntExtra(SaveTourActivity.ARG_RouteId, 0));

        Map<String, String> last = Screens.server.received("/routes/append");
        // The final batch has no trailing comma and sends finalize 1 with the totals: 2.22 km over
        // 1800000 ms gives a duration of 1800 s and 2.22 / 0.5 h = 4.44 km/h.
        assertEquals("10.0,53.57", last.get("waypoints"));
        assertEquals("1", last.get("finalize"));
        assertEquals("2.22", last.get("distance"));
        assertEquals("1800", last.get("duration"));
        assertEquals(4.44, Double.parseDouble(last.get("avg_speed")), 1e-9);
        // After finishing, the local points are deleted and the stored route id is back at zero.
        assertEquals(0, stored().size());
        assertEquals(0, TrackIdentifierStorage.getCurrentNumber(app));
    }

    @Test
    public void abortBeforeStartingLeavesWithoutAsking() {
        ((TourTrackingFragment) main.currentFragment).getPresenter().onAbortTrackingClicked();
        Screens.waitFor(() -> main.currentFragment instanceof ToursFragment && main.currentFragment.isResumed());
        // no question about a tour that never began
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Fails if any shown AlertDialog carries the ask_abort_tour message.
            assertFalse(shown instanceof AlertDialog && main.getString(R.string.ask_abort_tour)
                    .equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage())));
        }
    }

    @Test
    public void finishingWithoutPointsOffersToDiscardTheTour() throws Exception {
        // Starting and at once pausing leaves a recording with no points.
        main.findViewById(R.id.start_stop).performClick();
        main.findViewById(R.id.start_stop).performClick();
        main.findViewById(R.id.beenden).performClick();

        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.ask_abort_tour_paused).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Here the negative button is the one that discards the tour.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // With no points no route was started, so the delete request carries route_id 0.
        Screens.waitFor(() -> main.currentFragment instanceof ToursFragment && Screens.server.received("/routes/delete") != null
                && "0".equals(Screens.server.received("/routes/delete").get("route_id")));
        assertFalse(LocationRequestHelper.getRequesting(app));
        assertEquals(0, stored().size());
    }
}
