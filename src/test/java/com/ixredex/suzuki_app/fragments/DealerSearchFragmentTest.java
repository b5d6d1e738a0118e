/*
 * Tests the dealer search of MainActivity with a replaced Geocoder: search by place or postcode,
 * search around a GPS fix, vehicle type filters, the dealer detail's actions, the rent flow
 * offline and the favourite dealer. Places answers a search with the results or error the test set
 * and records the query; reset clears both before each test. The helpers navigate from
 * ServiceFragmentTest's logged-in activity through the service tab to the search, then search by
 * text or press the location button. shown reads the names of the dealers the adapter marks as
 * shown; the helpers wait with Screens.waitFor for a fragment or list to appear.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Dealer;
import com.ixredex.suzuki_app.utility.DealerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each test runs with a 411 by 891 dp screen and with Places standing in for the Geocoder's
 * shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = DealerSearchFragmentTest.Places.class)
public class DealerSearchFragmentTest {

    /** The device geocoder: the app asks with a bounding box, which Robolectric's own shadow leaves out. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so it holds across tests unless reset clears it; the empty default makes a
         * search find no place.
         */
        static List<Address> results = Collections.emptyList();
        /**
         * When set, it wins over results and the listener gets onError with this text.
         */
        static String error;
        /**
         * The name of the last query; search clears it first, so a non-null value shows the
         * geocoder was asked.
         */
        static String asked;

        /**
         * Only this overload, with a bounding box and a listener, is replaced; the listener is
         * called before the method returns.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double lowLat, double lowLng, double highLat, double highLng,
                                           Geocoder.GeocodeListener listener) {
            asked = name;
            if (error != null) listener.onError(error);
            else listener.onGeocode(results);
        }
    }

    static void place(double lat, double lng) {
        // One German address at the given point; setting it also clears any error, so the next
        // search finds this place.
        Address a = new Address(Locale.GERMANY);
        a.setLatitude(lat);
        a.setLongitude(lng);
        Places.results = Collections.singletonList(a);
        Places.error = null;
    }

    /** Names of the dealers the list shows (a row whose dealer is not shown collapses). */
    static List<String> shown(MainActivity main) {
        // Each adapter item is cast to Dealer; rows whose isShowItem is false are skipped, so the
        // result holds only the dealers on display.
        ListAdapter adapter = ((ListView) main.findViewById(R.id.dealerlist)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Dealer) adapter.getItem(i)).isShowItem()) {
                names.add(((Dealer) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /** Location permission granted and a GPS fix at the given place. */
    static void locatedAt(MainActivity main, double lat, double lng) {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is on and the fix is left as its last known location; no location
        // update is sent.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static MainActivity myBike(MainActivity main) {
        // Works from whatever fragment is current, which must have a my_bike_button.
        main.currentFragment.getView().findViewById(R.id.my_bike_button).performClick();
        Screens.waitFor(() -> main.currentFragment instanceof MyBikeFragment && main.currentFragment.isAdded());
        return main;
    }

    static MainActivity dealerSearch() {
        return dealerSearch(ServiceFragmentTest.loggedIn());
    }

    static MainActivity dealerSearch(MainActivity main) {
        ServiceFragmentTest.serviceTab(main);
        main.findViewById(R.id.handlerbutton).performClick();
        // Besides the fragment, waits until the user's local dealer list has been loaded.
        Screens.waitFor(() -> main.currentFragment instanceof DealerSearchFragment && main.currentFragment.isAdded()
                && main.user.getLocalDealerList() != null);
        return main;
    }

    static void search(MainActivity main, String query) {
        ListView list = main.findViewById(R.id.dealerlist);
        ListAdapter before = list.getAdapter();
        // The dialog showing before the query, so the wait can tell a new one apart.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cleared so the wait below ends only after this query reached the geocoder.
        Places.asked = null;
        ((SearchView) main.findViewById(R.id.searchview)).setQuery(query, true);
        // The progress dialog shows at once; the search ends with a new list or another dialog.
        Screens.waitFor(() -> Places.asked != null && (list.getAdapter() != before
                || ShadowDialog.getLatestDialog() != dialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
    }

    /** Search around a GPS fix at the given place. */
    static MainActivity aroundMe(double lat, double lng) {
        return aroundMe(ServiceFragmentTest.loggedIn(), lat, lng);
    }

    static MainActivity aroundMe(MainActivity main, double lat, double lng) {
        dealerSearch(main);
        locatedAt(main, lat, lng);
        main.findViewById(R.id.location).performClick();
        // Waits only until the list has some adapter, the sign that the search around the fix has
        // ended.
        Screens.waitFor(() -> ((ListView) main.findViewById(R.id.dealerlist)).getAdapter() != null);
        return main;
    }

    static DealerDetailFragment detail(MainActivity main) {
        // Waits for a DealerDetailFragment whose view exists; the first such fragment is returned.
        Screens.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DealerDetailFragment && f.getView() != null));
        return (DealerDetailFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DealerDetailFragment).findFirst().get();
    }

    static DealerDetailFragment tapFirstDealer(MainActivity main) {
        ListView list = main.findViewById(R.id.dealerlist);
        // A fresh row view is built for position 0 and clicked with id 0, so the first adapter
        // item opens.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return detail(main);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void reset() {
        // Places' statics would keep the last test's results or error without this.
        Places.results = Collections.emptyList();
        Places.error = null;
    }

    @Test
    public void searchByPlaceAndPostcodeListsDealersInReach() {
        MainActivity main = dealerSearch();
        place(53.55, 10.0);
        search(main, "Hamburg");
        // A place name is passed on unchanged.
        assertEquals("Hamburg", Places.asked);
        assertEquals(Arrays.asList("Motorrad Hansen"), shown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapview).getVisibility());

        place(48.14, 11.58);
        search(main, "80331");
        // A postcode is asked with ", Deutschland" added: "80331" becomes "80331, Deutschland".
        assertEquals("80331, Deutschland", Places.asked);
        assertEquals(Arrays.asList("Bikes am Isartor"), shown(main));

        // no dealer in 24xxx: the postcode prefix widens until it reaches 22089
        place(54.32, 10.13);
        search(main, "24103");
        assertEquals(Arrays.asList("Motorrad Hansen"), shown(main));
    }

    @Test
    public void unknownPlaceAndGeocoderErrorShowDialogs() {
        MainActivity main = dealerSearch();
        // No result gives the search_no_results dialog and hides the dealer list.
        search(main, "Atlantis");
        assertEquals(main.getString(R.string.search_no_results), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.GONE, main.findViewById(R.id.dealerlist).getVisibility());

        // An error from the geocoder is shown as the app's unknown error message, not as its text.
        Places.error = "Dienst nicht erreichbar";
        search(main, "Hamburg");
        assertEquals(main.getString(R.string.ErrorHandling_UnknownError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aroundMeListsDealersNearTheFixOrOffersSettings() {
        MainActivity main = dealerSearch();
        // Without the permission, the click asks for it; the request is read back so it can be
        // answered by hand.
        main.findViewById(R.id.location).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        locatedAt(main, 52.52, 13.40);
        // Robolectric does not answer permission requests, so the result is delivered here, one
        // grant for each of the two requested permissions.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screens.waitFor(() -> ((ListView) main.findViewById(R.id.dealerlist)).getAdapter() != null);
        assertEquals(Arrays.asList("Zweirad Schulz"), shown(main));

        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // With GPS and network both off, the location button shows the gps_disabled dialog instead
        // of searching.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        main.findViewById(R.id.location).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.gps_disabled_message), shadowOf(dialog).getMessage().toString());
        // Its positive button opens the system's location source settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void filterByVehicleType() {
        MainActivity main = aroundMe(53.55, 10.0);
        assertEquals(Arrays.asList("Motorrad Hansen"), shown(main));

        // Each filter dialog is opened anew; the rows clicked toggle vehicle types and confirm
        // applies them to the list.
        main.findViewById(R.id.filterbutton).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.cross_rl).performClick();
        filter.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Arrays.asList("Zweirad Schulz"), shown(main));

        main.findViewById(R.id.filterbutton).performClick();
        filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.cross_rl).performClick();
        filter.findViewById(R.id.scooter_rl).performClick();
        filter.findViewById(R.id.confirm_btn).performClick();
        assertEquals(Arrays.asList("Motorrad Hansen"), shown(main));
    }

    @Test
    public void dealerDetailShowsDealerAndOpensContactCallWebsiteRoute() throws Exception {
        MainActivity main = aroundMe(53.55, 10.0);
        View view = tapFirstDealer(main).getView();
        assertEquals("Motorrad Hansen", text(view, R.id.name));
        assertEquals("Wandsbeker Chaussee 120, 22089 Hamburg", text(view, R.id.adresse));
        // The distance from the fix at 53.55, 10.0 to the dealer at 53.5711, 10.0456 is about 2.35
        // km north and 3.02 km east, which gives 3.82 km.
        assertEquals("3.82", text(view, R.id.entfernung));
        int[] icons = {R.id.bike, R.id.scooter, R.id.cross, R.id.quad};
        // In the order bike, scooter, cross, quad; this dealer shows no cross icon.
        int[] shownIcons = {View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < 4; i++) {
            assertEquals(shownIcons[i], view.findViewById(icons[i]).getVisibility());
        }

        view.findViewById(R.id.save_contact).performClick();
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("040 1234567", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // The postal address for the contact puts a comma after the postcode, unlike the text on
        // the screen.
        assertEquals("Wandsbeker Chaussee 120, 22089, Hamburg", contact.getStringExtra(ContactsContract.Intents.Insert.POSTAL));

        // CALL_PHONE must be in the manifest's requested permissions; it is then granted so the
        // click can start a call.
        assertTrue(Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        view.findViewById(R.id.call_contact).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel: URI as stored, with its space.
        assertEquals("tel:040 1234567", call.getDataString());

        view.findViewById(R.id.website).performClick();
        assertEquals("https://hansen.example.de", shadowOf(main).getNextStartedActivity().getDataString());

        view.findViewById(R.id.plan_route).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        // The route opens Google Maps with the dealer's coordinates as destination.
        assertEquals("http://maps.google.com/maps?f=d&daddr=53.5711,10.0456", route.getDataString());
        assertEquals("com.google.android.apps.maps", route.getComponent().getPackageName());
    }

    @Test
    public void rentModeOfflineListsTheStoredDealers() {
        MainActivity main = ServiceFragmentTest.serviceTab();
        main.findViewById(R.id.probebutton).performClick();
        // Two visits to the rent screen; the existing comment below marks the second as offline.
        for (int visit = 0; visit < 2; visit++) {
            Screens.waitFor(() -> main.currentFragment instanceof RentFragment && main.currentFragment.isAdded()
                    && ((ListView) main.findViewById(R.id.rentListView)).getAdapter() != null);
            // the second visit is offline and uses the dealers stored by the first
            if (visit == 1) shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            ListView rent = main.findViewById(R.id.rentListView);
            // The row at position 5 is built and clicked; it opens the dealer search with the
            // stored dealers.
            rent.getAdapter().getView(5, null, rent).performClick();
            Screens.waitFor(() -> main.currentFragment instanceof DealerSearchFragment
                    && ((ListView) main.findViewById(R.id.dealerlist)).getAdapter() != null);
            assertEquals(Arrays.asList("Motorrad Hansen", "Bikes am Isartor", "Motorradwelt Rhein"), shown(main));
            // Back goes to the rent screen for the next visit.
            main.onBackPressed();
        }
    }

    @Test
    public void myBikeWithoutDealerOffersTheDealerSearch() {
        MainActivity main = myBike(ServiceFragmentTest.loggedIn());
        main.findViewById(R.id.my_dealer_button).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        // Without a favourite dealer, the my dealer button offers a DealerDialog whose choose
        // button leads to the search.
        assertTrue(offer instanceof DealerDialog);
        offer.findViewById(R.id.choose_btn).performClick();
        Screens.waitFor(() -> main.currentFragment instanceof DealerSearchFragment && main.currentFragment.isAdded());
    }

    @Test
    public void favouriteDealerIsSavedShownFromMyBikeAndSearchAndCleared() {
        MainActivity main = aroundMe(ServiceFragmentTest.loggedIn(), 53.55, 10.0);
        DealerDetailFragment detail = tapFirstDealer(main);
        // A fresh user has no favourite, so the star starts empty.
        assertFalse(detail.favFull);
        detail.getView().findViewById(R.id.favoriteButton).performClick();
        // Setting a favourite needs the dialog's choose button; the server then gets dealer_nr
        // 1001 for this dealer.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_btn).performClick();
        Screens.waitFor(() -> Screens.server.received("/user/dealer") != null
                && "1001".equals(Screens.server.received("/user/dealer").get("dealer_nr")));
        assertTrue(detail.favFull);
        detail.dismiss();

        // logged in anew: the favourite comes with the user, the dealers from /dealers
        MainActivity again = myBike(ServiceFragmentTest.loggedIn());
        again.findViewById(R.id.my_dealer_button).performClick();
        detail = detail(again);
        assertEquals("Motorrad Hansen", text(detail.getView(), R.id.name));
        assertTrue(detail.favFull);
        detail.dismiss();

        detail = tapFirstDealer(aroundMe(again, 53.55, 10.0));
        assertTrue(detail.favFull);
        // Removing is confirmed by no dialog here: the click alone sends dealer_nr -1 and clears
        // the user's dealer.
        detail.getView().findViewById(R.id.favoriteButton).performClick();
        Screens.waitFor(() -> "-1".equals(Screens.server.received("/user/dealer").get("dealer_nr")));
        assertFalse(detail.favFull);
        assertNull(again.user.getMyDealer());
    }
}
