/*
 * Drives the geofencing flow under Robolectric. FenceStarter leaves an alarm; firing its UPDATE
 * intent makes a receiver queue job 0 for AwarenessJobService, and running that job registers one
 * fence per event still listed. The first test reports fence states by hand and checks the
 * notification and analytics event that entering geo1 gives, the event count after leaving and
 * re-entering, and that with the server down geo2's text comes from the kept list. The second test
 * runs the same work through AwarenessService and AwarenessJobService and checks that a shortened
 * kept list drops a fence on the next run.
 */
package com.ixredex.suzuki_app.fencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.fencing.awareness.AwarenessService;
import com.ixredex.suzuki_app.fencing.awareness.android_o.AwarenessJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    @Test
    public void geoListRegistersFencesAndAFenceNotifiesOnce() throws Exception {
        Screens.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted before FenceStarter runs, so the fence setup below starts with
        // the permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new FenceStarter(null, app);

        // The alarm goes off, its receiver schedules the job, the system runs it.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the alarm whose intent action ends with AwarenessAlarmReceiver.UPDATE is fired;
        // get() throws if FenceStarter scheduled none, which fails the test here.
        shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getAction().endsWith("AwarenessAlarmReceiver.UPDATE"))
                .findFirst().get().operation.send();
        // The condition holds at once; the wait is there so the receiver's queued work has run
        // before job 0 is read.
        Screens.waitFor(() -> true);
        // getPendingJob returns null when no job with id 0 is queued, and the next line then fails
        // with a NullPointerException.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
        assertEquals(AwarenessJobService.class.getName(), job.getService().getClassName());
        // The job runs on until the list is handled; the event that has ended gets no fence.
        AwarenessJobService jobService = Robolectric.buildService(AwarenessJobService.class).create().get();
        // onStartJob returning true means the work goes on after the call returns and the service
        // must call jobFinished itself, which the next line waits for.
        assertTrue(jobService.onStartJob(null));
        Screens.waitFor(() -> shadowOf(jobService).getIsJobFinished());
        // The keys are compared as a list, so their order counts too: geo1 must come before geo2.
        assertEquals(List.of("geo1", "geo2"), new ArrayList<>(FenceClient.getRegisteredFences().keySet()));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(FenceClient.reportFenceState(app, "geo1", FenceState.TRUE));
        Screens.waitFor(() -> notifications.size() == 1);
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Willkommen beim Motorradtreff an der Elbe!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        // The last logged event names the fence as "Geofence:" plus its key, here "Geofence:geo1".
        assertEquals("Geofence:geo1", events.get(events.size() - 1).second.getString(FirebaseAnalytics.Param.ITEM_NAME));

        // Leaving and entering geo1 again; the count of logged events is then compared with the
        // size of the list read after the first entry.
        FenceClient.reportFenceState(app, "geo1", FenceState.FALSE);
        FenceClient.reportFenceState(app, "geo1", FenceState.TRUE);
        Screens.waitFor(() -> true);
        assertEquals(events.size(), FirebaseAnalytics.getInstance(app).getLoggedEvents().size());

        // Without an answer from the server the text comes from the list kept at registration.
        LoggedIn.serverDown(() -> {
            FenceClient.reportFenceState(app, "geo2", FenceState.TRUE);
            Screens.waitFor(() -> notifications.size() == 2);
        });
        // anyMatch is used because the order of the two notifications in the manager's list is not
        // checked.
        assertTrue(notifications.getAllNotifications().stream()
                .anyMatch(x -> x.extras.getCharSequence(Notification.EXTRA_TEXT).toString().equals("Danke für Ihren Besuch auf der Messe!")));
    }

    @Test
    public void theNextRunRemovesTheFencesOfEventsNoLongerListed() {
        Screens.startServer();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // GEOFENCING is the preference file and GEOFENCES_LIST the key under which the registered
        // event list is kept as a JSON array.
        SharedPreferences prefs = app.getSharedPreferences("GEOFENCING", Context.MODE_PRIVATE);
        // Before Android O a service does the job's work.
        List<Runnable> runs = List.of(() -> Robolectric.buildService(AwarenessService.class).create(),
                () -> Robolectric.buildService(AwarenessJobService.class).create().get().onStartJob(null));
        // Each way of running the work is used twice: first with the server, registering both
        // fences, then with the server down after the kept list has been cut to event 1.
        for (Runnable run : runs) {
            run.run();
            Screens.settle();
            assertEquals(Set.of("geo1", "geo2"), FenceClient.getRegisteredFences().keySet());

            // The next list holds event 1 alone; without the server it is the list kept last time.
            JsonArray kept = new JsonArray();
            // Only events whose eventId is 1 are copied, so the rewritten list holds event 1
            // alone.
            for (JsonElement event : JsonParser.parseString(prefs.getString("GEOFENCES_LIST", "")).getAsJsonArray()) {
                if (event.getAsJsonObject().get("eventId").getAsInt() == 1) kept.add(event);
            }
            // commit() writes at once, so the run that follows reads the shortened list.
            prefs.edit().putString("GEOFENCES_LIST", kept.toString()).commit();
            LoggedIn.serverDown(() -> {
                run.run();
                Screens.settle();
            });
            // geo2 has gone from the registered fences, so the run removed the fence of the event
            // it no longer found.
            assertEquals(Set.of("geo1"), FenceClient.getRegisteredFences().keySet());
        }
    }
}
