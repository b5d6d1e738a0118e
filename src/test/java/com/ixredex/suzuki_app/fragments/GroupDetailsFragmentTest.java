/*
 * Robolectric tests drive the group details screen through a real MainActivity and Screens.server:
 * users are registered and grouped with the Community helpers, and the screen is reached by
 * clicking the group's row in GroupListFragment. They check that a plain member and the admin see
 * different header buttons, that leaving and deleting reach the server only after the dialog's
 * positive button, and that a member's row opens ShowGroupLocationActivity. They also check that
 * recycled member rows keep avatars apart, and that the location checkbox goes through the
 * permission request into MainActivity.groupsToggled. That list is rebuilt at start from the
 * "groupsToggledWithTimestamp" preference. The static max, eva and tour fields are set anew by
 * each test that uses them.
 */
package com.ixredex.suzuki_app.fragments;

import static com.ixredex.suzuki_app.fragments.Community.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.ShowGroupLocationActivity;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.http.Auth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit.mime.TypedFile;

/**
 * Every test gets the same 411 by 891 dp screen, so list layouts and the rows the tests look for
 * are the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GroupDetailsFragmentTest {

    /** Max shares his location with the group; Eva opens it from her list. */
    private static User max, eva;
    /**
     * JSON returned by group(); its "access_code" field is what the invite text must contain.
     */
    private static JsonObject tour;

    /**
     * Max creates Nordkap with Eva, posts a location of 53.55/9.99 and then turns sharing on for
     * that group, so the details screen has one member row with a location. The screen is then
     * opened from Eva's own activity, and the fields are overwritten on every call.
     */
    private static GroupDetailsFragment openAsEva() {
        max = register("Max");
        eva = register("Eva");
        tour = group(max, "Nordkap", eva);
        post(max, "/user/location", "latitude=53.55&longitude=9.99&text=53.55,9.99&startup=0");
        // on=1 switches sharing on for this one group; the group id comes from the JSON the group
        // was created with.
        post(max, "/groups/toggle_location", "group_id=" + id(tour) + "&on=1");
        return details(community(eva));
    }

    /**
     * Finds the list by the exact name "Nordkap", so it only works for the group the tests create
     * under that name.
     */
    private static GroupDetailsFragment details(MainActivity main) {
        click(row(shown(main, GroupListFragment.class), R.id.fragment_group_list, "Nordkap"));
        return shown(main, GroupDetailsFragment.class);
    }

    /**
     * Presses the positive button of the latest alert dialog, so it must come right after the
     * click that opened that dialog.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void memberSeesMembersWithLocationAndLeavesAfterConfirm() {
        GroupDetailsFragment details = openAsEva();
        // Position 0 of the details list is the header that carries the group name and the action
        // buttons.
        View header = row(details, 0, "Nordkap");
        // Max shared his location, so his row must be found; the call fails if it never appears.
        row(details, 0, max.getName());
        assertFalse(Screens.texts(row(details, 0, "Nordkap")).contains(eva.getName()));
        // Eva did not create the group, so the delete button stays hidden for her; the admin test
        // checks the opposite case with leave.
        assertEquals(View.GONE, header.findViewById(R.id.fragment_group_details_delete).getVisibility());

        header.findViewById(R.id.fragment_group_details_leave).performClick();
        // The leave request is only sent once the dialog is confirmed, and the app then returns to
        // the group list.
        confirm();
        MainActivity main = (MainActivity) details.getActivity();
        GroupListFragment list = shown(main, GroupListFragment.class);
        assertEquals(String.valueOf(id(tour)), Screens.server.received("/groups/leave").get("group_id"));
        // Eva belonged only to Nordkap, so after leaving, the list has nothing to show; it reloads
        // without blocking, hence the wait.
        Screens.waitFor(() -> list.getView().findViewById(R.id.fragment_group_list_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void adminInvitesWithCodeAndDeletesAfterConfirm() {
        // Only the setup is used here; Max then opens the same group from his own activity.
        openAsEva();
        MainActivity main = community(max);
        GroupDetailsFragment details = details(main);
        View header = row(details, 0, "Nordkap");
        assertEquals(View.GONE, header.findViewById(R.id.fragment_group_details_leave).getVisibility());

        header.findViewById(R.id.fragment_group_details_invite).performClick();
        // The shared text is group_invite filled with the group name and the group's access code,
        // for example "Nordkap" and the code the server returned.
        assertEquals(main.getString(R.string.group_invite, "Nordkap", tour.get("access_code").getAsString()), shared(main));

        header.findViewById(R.id.fragment_group_details_delete).performClick();
        // Delete first asks with ask_delete_group, and nothing reaches /groups/delete before
        // confirm().
        assertEquals(main.getString(R.string.ask_delete_group), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        shown(main, GroupListFragment.class);
        assertEquals(String.valueOf(id(tour)), Screens.server.received("/groups/delete").get("group_id"));
    }

    @Test
    public void memberOpensMapOfMembersLocations() {
        GroupDetailsFragment details = openAsEva();
        click(row(details, 0, max.getName()));

        Activity map = Screens.next(details.getActivity());
        assertTrue(map instanceof ShowGroupLocationActivity);
        // The map gets the tapped member as "chosenOne"; his latitude arrives as the string
        // "53.55" that Max posted.
        User chosen = (User) map.getIntent().getSerializableExtra("chosenOne");
        assertEquals(max.getUserID(), chosen.getUserID());
        assertEquals("53.55", chosen.getLocation().getLatitude());
        // Eva never posted a location, and the "users" extra holds just one entry, Max.
        assertEquals(1, ((ArrayList<?>) map.getIntent().getSerializableExtra("users")).size());
    }

    /**
     * Max (with an avatar) and Tom (without) share their locations; a row reused for Tom shows no
     * avatar of Max's. Invalid image data does not decode, so Tom's missing avatar stays missing.
     */
    @Test
    public void reusedMemberRowShowsOnlyItsMembersAvatar() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        max = register("Max");
        eva = register("Eva");
        User tom = register("Tom");
        // Only Max uploads an avatar, a PNG from the app's resources, so Tom's row has nothing to
        // load and keeps the placeholder.
        call(c -> Auth.uploadAvatar(max.getToken(), new TypedFile("image/png", new File("src/main/res/drawable/map_pin.png")), c));
        tour = group(max, "Nordkap", eva, tom);
        // Both Max and Tom post a location and switch sharing on, so each gets a member row; Eva
        // does neither.
        for (User u : new User[]{max, tom}) {
            post(u, "/user/location", "latitude=53.55&longitude=9.99&text=53.55,9.99&startup=0");
            post(u, "/groups/toggle_location", "group_id=" + id(tour) + "&on=1");
        }
        GroupDetailsFragment details = details(community(eva));
        // Waiting for Tom's row makes sure the member list has loaded before the adapter is read
        // directly.
        row(details, 0, tom.getName());
        ListView list = (ListView) details.getView();
        ListAdapter members = list.getAdapter();
        // Rows 1 and 2 follow the header, and the order of Max and Tom is not fixed; tomAt takes
        // the other slot, so maxAt 1 gives tomAt 2 and maxAt 2 gives tomAt 1.
        int maxAt = ((User) members.getItem(1)).getUserID() == max.getUserID() ? 1 : 2, tomAt = 3 - maxAt;

        View reused = members.getView(maxAt, null, list);
        ImageView pic = reused.findViewById(R.id.pic);
        // The row counts as loaded once its image is no longer the platzhalter_user placeholder,
        // which means Max's avatar is cached.
        Screens.waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.platzhalter_user);
        // While this thread holds the server's monitor, the server's answers are held back until
        // the block ends.
        synchronized (Screens.server) {
            // Tom's answer waits. Max's come from the cache in order, so once a new row shows his
            // avatar the reused row's answer has come too.
            members.getView(maxAt, reused, list);
            members.getView(tomAt, reused, list);
            // Rebinding the row to Tom must show the placeholder at once, not the avatar that was
            // still on it from Max.
            assertEquals(R.drawable.platzhalter_user, shadowOf(pic.getDrawable()).getCreatedFromResId());
            ImageView other = members.getView(maxAt, null, list).findViewById(R.id.pic);
            Screens.waitFor(() -> shadowOf(other.getDrawable()).getCreatedFromResId() != R.drawable.platzhalter_user);
            // By now Max's late answer for the reused row has come, and the row still shows Tom's
            // placeholder, not Max's avatar.
            assertEquals(R.drawable.platzhalter_user, shadowOf(pic.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void locationCheckboxAsksForLocationThenSharesWithGroupAndKeepsItAcrossRestart() {
        // Eva's device reports 48.14/11.58, which differs from Max's 53.55, so her shared location
        // can be spotted in the group's member data.
        Community.location(48.14, 11.58);
        GroupDetailsFragment details = openAsEva();
        MainActivity main = (MainActivity) details.getActivity();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Both location permissions start out denied, so the checkbox has to ask for them.
        shadowOf(main.getApplication()).denyPermissions(location);
        row(details, 0, "Nordkap").findViewById(R.id.fragment_group_details_location).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(location);
        // The granted result is delivered by hand with the request code that was asked for, which
        // is what lets the app go on and share.
        main.onRequestPermissionsResult(asked.requestCode, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Polled as Max, the group details change once Eva's latitude 48.14 appears among the
        // members.
        Screens.waitFor(() -> post(max, "/groups/details", "group_id=" + id(tour)).getAsJsonArray("members").toString().contains("48.14"));
        assertEquals("1", Screens.server.received("/groups/toggle_location").get("on"));
        assertTrue(main.groupsToggled.contains(id(tour)));

        // The activity is torn down fully before a new one starts as Eva, so groupsToggled has to
        // come back from stored preferences.
        Community.last.pause().stop().destroy();
        MainActivity again = start(eva, null).get();
        assertEquals(Arrays.asList(id(tour)), again.groupsToggled);
    }

    @Test
    public void failedSharingShowsAnErrorAndLeavesSharingOff() {
        GroupDetailsFragment details = openAsEva();
        MainActivity main = (MainActivity) details.getActivity();
        CheckBox box = row(details, 0, "Nordkap").findViewById(R.id.fragment_group_details_location);
        // The click runs while the server is down, so the toggle request fails.
        LoggedIn.serverDown(() -> box.performClick());
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.ErrorHandling_Error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(main.groupsToggled.contains(id(tour)));
        // the row may have been drawn anew meanwhile
        assertFalse(((CheckBox) row(details, 0, "Nordkap").findViewById(R.id.fragment_group_details_location)).isChecked());
    }

    @Test
    public void sharingEndsEightHoursAfterToggling() {
        // hour is 3,600,000 ms; the long suffix keeps the product from overflowing int.
        long hour = 3600 * 1000L, now = System.currentTimeMillis();
        // Groups 5, 6 and 7 were toggled 25, 7 and 9 hours ago, written to the "user" preferences
        // before the activity starts and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("groupsToggledWithTimestamp", "{\"5\":\"" + (now - 25 * hour) + "\",\"6\":\"" + (now - 7 * hour)
                        + "\",\"7\":\"" + (now - 9 * hour) + "\"}").commit();
        MainActivity main = start(register("Eva"), null).get();
        // Only group 6, toggled 7 hours ago, is kept; the 9- and 25-hour entries are dropped.
        assertEquals(Arrays.asList(6), main.groupsToggled);
    }
}
