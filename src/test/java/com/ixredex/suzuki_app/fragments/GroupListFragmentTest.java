/*
 * Robolectric tests of the group list and of the screens reached from it: the unread badge and
 * location icon on rows, creating a group, joining by code, opening a chat from a push, sharing a
 * map link, and the login prompt for guests. Each test builds its users and groups on
 * Screens.server through the Community helpers, then works the UI of a MainActivity. Some tests
 * hold Screens.server's monitor so its answers arrive only after the user has navigated away. They
 * then call Screens.settle() and check that nothing crashed and no late dialog came up.
 */
package com.ixredex.suzuki_app.fragments;

import static com.ixredex.suzuki_app.fragments.Community.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GroupListFragmentTest {

    @Test
    public void listsGroupsWithMemberCountAndUnreadBadgeAndRefreshesOnResume() {
        User max = register("Max"), eva = register("Eva");
        JsonObject tour = group(max, "Sonntagstour", eva);
        // Eva's message gives Max an unread chat in this group.
        post(eva, "/group_chat/" + id(tour) + "/send", "text=Hallo");

        GroupListFragment list = shown(community(max), GroupListFragment.class);
        View row = row(list, R.id.fragment_group_list, "Sonntagstour");
        // The row shows the member count in German; two members here, Max and Eva.
        assertTrue(Screens.texts(row).contains("2 Mitglieder"));
        // The badge can only appear after the chat check has been answered, so the test waits for
        // it.
        Screens.waitFor(() -> row(list, R.id.fragment_group_list, "Sonntagstour").findViewById(R.id.fragment_group_list_item_unread).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getView().findViewById(R.id.fragment_group_list_empty).getVisibility());
        // The parent of list_empfehlen has to lie inside the window on this screen size.
        Screens.assertInWindow((View) list.getView().findViewById(R.id.list_empfehlen).getParent());

        group(eva, "Feierabendrunde", max);
        // Pausing and resuming reloads the list, and the group Eva just created must then show up.
        Community.last.pause().resume();
        row(list, R.id.fragment_group_list, "Feierabendrunde");
    }

    @Test
    public void rowReusedForAGroupSharingItsLocationShowsTheIcon() {
        User max = register("Max"), eva = register("Eva");
        // Nord is Eva's group with Max as a member; Sued is Max's group with no one else.
        int nord = id(group(eva, "Nord", max)), sued = id(group(max, "Sued"));
        // Marks Sued as shared right now, so its row is the one that should carry the location
        // icon.
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("groupsToggledWithTimestamp", "{\"" + sued + "\":\"" + System.currentTimeMillis() + "\"}").commit();
        GroupListFragment list = shown(community(max), GroupListFragment.class);
        assertEquals(View.GONE, row(list, R.id.fragment_group_list, "Nord").findViewById(R.id.fragment_group_list_item_location).getVisibility());
        // All pending work finishes first, so the Nord row is drawn before the list changes.
        Screens.settle();

        // Nord's row is left without an icon; once Max has left Nord, Sued takes that row
        post(max, "/groups/leave", "group_id=" + nord);
        Community.last.pause().resume();
        // Until Nord is gone, the row Sued gets may not be the one Nord had.
        Screens.waitFor(() -> !all(list).contains("Nord"));
        assertEquals(View.VISIBLE, row(list, R.id.fragment_group_list, "Sued").findViewById(R.id.fragment_group_list_item_location).getVisibility());
    }

    @Test
    public void leavingTheListWhileItsChatChecksAnswerDoesNotCrash() {
        User max = register("Max");
        group(max, "Nord");
        int last = id(group(max, "Sued"));
        // No push bundle, so the activity opens on its default screen rather than a chat.
        MainActivity main = start(max, null).get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.button_community);
        // The stand-in server answers under its own lock: held here, its answers come after the list is left.
        synchronized (Screens.server) {
            // Idling with the server held lets the list start and send its chat checks, but not
            // get answers.
            shadowOf(Looper.getMainLooper()).idle();
            navigation.setSelectedItemId(R.id.button_info_account);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The held answers come in now, after the list has been left.
        Screens.settle();
        assertTrue(main.currentFragment instanceof InfoContainerFragment);
        // The check for the last group was still sent, so the list got as far as its chat checks
        // before being left.
        assertNotNull(Screens.server.received("/group_chat/" + last + "/check"));
    }

    @Test
    public void showsEmptyViewAndAsksGuestsToLogIn() {
        GroupListFragment list = shown(community(register("Neu")), GroupListFragment.class);
        // A new user is in no group, so the empty view shows once loading ends.
        Screens.waitFor(() -> list.getView().findViewById(R.id.fragment_group_list_empty).getVisibility() == View.VISIBLE);

        // With no auth token, the next activity runs as a guest.
        MainActivity.authToken = null;
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) guest.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_community);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(guest.getString(R.string.login_register_needed), shadowOf(popup).getMessage().toString());
        // The guest only gets the login_register_needed popup; the group list is not opened.
        assertFalse(guest.currentFragment instanceof GroupListFragment);
    }

    @Test
    public void chatPushOpensThatGroupsChat() {
        User max = register("Max"), eva = register("Eva");
        // A second group, Andere, exists so the push has to pick the right group by its id.
        group(max, "Andere", eva);
        JsonObject tour = group(max, "Alpen", eva);
        post(max, "/group_chat/" + id(tour) + "/send", "text=Wer kommt mit?");

        Bundle push = new Bundle();
        push.putString("type", "chat_message");
        push.putInt("id", id(tour));
        // The push carries type "chat_message" and the Alpen group's id, and opening it must show
        // that group's chat with Max's message.
        MainActivity main = start(eva, push).get();
        GroupChatFragment chat = shown(main, GroupChatFragment.class);
        row(chat, R.id.listview, "Wer kommt mit?");
    }

    @Test
    public void createsGroupAndOpensItAndShowsErrorForEmptyName() {
        MainActivity main = community(register("Max"));
        main.findViewById(R.id.fragment_group_list_create_button).performClick();
        GroupCreateFragment create = shown(main, GroupCreateFragment.class);
        // OK with an empty name shows an error dialog and stays on the create screen.
        create.getView().findViewById(R.id.fragment_group_create_ok).performClick();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.ErrorHandling_Error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertSame(create, main.currentFragment);

        ((EditText) create.getView().findViewById(R.id.fragment_group_create_name)).setText("Harzrunde");
        create.getView().findViewById(R.id.fragment_group_create_ok).performClick();

        GroupDetailsFragment details = shown(main, GroupDetailsFragment.class);
        row(details, 0, "Harzrunde");
        // The created group opens in its details, and the name reached /groups/create as typed.
        assertEquals("Harzrunde", Screens.server.received("/groups/create").get("name"));
    }

    @Test
    public void joinsGroupByCodeAndShowsServersErrorForWrongCode() {
        User max = register("Max");
        JsonObject tour = group(max, "Eifel");
        MainActivity main = community(register("Eva"));
        main.findViewById(R.id.fragment_group_list_join).performClick();
        GroupJoinFragment join = shown(main, GroupJoinFragment.class);
        EditText code = join.getView().findViewById(R.id.fragment_group_join_code);

        // "FALSCH" matches no group, so the server's error is shown as
        // entered_group_code_not_found.
        code.setText("FALSCH");
        join.getView().findViewById(R.id.fragment_group_join_ok).performClick();
        Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(main.getString(R.string.entered_group_code_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The real access code from Max's group joins Eva and opens the group's details.
        code.setText(tour.get("access_code").getAsString());
        join.getView().findViewById(R.id.fragment_group_join_ok).performClick();
        GroupDetailsFragment details = shown(main, GroupDetailsFragment.class);
        row(details, 0, "Eifel");
    }

    @Test
    public void leavingJoinBeforeItsRequestFailsDoesNotCrash() {
        MainActivity main = community(register("Eva"));
        main.findViewById(R.id.fragment_group_list_join).performClick();
        GroupJoinFragment join = shown(main, GroupJoinFragment.class);
        ((EditText) join.getView().findViewById(R.id.fragment_group_join_code)).setText("FALSCH");
        // Holding the server means the join request with the wrong code only fails after the user
        // has moved to the account tab.
        synchronized (Screens.server) {
            join.getView().findViewById(R.id.fragment_group_join_ok).performClick();
            ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_info_account);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Screens.settle();
        assertTrue(main.currentFragment instanceof InfoContainerFragment);
        // The failed answer for the join screen that was left shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sharesLocationAsMapLinkFromGroupListAndMyBike() {
        // With the device at 53.55/9.99, both buttons share a maps link built from these
        // coordinates at zoom 17.
        location(53.55, 9.99);
        MainActivity main = start(register("Max"), null).get();
        shown(main, HomeFragment.class);
        // The home screen adds the bike button only after it loads.
        Screens.waitFor(() -> main.findViewById(R.id.my_bike_button) != null);
        main.findViewById(R.id.my_bike_button).performClick();
        MyBikeFragment bike = shown(main, MyBikeFragment.class);
        bike.getView().findViewById(R.id.my_location_button).performClick();
        assertEquals("http://maps.google.com/maps?q=53.55,9.99&ll=53.55,9.99&z=17", shared(main));

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.button_community);
        shown(main, GroupListFragment.class);
        main.findViewById(R.id.fragment_group_list_location).performClick();
        // The group list's location button shares the same link as the one from My Bike.
        assertEquals("http://maps.google.com/maps?q=53.55,9.99&ll=53.55,9.99&z=17", shared(main));
    }
}
