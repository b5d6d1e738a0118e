package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Dealer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = DealerSearchFragmentTest.Places.class)
public class DealerSearchFragmentTest {

    /** The device geocoder: the app asks with a bounding box, which Robolectric's own shadow leaves out. */
    @Implements(Geocoder.class)
    public static class Places {
        static List<Address> results = Collections.emptyList();
        static String error;
        static String asked;

        @Implementation
        protected void getFromLocationName(String name, int max, double lowLat, double lowLng, double highLat, double highLng,
                                           Geocoder.GeocodeListener listener) {
            asked = name;
            if (error != null) listener.onError(error);
            else listener.onGeocode(results);
        }
    }

    static void place(double lat, double lng) {
        Address a = new Address(Locale.GERMANY);
        a.setLatitude(lat);
        a.setLongitude(lng);
        Places.results = Collections.singletonList(a);
        Places.error = null;
    }

    /** Names of the dealers the list shows. */
    static List<String> shown(MainActivity main) {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.dealerlist)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Dealer) adapter.getItem(i)).isShowItem() || !(adapter instanceof com.ixredex.suzuki_app.Adapters.DealersAdapter)) {
                names.add(((Dealer) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /** Location permission granted and a GPS fix at the given place. */
    static void locatedAt(MainActivity main, double lat, double lng) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static MainActivity dealerSearch() {
        MainActivity main = ServiceFragmentTest.serviceTab();
        main.findViewById(R.id.handlerbutton).performClick();
        Screens.waitFor(() -> main.currentFragment instanceof DealerSearchFragment && main.currentFragment.isAdded());
        return main;
    }

    static void search(MainActivity main, String query) {
        ListView list = main.findViewById(R.id.dealerlist);
        ListAdapter before = list.getAdapter();
        ((SearchView) main.findViewById(R.id.searchview)).setQuery(query, true);
        Screens.waitFor(() -> list.getAdapter() != before || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Before
    public void reset() {
        Places.results = Collections.emptyList();
        Places.error = null;
    }

    @Test
    public void searchByPlaceAndPostcodeListsDealersInReach() {
        MainActivity main = dealerSearch();
        place(53.55, 10.0);
        search(main, "Hamburg");
        assertEquals("Hamburg", Places.asked);
        assertEquals(Arrays.asList("Motorrad Hansen"), shown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapview).getVisibility());

        place(48.14, 11.58);
        search(main, "80331");
        assertEquals("80331, Deutschland", Places.asked);
        assertEquals(Arrays.asList("Bikes am Isartor"), shown(main));
    }
}
