/*
 * Tests the tours tab. It covers the location permission gate, search and the length and start
 * distance filters on the own tour list, and opening a tour. It also covers surviving a restart
 * while a location fix is awaited and opening a tour shared with a group. Before each test the
 * static filter flags are reset, the device is placed in Hamburg, a user logs in and two tours are
 * stored: one near Hamburg and one in the Harz. Filters are set through the latest dialog and the
 * search runs on the already filtered list, so the counts depend on the order of these steps.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.features.tours.TourContainerFragment;
import com.ixredex.suzuki_app.fragments.tourtracking.TourSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ToursFragmentTest {

    /**
     * Main screen from the login done before each test.
     */
    private MainActivity main;

    @Before
    public void loggedInInHamburg() {
        // The filter flags are static, so without this reset they would carry over from a previous
        // test.
        ToursFragment.tourlaengeChecked = false;
        ToursFragment.maxdistanceChecked = false;
        // Places the device in Hamburg, the reference point for the start distance filter below.
        TourSteps.device(53.55, 10.0);
        main = TourSteps.login();
        // about 2.6 km starting in Hamburg; about 41 km starting in the Harz
        TourSteps.tour("Elbufer", new String[]{"9.99,53.55", "10.01,53.55", "10.03,53.55"}, "5,6,7", "20,30,25");
        TourSteps.tour("Harzrunde", new String[]{"10.6,51.8", "10.9,51.8", "11.2,51.8"}, "300,500,400", "40,60,50");
    }

    /**
     * Returns -1 while the list has no adapter yet, so a wait for 0 tours is not met before the
     * list has loaded.
     */
    private static int shown(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Works on the newest dialog. Each tap on the length or distance row flips that filter, so
     * passing true toggles the current state rather than switching it on.
     */
    private static void filter(boolean length, boolean distance, String from, String to, String max) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (length) d.findViewById(R.id.motorrad_rl).performClick();
        if (distance) d.findViewById(R.id.atv_rl).performClick();
        ((EditText) d.findViewById(R.id.von)).setText(from);
        ((EditText) d.findViewById(R.id.bis)).setText(to);
        ((EditText) d.findViewById(R.id.maxtostart)).setText(max);
        // Closing the dialog applies the filter.
        d.findViewById(R.id.close_button).performClick();
    }

    private static void search(ToursFragment tours, String query, int expected) {
        ((SearchView) tours.getView().findViewById(R.id.searchview)).setQuery(query, false);
        // The list updates after the query changes, so the count is awaited.
        Screens.waitFor(() -> shown(tours.ownList) == expected);
    }

    @Test
    public void listsOwnToursSearchesFiltersAndOpensOne() {
        // the tab opens only with the location permission
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_tours);
        // Without the permission the tab does not open and home stays current.
        assertTrue(main.currentFragment instanceof HomeFragment);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_tours);
        Screens.waitFor(() -> main.currentFragment instanceof ToursFragment
                && shown(((ToursFragment) main.currentFragment).ownList) == 2);
        ToursFragment tours = (ToursFragment) main.currentFragment;

        search(tours, "harz", 1);
        assertEquals("Harzrunde", ((Route) tours.ownList.getItemAtPosition(0)).getName());
        search(tours, "", 2);

        // length 10 to 100 km: only the Harz tour
        tours.getView().findViewById(R.id.location).performClick();
        filter(true, false, "10", "100", "");
        Screens.waitFor(() -> shown(tours.ownList) == 1);
        assertEquals("Harzrunde", ((Route) tours.ownList.getItemAtPosition(0)).getName());

        // length off, start at most 50 km away: only the Hamburg tour
        tours.getView().findViewById(R.id.location).performClick();
        // Both rows are tapped, so length turns off and distance turns on; the Harz tour starts
        // about 1.75 degrees of latitude south, roughly 195 km away, well over 50.
        filter(true, true, "", "", "50");
        Screens.waitFor(() -> shown(tours.ownList) == 1);
        assertEquals("Elbufer", ((Route) tours.ownList.getItemAtPosition(0)).getName());
        // the search looks in the filtered list
        search(tours, "harz", 0);
        search(tours, "", 1);

        // both filters off: all tours again
        tours.getView().findViewById(R.id.location).performClick();
        // Only the distance row is tapped, turning it off; length is already off.
        filter(false, true, "", "", "");
        Screens.waitFor(() -> shown(tours.ownList) == 2);

        search(tours, "elb", 1);
        // Position 0 is the only match left after the search.
        tours.ownList.performItemClick(null, 0, 0);
        Screens.waitFor(() -> main.currentFragment instanceof TourContainerFragment && main.findViewById(R.id.tour_name) != null);
        assertTrue(Screens.texts(main.findViewById(R.id.tour_name)).contains("Elbufer"));
    }

    @Test
    public void turningTheScreenWhileWaitingForTheLocationDoesNotCrash() {
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off no fix can arrive, so the app has to offer the location
        // settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_tours);
        Screens.waitFor(() -> main.currentFragment instanceof ToursFragment
                && shown(((ToursFragment) main.currentFragment).ownList) == 2);
        main.currentFragment.getView().findViewById(R.id.location).performClick();
        // Turns the distance filter on with a 50 km limit, which needs the device location.
        filter(false, true, "", "", "50");

        // no location: the dialog offers the location settings, and back from there the app waits for a fix
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // the screen is turned while the app waits
        main.recreate();
        // Runs six seconds of main looper time so delayed work started before the restart also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The static current activity must now point to the recreated screen.
        assertTrue(MainActivity.activity != main);
    }

    @Test
    public void groupToursOpenTheSameDetail() {
        // tour returns the new route id, which is needed to share it.
        int route = TourSteps.tour("Gruppenrunde", new String[]{"10.0,53.6", "10.1,53.6", "10.2,53.6"}, "1,2,3", "10,20,30");
        int group = TourSteps.post("/groups/create", TourSteps.token, "name", "Ausfahrt")
                .getAsJsonObject("group").get("group_id").getAsInt();
        TourSteps.post("/routes/share_group", TourSteps.token, "route_id", "" + route, "group_id", "" + group);

        Bundle args = new Bundle();
        args.putInt("groupid", group);
        // Opens the group's shared tours screen directly with the group id argument.
        main.changeFragment(new GroupSharedToursFragment(), args);
        // The group holds only the shared tour, so the list shows exactly one entry.
        Screens.waitFor(() -> shown((ListView) main.findViewById(R.id.ownList)) == 1);
        ((ListView) main.findViewById(R.id.ownList)).performItemClick(null, 0, 0);
        Screens.waitFor(() -> main.currentFragment instanceof TourContainerFragment && main.findViewById(R.id.tour_name) != null);
        assertTrue(Screens.texts(main.findViewById(R.id.tour_name)).contains("Gruppenrunde"));
    }
}
