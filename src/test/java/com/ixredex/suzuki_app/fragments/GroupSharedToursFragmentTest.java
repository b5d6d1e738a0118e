/*
 * Robolectric tests of the tours shared with a group. sharedTour creates a finished route through
 * the server, names it and shares it with the group. The tests then open the group's tours from
 * the details header and check the /routes/list request, filtering by search text and opening a
 * tour. The second test has loading fail and searches afterwards.
 */
package com.ixredex.suzuki_app.fragments;

import static com.ixredex.suzuki_app.fragments.Community.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.features.tours.TourContainerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GroupSharedToursFragmentTest {

    /** A finished tour of the user, named and shared with the group. */
    private static void sharedTour(User u, JsonObject group, String name) {
        // finalize=1 with two waypoints, 2.1 distance and 600 duration makes a finished route; its
        // id is read from the answer's "route" object.
        int route = post(u, "/routes/start", "waypoints=9.99,53.55,10.01,53.56&finalize=1&distance=2.1&duration=600")
                .getAsJsonObject("route").get("route_id").getAsInt();
        // The name is what the list shows and what the search matches; the description is left
        // empty.
        post(u, "/routes/edit", "route_id=" + route + "&name=" + name + "&description=");
        post(u, "/routes/share_group", "route_id=" + route + "&group_id=" + id(group));
    }

    @Test
    public void listsGroupsToursSearchesByNameAndOpensOne() {
        User max = register("Max"), eva = register("Eva");
        JsonObject tour = group(max, "Heide", eva);
        sharedTour(max, tour, "Elbufer");
        sharedTour(max, tour, "Heidekreis");

        MainActivity main = community(eva);
        click(row(shown(main, GroupListFragment.class), R.id.fragment_group_list, "Heide"));
        row(shown(main, GroupDetailsFragment.class), 0, "Heide").findViewById(R.id.fragment_group_details_tours).performClick();
        GroupSharedToursFragment tours = shown(main, GroupSharedToursFragment.class);
        row(tours, R.id.ownList, "Elbufer");
        // The tours list is requested for this one group.
        assertEquals(String.valueOf(id(tour)), Screens.server.received("/routes/list").get("group_id"));

        ((SearchView) tours.getView().findViewById(R.id.searchview)).setQuery("kreis", false);
        // "kreis" occurs in "Heidekreis" but not in "Elbufer", so one tour is left.
        Screens.waitFor(() -> tours.ownList.getAdapter().getCount() == 1);
        View found = row(tours, R.id.ownList, "Heidekreis");
        assertFalse(all(tours).contains("Elbufer"));
        click(found);
        shown(main, TourContainerFragment.class);
    }

    @Test
    public void searchAfterTheToursFailedToLoadDoesNotCrash() {
        User max = register("Max");
        group(max, "Heide");
        MainActivity main = community(max);
        click(row(shown(main, GroupListFragment.class), R.id.fragment_group_list, "Heide"));
        View button = row(shown(main, GroupDetailsFragment.class), 0, "Heide").findViewById(R.id.fragment_group_details_tours);
        // The click, the new screen and all its requests run with the server down, so no tours
        // load.
        LoggedIn.serverDown(() -> {
            button.performClick();
            shown(main, GroupSharedToursFragment.class);
            Screens.settle();
        });
        GroupSharedToursFragment tours = (GroupSharedToursFragment) main.currentFragment;
        ((SearchView) tours.getView().findViewById(R.id.searchview)).setQuery("Elb", false);
        // Searching with nothing loaded leaves the list empty.
        assertEquals(0, tours.ownList.getCount());
    }
}
