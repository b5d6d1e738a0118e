/*
 * Robolectric tests of the group member list in its transfer mode and in its plain form.
 * openAsAdmin has Max create Dolomiten with Eva and Tom, then opens the transfer screen from his
 * details header and waits for Tom's row. Each test makes one change, removing ticked members or
 * handing over the admin role. plainMembers then waits for the plain list to take over. The
 * server's record of the last request is checked for the ids that were sent. max, eva, tom and
 * tour are instance fields set by openAsAdmin, so that must run first.
 */
package com.ixredex.suzuki_app.fragments;

import static com.ixredex.suzuki_app.fragments.Community.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GroupMembersFragmentTest {

    private User max, eva, tom;
    private JsonObject tour;

    /** Max, the admin, opens the member list his details screen offers (transfer). */
    private GroupTransferFragment openAsAdmin() {
        max = register("Max");
        eva = register("Eva");
        tom = register("Tom");
        tour = group(max, "Dolomiten", eva, tom);
        MainActivity main = community(max);
        click(row(shown(main, GroupListFragment.class), R.id.fragment_group_list, "Dolomiten"));
        row(shown(main, GroupDetailsFragment.class), 0, "Dolomiten").findViewById(R.id.fragment_group_details_transfer).performClick();
        GroupTransferFragment transfer = shown(main, GroupTransferFragment.class);
        row(transfer, R.id.fragment_group_members, tom.getName());
        return transfer;
    }

    /**
     * Visibility of the status view in the user's row: VISIBLE for the admin and GONE for the
     * others, as the hand-over test shows.
     */
    private static int status(GroupMembersFragment f, User u) {
        return row(f, R.id.fragment_group_members, u.getName()).findViewById(R.id.fragment_group_details_status).getVisibility();
    }

    /**
     * The exact class is compared, so an instance of a subclass does not count, and the fragment
     * must also be resumed before it is returned.
     */
    private static GroupMembersFragment plainMembers(MainActivity main) {
        Screens.waitFor(() -> main.currentFragment.getClass() == GroupMembersFragment.class && main.currentFragment.isResumed());
        return (GroupMembersFragment) main.currentFragment;
    }

    @Test
    public void adminRemovesTickedMembersAfterConfirm() {
        GroupTransferFragment members = openAsAdmin();
        MainActivity main = (MainActivity) members.getActivity();
        // The first tap on action_edit switches rows to selection; the second one submits the
        // ticks and opens the confirm dialog.
        main.findViewById(R.id.action_edit).performClick();
        row(members, R.id.fragment_group_members, tom.getName()).findViewById(R.id.fragment_group_member_select_checkbox).performClick();
        main.findViewById(R.id.action_edit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the transfer screen takes any change for its own and reopens the plain member list
        GroupMembersFragment reloaded = plainMembers(main);
        // Max and Eva remain once Tom is removed, so the count falls from three to two.
        Screens.waitFor(() -> reloaded.adapter.getCount() == 2);
        row(reloaded, R.id.fragment_group_members, eva.getName());
        assertFalse(all(reloaded).contains(tom.getName()));
        // The removed ids go out as the remove_user_ids[] parameter; one tick sends Tom's id
        // alone.
        assertEquals(String.valueOf(tom.getUserID()), Screens.server.received("/groups/remove_member").get("remove_user_ids[]"));
    }

    @Test
    public void tickStaysWithItsMemberWhenTheAdminsRowIsReused() {
        GroupTransferFragment members = openAsAdmin();
        MainActivity main = (MainActivity) members.getActivity();
        main.findViewById(R.id.action_edit).performClick();
        View admin = row(members, R.id.fragment_group_members, max.getName());
        row(members, R.id.fragment_group_members, eva.getName()).findViewById(R.id.fragment_group_member_select_checkbox).performClick();
        // as the list does when Eva's row has scrolled away and the admin's row is taken for her
        members.adapter.getView(1, admin, members.listView);
        main.findViewById(R.id.action_edit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        plainMembers(main);
        // Only Eva's id is sent, so Max's reused row did not pick up her tick.
        assertEquals(String.valueOf(eva.getUserID()), Screens.server.received("/groups/remove_member").get("remove_user_ids[]"));
    }

    @Test
    public void adminHandsAdminRoleToMember() {
        GroupTransferFragment transfer = openAsAdmin();
        MainActivity main = (MainActivity) transfer.getActivity();
        // In transfer mode, tapping a member asks transfer_admin_to with that member's name before
        // anything is sent.
        click(row(transfer, R.id.fragment_group_members, eva.getName()));
        assertEquals(main.getString(R.string.transfer_admin_to, eva.getName()), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        GroupMembersFragment members = plainMembers(main);
        assertEquals(String.valueOf(eva.getUserID()), Screens.server.received("/groups/change_admin").get("new_admin_id"));
        assertEquals(View.VISIBLE, status(members, eva));
        assertEquals(View.GONE, status(members, max));
        // Max is no longer the admin, so the plain list offers him no options menu.
        assertFalse(members.hasOptionsMenu());
    }
}
