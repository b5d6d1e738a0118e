/*
 * Tests beacon notifications along two paths. The first builds a FenceStarter, fires its
 * EstimoteAlarmReceiver.UPDATE alarm, and drives the BeaconManager's regions by entering and
 * leaving them, then checks the notifications and analytics events. The second sets up Awareness
 * beacon fences through AwarenessJobServiceManager and reports one fence as true. Both use the
 * test server from Screens and shadows of the notification and alarm managers.
 */
package com.ixredex.suzuki_app.fencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;
import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.FenceClient;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.SuzukiApp;
import com.ixredex.suzuki_app.fencing.awareness.android_o.AwarenessJobService;
import com.ixredex.suzuki_app.fencing.awareness.android_o.AwarenessJobServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * Prefix of every expected region identifier, followed by two colon-separated numbers.
     */
    private static final String UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    @Test
    public void beaconListMonitorsRegionsAndEnteringOrLeavingNotifiesOnce() throws Exception {
        Screens.startServer();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Counts analytics events logged beforehand so only those caused by this test are compared
        // at the end.
        int loggedBefore = FirebaseAnalytics.getInstance(app).getLoggedEvents().size();
        // Constructing FenceStarter is expected to schedule its alarms; the update alarm is then
        // picked by its action suffix and its PendingIntent sent directly, since Robolectric does
        // not fire alarms itself.
        new FenceStarter(null, app);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getAction().endsWith("EstimoteAlarmReceiver.UPDATE"))
                .findFirst().get().operation.send();
        BeaconManager beacons = SuzukiApp.getInstance().getBeaconManager();
        // The two regions must be monitored in the order ending :100:1, then :100:2.
        Screens.waitFor(() -> beacons.getMonitoredRegions().size() == 2);
        List<String> regions = beacons.getMonitoredRegions().stream().map(BeaconRegion::getIdentifier).collect(Collectors.toList());
        assertEquals(List.of(UUID + ":100:1", UUID + ":100:2"), regions);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // enterRegion and exitRegion return true for a monitored region; the calls that follow
        // repeat events on both regions so the once-only rule can be checked.
        assertTrue(beacons.enterRegion(UUID + ":100:1"));
        assertTrue(beacons.exitRegion(UUID + ":100:2"));
        beacons.exitRegion(UUID + ":100:1");
        beacons.enterRegion(UUID + ":100:2");
        beacons.enterRegion(UUID + ":100:1");
        beacons.exitRegion(UUID + ":100:2");
        // Runs one waitFor pass with a condition that already holds, before the region list is
        // read.
        Screens.waitFor(() -> true);
        // A region that has notified is no longer monitored once triggered again.
        assertEquals(List.of(), beacons.getMonitoredRegions());

        // Two distinct notification texts, one per region, compared as a set since their order is
        // not fixed.
        assertEquals(Set.of("Entdecken Sie die neue GSX-S1000!", "Gute Fahrt! Ihr Werkstatt-Team"), notifications.getAllNotifications().stream()
                .map(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()).collect(Collectors.toSet()));
        // A repeated notification would replace its equal (same tag): the analytics events count them.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        // Exactly two events after the baseline, one per beacon in the order they were first
        // entered; repeated events add none.
        assertEquals(List.of("Beaconfence:1", "Beaconfence:2"), events.subList(loggedBefore, events.size()).stream()
                .map(e -> e.second.getString(FirebaseAnalytics.Param.ITEM_NAME)).collect(Collectors.toList()));
    }

    @Test
    public void anAwarenessBeaconFenceNotifiesWithTheTextOfItsEvent() {
        Screens.startServer();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The job service is created but never run as a job; setupBeaconFences registers fences
        // named bcn1 and bcn2 with the fence client.
        AwarenessJobService service = Robolectric.buildService(AwarenessJobService.class).create().get();
        new AwarenessJobServiceManager().setupBeaconFences(service);
        // The test waits for bcn2 to be registered before it reports bcn1.
        Screens.waitFor(() -> FenceClient.getRegisteredFences().containsKey("bcn2"));

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // reportFenceState returns true for a registered fence; bcn1 turning TRUE must give
        // exactly one notification, with the same text as the first beacon's notification in the
        // test above.
        assertTrue(FenceClient.reportFenceState(app, "bcn1", FenceState.TRUE));
        Screens.waitFor(() -> notifications.size() == 1);
        assertEquals("Entdecken Sie die neue GSX-S1000!", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The fences stay in the process: the tests after this one start without them.
        Awareness.getFenceClient(app).updateFences(new FenceUpdateRequest.Builder().removeFence("bcn1").removeFence("bcn2").build());
    }
}
