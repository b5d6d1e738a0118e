/*
 * Checks the recording rules without the UI. It covers great-circle distances between points, the
 * hours:minutes:seconds format and the duration kept across pauses in shared preferences. It also
 * covers how Endpoints turns point lists into form fields for starting, appending to and finishing
 * a route on the server Screens starts.
 */
package com.ixredex.suzuki_app.fragments.tourtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.constants.RouteDetail;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackDistanceStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackDurationAndTimeStampStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.DurationFormatter;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.TrackingPointDistanceCalculator;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {

    /**
     * Only position and time vary; altitude 20.5, the 4f value and speed 36.0 are fixed and show
     * up as "20.5", "4.0" and "36.0" in the uploads below.
     */
    private static TrackingPoint at(double lat, double lng, long time) {
        return new TrackingPoint(0, lat, lng, 90, 7, 20.5, 4f, time, 36.0, 0, false);
    }

    @Test
    public void distancesAreGreatCircleKilometres() {
        // one degree of latitude; Hamburg to Berlin
        assertEquals(111.195, TrackingPointDistanceCalculator.calculateDistance(at(50, 8, 0), at(51, 8, 0)), 0.001);
        assertEquals(254.8, TrackingPointDistanceCalculator.calculateDistance(at(53.55, 10.0, 0), at(52.52, 13.405, 0)), 0.5);
        // The result must match Utility.distance to 1e-9, so both give the same value here.
        assertEquals(Utility.distance(53.55, 10.0, 52.52, 13.405),
                TrackingPointDistanceCalculator.calculateDistance(at(53.55, 10.0, 0), at(52.52, 13.405, 0)), 1e-9);
        // the first point of a tour has no point before it
        assertEquals(0, TrackingPointDistanceCalculator.calculateDistance(at(50, 8, 0), null), 0.0);
    }

    @Test
    public void durationsAddUpOverPausesAndShowAsHoursMinutesSeconds() {
        // 3725000 ms is 1 h, 2 min and 5 s; 90000999 ms shows that hours run past 24 and that
        // leftover milliseconds are dropped.
        assertEquals("01:02:05", DurationFormatter.formatToHHMMSS(3725000));
        assertEquals("25:00:00", DurationFormatter.formatToHHMMSS(90000999));

        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("TrackDurationAndTimeStampStorage", 0).edit().putLong("KEY_LastSavedTrackDuration", 60000).commit();
        // Resuming starts from the saved 60000 ms, so only a little running time may be added.
        long resumed = TrackDurationAndTimeStampStorage.startOrResume(app);
        assertTrue(resumed >= 60000 && resumed < 61000);
        TrackDurationAndTimeStampStorage.pauseOrStop(app);
        long paused = TrackDurationAndTimeStampStorage.getCurrentDuration(app);
        assertTrue(paused >= resumed && paused < 61000);
        // A second resume returns the paused total again, within 100 ms.
        assertEquals(paused, TrackDurationAndTimeStampStorage.startOrResume(app), 100);
    }

    @Test
    public void uploadBatchesJoinThePointsAndTheLastCarriesTheTotals() {
        Context app = RuntimeEnvironment.getApplication();
        Screens.startServer();
        String token = TourSteps.post("/register", null, "email", "batch" + System.nanoTime() + "@example.de",
                "password", "geheim123", "name", "").get("auth_token").getAsString();
        List<TrackingPoint> first = Arrays.asList(at(53.55, 10.0, 0), at(53.56, 10.01, 1000));

        // startRoute sends every point as lng,lat followed by a comma; the returned route id is
        // used for the appends.
        int route = ((RouteDetail) TourSteps.await(c -> Endpoints.startRoute(token, first, c))).getRoute().getRouteId();
        Map<String, String> start = Screens.server.received("/routes/start");
        assertEquals("10.0,53.55,10.01,53.56,", start.get("waypoints"));
        assertEquals("20.5,20.5,", start.get("altitudes"));
        assertEquals("4.0,4.0,", start.get("dispersions"));

        // A non-final append keeps the trailing comma and sends finalize 0.
        TourSteps.await(c -> Endpoints.appendToRoute(app, token, route, Arrays.asList(at(53.57, 10.02, 2000)), false, c));
        assertEquals("10.02,53.57,", Screens.server.received("/routes/append").get("waypoints"));
        assertEquals("0", Screens.server.received("/routes/append").get("finalize"));

        // 12.3456 km in 30 minutes and 999 ms
        TrackDistanceStorage.setLastSavedTrackDistance(app, 12.3456);
        app.getSharedPreferences("TrackDurationAndTimeStampStorage", 0).edit().putLong("KEY_LastSavedTrackDuration", 1800999).commit();
        TourSteps.await(c -> Endpoints.appendToRoute(app, token, route, Arrays.asList(at(53.58, 10.03, 3000), at(53.59, 10.04, 4000)), true, c));
        Map<String, String> last = Screens.server.received("/routes/append");
        // The final append joins without a trailing comma and adds totals from the stored values:
        // 12.3456 km is sent as 12.35 and 1800999 ms as 1800 s, and the average 12.35 / 0.5 h =
        // 24.7 km/h uses those rounded numbers.
        assertEquals("10.03,53.58,10.04,53.59", last.get("waypoints"));
        assertEquals("36.0,36.0", last.get("speed"));
        assertEquals("1", last.get("finalize"));
        assertEquals("12.35", last.get("distance"));
        assertEquals("1800", last.get("duration"));
        assertEquals(24.7, Double.parseDouble(last.get("avg_speed")), 1e-9);
    }
}
