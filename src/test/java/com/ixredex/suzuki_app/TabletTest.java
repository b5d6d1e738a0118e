/*
 * Checks MainActivity on a landscape screen with 800dp smallest width: a fixed landscape
 * orientation, a side menu that opens each section and shows exactly one highlight overlay, a
 * drawer with the user's name, bike and picture, a dealer detail shown as a plain fragment and
 * tour tabs shown as a switch. Each test logs in through the LoginActivity form, builds the
 * MainActivity it starts and waits for the home fragment. Test data is created straight on the
 * server through Retrofit interfaces, with answer turning their callbacks into blocking calls.
 * Screen changes run on the main looper, so each click is followed by Screens.waitFor before the
 * current fragment is read.
 */
package com.ixredex.suzuki_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.constants.RouteDetail;
import com.ixredex.suzuki_app.features.tours.TourContainerFragment;
import com.ixredex.suzuki_app.features.tours.tourmap.TourMapFragment;
import com.ixredex.suzuki_app.fragments.DealerDetailNoDialogFragment;
import com.ixredex.suzuki_app.fragments.DealerSearchFragment;
import com.ixredex.suzuki_app.fragments.FeedFragment;
import com.ixredex.suzuki_app.fragments.GroupListFragment;
import com.ixredex.suzuki_app.fragments.HomeFragment;
import com.ixredex.suzuki_app.fragments.InfoFragment;
import com.ixredex.suzuki_app.fragments.MyBikeFragment;
import com.ixredex.suzuki_app.fragments.ServiceFragment;
import com.ixredex.suzuki_app.fragments.SettingsFragment;
import com.ixredex.suzuki_app.fragments.ToursFragment;
import com.ixredex.suzuki_app.http.IAuth;
import com.ixredex.suzuki_app.http.IEndpoints;
import com.ixredex.suzuki_app.http.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/** The tablet layout: side menu, drawer, dealer detail without dialog, tour tabs as a switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletTest {

    /**
     * Set by logIn and read by click and the tests; each test calls logIn before using it.
     */
    private MainActivity main;

    @Before
    public void start() {
        Screens.startServer();
        // Location permissions are granted before any activity starts, so no screen has to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void logIn(String mail, String password) {
        // Clearing the static token makes LoginActivity start as without a stored token, whatever
        // an earlier test left there.
        MainActivity.authToken = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_email)).setText(mail);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.mail_button).performClick();
        // The login answer comes on the main looper; only then is a next activity recorded, which
        // Screens.next builds from the intent.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity next = Screens.next(login);
        main = (MainActivity) next;
        // Waiting for an attached HomeFragment makes sure the first screen is in place before a
        // test clicks.
        Screens.waitFor(() -> main.currentFragment instanceof HomeFragment && main.currentFragment.isAdded());
    }

    /**
     * Returns whatever fragment is current once it is attached and has a view; it does not check
     * that the click changed the fragment, so callers assert the class.
     */
    private Fragment click(View parent, int id) {
        parent.findViewById(id).performClick();
        Screens.waitFor(() -> main.currentFragment.isAdded() && main.currentFragment.getView() != null);
        return main.currentFragment;
    }

    /**
     * Makes a Retrofit callback call blocking by polling for a non-null value; a failed call
     * throws from the callback, and a success with a null body would wait until waitFor times out.
     */
    private static <T> T answer(java.util.function.Consumer<Callback<T>> call) {
        AtomicReference<T> out = new AtomicReference<>();
        call.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                out.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        Screens.waitFor(() -> out.get() != null);
        return out.get();
    }

    @Test
    public void sideMenuOpensEachSectionAndHighlightsIt() {
        logIn("max@example.de", "geheim123");
        // On the tablet layout the activity requests sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.getRequestedOrientation());
        View menu = main.findViewById(R.id.menu_options_view);
        int[] buttons = {R.id.my_bike_button, R.id.news_button, R.id.service_button, R.id.community_button,
                R.id.tours_button, R.id.info_account_button, R.id.my_home_button};
        int[] overlays = {R.id.my_bike_button_overlay, R.id.news_button_overlay, R.id.service_button_overlay,
                R.id.community_button_overlay, R.id.tours_button_overlay, R.id.info_account_button_overlay,
                R.id.my_home_button_overlay};
        Class<?>[] opened = {MyBikeFragment.class, FeedFragment.class, ServiceFragment.class, GroupListFragment.class,
                ToursFragment.class, InfoFragment.class, HomeFragment.class};
        // For every button the opened fragment class is checked, then all seven overlays: only the
        // one at the same index is VISIBLE, the others GONE; home comes last, so the test ends on
        // HomeFragment.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(opened[i], click(menu, buttons[i]).getClass());
            for (int j = 0; j < overlays.length; j++) {
                // The fragment name is the assertion message, so a failure shows which click left
                // a wrong overlay.
                assertEquals(opened[i].getSimpleName(), i == j ? View.VISIBLE : View.GONE,
                        menu.findViewById(overlays[j]).getVisibility());
            }
        }
    }

    @Test
    public void drawerShowsUserAndOpensMyBike() {
        // The user, bike and avatar are created on the server before the app logs in, so the
        // drawer has them to show from the start.
        IAuth auth = new RestAdapter.Builder().setEndpoint(Url.get()).build().create(IAuth.class);
        JsonElement registered = answer(cb -> auth.register("tablet@example.de", "geheim123", "TabletTina", cb));
        String token = registered.getAsJsonObject().get("auth_token").getAsString();
        // The callback type is written out because the result is not assigned, so answer has no
        // target type to infer it from.
        answer((Callback<Bike> cb) -> auth.createBike(token, "HH-T 1", "V-Strom 650", "", 2020, "JS1VP", cb));
        // The avatar file path is relative to the module directory the tests run in.
        answer((Callback<JsonElement> cb) -> auth.uploadAvatar(token, new TypedFile("image/png", new File("src/main/res/drawable/map_pin.png")), cb));

        logIn("tablet@example.de", "geheim123");
        View drawer = main.findViewById(R.id.left_drawer);
        assertEquals("TabletTina", ((TextView) drawer.findViewById(R.id.name)).getText().toString());
        assertEquals("V-Strom 650", ((TextView) drawer.findViewById(R.id.bike_name)).getText().toString());
        ImageView picture = drawer.findViewById(R.id.userPic);
        // The picture arrives asynchronously; the wait ends once the drawable no longer comes from
        // the placeholder resource.
        Screens.waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.platzhalter_user);

        // Tapping the user picture in the drawer opens MyBikeFragment and highlights the same
        // overlay as the side menu's my-bike button.
        Fragment myBike = click(drawer, R.id.userPic);
        assertEquals(MyBikeFragment.class, myBike.getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_bike_button_overlay).getVisibility());
        assertEquals("V-Strom 650", ((TextView) myBike.getView().findViewById(R.id.bike_name)).getText().toString());
        assertEquals(SettingsFragment.class, click(myBike.getView(), R.id.my_settings_button).getClass());
    }

    @Test
    public void dealerDetailOpensWithoutDialog() {
        // An enabled GPS provider with a known last location is set before login, so the app can
        // look up dealers near that position.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location hamburg = new Location(LocationManager.GPS_PROVIDER);
        hamburg.setLatitude(53.55);
        hamburg.setLongitude(10.0);
        hamburg.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, hamburg);
        logIn("max@example.de", "geheim123");

        Fragment service = click(main.findViewById(R.id.menu_options_view), R.id.service_button);
        DealerSearchFragment search = (DealerSearchFragment) click(service.getView(), R.id.handlerbutton);
        // The local dealer list loads in the background; the location button is pressed only once
        // it holds at least one dealer.
        Screens.waitFor(() -> main.user.getLocalDealerList() != null && !main.user.getLocalDealerList().isEmpty());
        search.getView().findViewById(R.id.location).performClick();
        ListView list = search.getView().findViewById(R.id.dealerlist);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The count label must read the adapter's count followed by Ergebnisse, for example 3
        // Ergebnisse for three rows.
        assertEquals(list.getAdapter().getCount() + " Ergebnisse", Screens.texts(search.getView().findViewById(R.id.search_count)).get(0));
        // A freshly built row view for position 0 is passed with row id 0, as a tap on the first
        // row would deliver.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screens.waitFor(() -> main.currentFragment.isAdded());

        assertTrue(main.currentFragment instanceof DealerDetailNoDialogFragment);
        assertEquals("Motorrad Hansen", ((TextView) main.currentFragment.getView().findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, main.currentFragment.getView().findViewById(R.id.quad).getVisibility());
        // Together with the class check above, confirms the detail was not added as a separate
        // fragment under the empty tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.service_button_overlay).getVisibility());
        View back = main.currentFragment.getView().findViewById(R.id.backbtn_dealer_detail);
        // The back button has to be on screen, and tapping it returns to DealerSearchFragment
        // rather than the service screen.
        assertTrue(back.isShown());
        back.performClick();
        Screens.waitFor(() -> main.currentFragment instanceof DealerSearchFragment);
    }

    @Test
    public void tourTabsAreASwitch() {
        logIn("max@example.de", "geheim123");
        IEndpoints api = new RestAdapter.Builder().setEndpoint(Url.get()).build().create(IEndpoints.class);
        String token = MainActivity.authToken;
        // Creates a route with two points, each list ending in a comma, then appends a third
        // point, so the own-tours list has an entry to open.
        RouteDetail started = answer(cb -> api.startRoute(token, "10.0,53.55,10.01,53.56,", "10,12,", "5,5,", "0,0,", "8,8,",
                "2025-05-01T10:00:00+0200,2025-05-01T10:10:00+0200,", "30,40,", cb));
        answer((Callback<RouteDetail> cb) -> api.appendToRoute(token, started.getRoute().getRouteId(), "10.02,53.57", "14", "5", "0", "8",
                "2025-05-01T10:20:00+0200", "35", 1, 2.5, 1200, 7.5, cb));

        Fragment tours = click(main.findViewById(R.id.menu_options_view), R.id.tours_button);
        ListView list = tours.getView().findViewById(R.id.ownList);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Opens the first entry of the own-tours list, then waits until the new current fragment
        // is attached with its view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Screens.waitFor(() -> main.currentFragment.isAdded() && main.currentFragment.getView() != null);

        TourContainerFragment detail = (TourContainerFragment) main.currentFragment;
        // On the tablet the tour detail shows this switch, while the tab layout is either absent
        // or not visible.
        View tourSwitch = detail.getView().findViewById(R.id.tour_container_switch);
        assertEquals(View.VISIBLE, tourSwitch.getVisibility());
        View tabs = detail.getView().findViewById(R.id.tab_layout_info);
        assertTrue(tabs == null || tabs.getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tours_button_overlay).getVisibility());

        // Tapping the right half of the switch replaces the child fragment in
        // info_fragment_contaienr with a TourMapFragment; the wait also needs its view, since the
        // diagram switch is looked up inside it.
        tourSwitch.findViewById(R.id.righttab).performClick();
        Screens.waitFor(() -> detail.getChildFragmentManager().findFragmentById(R.id.info_fragment_contaienr) instanceof TourMapFragment
                && detail.getChildFragmentManager().findFragmentById(R.id.info_fragment_contaienr).getView() != null);
        View map = detail.getChildFragmentManager().findFragmentById(R.id.info_fragment_contaienr).getView();
        assertTrue(map.findViewById(R.id.tour_diagram_switch).isShown());
    }
}
