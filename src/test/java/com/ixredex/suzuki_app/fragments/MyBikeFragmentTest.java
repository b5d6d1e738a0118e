/*
 * Tests the bike summary screen opened from the home screen. The first test prepares a user on the
 * server with a start year, two bikes and two finished routes. It then checks the name, years of
 * riding, joined bike names, total distance and average speed. The second test grants location
 * permissions and enables GPS without any fix. It checks that tapping the share location button
 * shows a message and leaves the number of location listeners unchanged.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.ixredex.suzuki_app.Accounts;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyBikeFragmentTest {

    /**
     * Reads a view's text as a plain string; the id must belong to a TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void summarisesNameYearsBikesDistanceAndSpeedInKmh() {
        String token = Accounts.newUser("Tour");
        Accounts.call("/user/update_profile", token, "driver_since", "2015-04-01T00:00:00");
        Accounts.call("/user/bikes/create", token, "bike_type", "GSX-S 1000", "bike_unique_id", "JS1A");
        Accounts.call("/user/bikes/create", token, "bike_type", "V-Strom 650", "bike_unique_id", "JS1B");
        // 120 km in 2 h and 30 km in 30 min: 150 km in 2.5 h.
        Accounts.call("/routes/start", token, "waypoints", "10.0,53.5,10.1,53.6", "finalize", "1", "distance", "120", "duration", "7200");
        Accounts.call("/routes/start", token, "waypoints", "10.0,53.5,10.1,53.6", "finalize", "1", "distance", "30", "duration", "1800");
        MainActivity main = Accounts.start(token);

        main.currentFragment.getView().findViewById(R.id.my_bike_button).performClick();
        View v = Accounts.shown(main, MyBikeFragment.class).getView();
        // The summary is filled in after its request returns, and the distance reads "0" until
        // then.
        Screens.waitFor(() -> !"0".equals(text(v, R.id.driven_km)));
        assertEquals(main.user.getName(), text(v, R.id.name));
        // Years count inclusively: riding since 2015 and checked in year Y gives Y - 2015 + 1, so
        // the start year itself counts as one.
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 2015 + 1), text(v, R.id.years));
        // Bike types are joined with a comma and a space in the order they were created.
        assertEquals("GSX-S 1000, V-Strom 650", text(v, R.id.bike_name));
        assertEquals("150.00", text(v, R.id.driven_km));
        // Average speed is total distance over total time, 150 km / 2.5 h = 60, shown with two
        // decimals like the distance.
        assertEquals("60.00", text(v, R.id.average_kmh));
    }

    @Test
    public void sharingTheLocationWithoutAFixStopsListening() {
        MainActivity main = Accounts.start(Accounts.newUser("Standort"));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        main.currentFragment.getView().findViewById(R.id.my_bike_button).performClick();
        View v = Accounts.shown(main, MyBikeFragment.class).getView();
        // Counts the listeners already registered before the tap, so the check below only sees
        // what the button adds.
        int listening = shadowOf(lm).getLocationUpdateListeners().size();

        v.findViewById(R.id.my_location_button).performClick();
        assertEquals(main.getString(R.string.gps_not_found_message), Accounts.lastMessage());
        // Without a fix the screen must not leave a listener of its own behind, so the count
        // equals the one before the tap.
        assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
    }
}
