/*
 * Tests the service tab of the main screen. It checks the model and dealer counts, the banner
 * pager with its arrows, indicator and link, the three web links, and the rental list that leads
 * into the dealer search. Shared static helpers log a fixed account in through the real login
 * screen against the local test server and then switch to the service tab; other tests in the
 * package reuse them. One test points the API host at an unreachable port so banner loading fails,
 * and restores the old value in a finally block so later tests reach the server again.
 */
package com.ixredex.suzuki_app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.MainActivity;

import com.rd.PageIndicatorView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ServiceFragmentTest {

    /** Logs Max in through the login screen and returns the main screen it opens. */
    static MainActivity loggedIn() {
        // The server runs before the login screen is built, and the static token is cleared so
        // nothing from an earlier test is left in place before logging in.
        Screens.startServer();
        MainActivity.authToken = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_email)).setText("max@example.de");
        ((EditText) login.findViewById(R.id.edit_password)).setText("geheim123");
        login.findViewById(R.id.mail_button).performClick();
        // The main screen is started asynchronously after the login request, so the test waits for
        // the started intent before turning it into an activity.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) Screens.next(login);
        // The home part must be both current and added, since a current fragment that is not yet
        // added has no view to search.
        Screens.waitFor(() -> main.currentFragment instanceof HomeFragment && main.currentFragment.isAdded());
        return main;
    }

    static MainActivity serviceTab() {
        return serviceTab(loggedIn());
    }

    /**
     * Takes an already logged in main screen and returns once the dealer count is visible, so
     * callers can read the counts directly.
     */
    static MainActivity serviceTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_service);
        Screens.waitFor(() -> main.findViewById(R.id.dealer_count) != null
                && main.findViewById(R.id.dealer_count).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void serviceShowsCountsAndBanners() {
        MainActivity main = serviceTab();
        // The counts live in a child fragment of the current tab, so they are found through its
        // child fragment manager and not the activity's.
        ServiceFragment service = (ServiceFragment) main.currentFragment.getChildFragmentManager().findFragmentById(R.id.service_fragment_container);
        View view = service.getView();
        assertEquals("4 Modelljahre, 4 Modelle", ((TextView) view.findViewById(R.id.model_count)).getText().toString());
        assertEquals("Über 4 Händler in Deutschland", ((TextView) view.findViewById(R.id.dealer_count)).getText().toString());

        ViewPager pager = view.findViewById(R.id.banner_viewpager);
        Screens.waitFor(() -> pager.getAdapter() != null);
        // Two banners give pages 0 and 1.
        assertEquals(2, pager.getAdapter().getCount());
        view.findViewById(R.id.banner_viewpager_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((PageIndicatorView) view.findViewById(R.id.banner_viewpager_indicator)).getSelection());
        view.findViewById(R.id.banner_viewpager_next).performClick();
        // Next on the last page keeps it at 1 instead of wrapping to 0.
        assertEquals(1, pager.getCurrentItem());
        view.findViewById(R.id.banner_viewpager_previous).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Page views are created after the adapter is set, so the first child is awaited before it
        // is clicked.
        Screens.waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        // Tapping a banner opens its link as a view intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.de/aktionen/fruehlings-check", opened.getDataString());
    }

    @Test
    public void bannerHiddenWhenBannersFail() {
        MainActivity main = loggedIn();
        String host = System.getProperty("api.host");
        // Nothing normally listens on port 1 of the local host, so the banner request fails.
        System.setProperty("api.host", "http://127.0.0.1:1");
        // The tab is opened only after the host is changed, so its banner request goes to the
        // unreachable address.
        try {
            ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_service);
            Screens.waitFor(() -> main.findViewById(R.id.banner_holder) != null
                    && main.findViewById(R.id.banner_holder).getVisibility() == View.GONE);
        } finally {
            // Restores the previous host even when the wait above fails.
            System.setProperty("api.host", host);
        }
    }

    @Test
    public void linksOpenWebsiteShopAndClub() {
        MainActivity main = serviceTab();
        View links = main.currentFragment.getChildFragmentManager().findFragmentById(R.id.website_fragment_container).getView();
        // Buttons and expected links are matched by index, so both arrays must keep the same order
        // and a length of 3.
        int[] buttons = {R.id.websitebutton, R.id.zubbutton, R.id.clubbutton};
        String[] urls = {"https://www.motorapp.example/", "https://www.motorapp.example/shop", "https://www.motorapp.example/club"};
        for (int i = 0; i < 3; i++) {
            links.findViewById(buttons[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so each loop pass sees
            // only the intent of its own tap.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(urls[i], opened.getDataString());
        }
    }

    @Test
    public void rentListsModelsByYearAndOpensDealerSearchWithToggle() {
        MainActivity main = serviceTab();
        main.findViewById(R.id.probebutton).performClick();
        Screens.waitFor(() -> main.currentFragment instanceof RentFragment
                && ((ListView) main.findViewById(R.id.rentListView)).getAdapter() != null);
        ListView list = main.findViewById(R.id.rentListView);
        List<String> rows = new ArrayList<>();
        // Builds each row view with no recycled view and collects its texts, so the list is
        // compared as one flat sequence.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        // Model years are listed newest first, each followed by its model, dealer count and bike
        // count.
        assertEquals(Arrays.asList("Modelljahr 2022", "RM-Z450", "1 Händler", "1 Motorräder",
                "Modelljahr 2021", "GSX-S1000", "3 Händler", "5 Motorräder",
                "Modelljahr 2020", "V-Strom 650", "4 Händler", "7 Motorräder",
                "Modelljahr 2019", "Burgman 400", "2 Händler", "2 Motorräder"), rows);

        // Builds a fresh row view and taps it, which must lead into the dealer search.
        list.getAdapter().getView(5, null, list).performClick();
        Screens.waitFor(() -> main.currentFragment instanceof DealerSearchFragment
                && ((ListView) main.findViewById(R.id.dealerlist)).getAdapter() != null);
        // Reached this way, the dealer search shows the rent and test ride toggle and hides the
        // map.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rent_button_group).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mapview).getVisibility());
        assertEquals(Arrays.asList("Motorrad Hansen", "Bikes am Isartor", "Motorradwelt Rhein"), DealerSearchFragmentTest.shown(main));

        // A device location is set before the toggle is used.
        DealerSearchFragmentTest.locatedAt(main, 53.55, 10.0);
        main.findViewById(R.id.rentbutton).performClick();
        // The rent and test ride buttons each show a different subset of the same three dealers.
        assertEquals(Arrays.asList("Motorrad Hansen", "Bikes am Isartor"), DealerSearchFragmentTest.shown(main));
        main.findViewById(R.id.probebutton).performClick();
        assertEquals(Arrays.asList("Motorrad Hansen", "Motorradwelt Rhein"), DealerSearchFragmentTest.shown(main));
    }
}
