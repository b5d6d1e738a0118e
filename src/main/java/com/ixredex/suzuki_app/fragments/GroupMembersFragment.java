/*
 * Lists the members of the group held in GroupDetailsFragment.group, wrapped as CheckableUser
 * rows, and lets that group's admin remove members. Each onResume sends Groups.memberlist with
 * this fragment as callback, and success rebuilds users and the adapter when a Group arrives. A
 * JsonElement reply, from a removal, triggers a fresh load. The edit toolbar item moves
 * isDeleteActive between off, on and a confirm dialog, and getView reads that flag and the users'
 * check flags to show or hide each row's checkbox.
 */
package com.ixredex.suzuki_app.fragments;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Group;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.fragments.groupmembers.CheckableUser;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.http.SharedPrefs;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupMembersFragment extends BaseFragment implements Callback {

    /**
     * Protected so GroupTransferFragment can attach its own row click listener after
     * super.onCreateView has set it up.
     */
    protected ListView listView;
    protected ArrayAdapter<CheckableUser> adapter;
    /**
     * Read from the "adminId" argument and left at 0 when there are no arguments; it marks the
     * admin's row and decides whether the edit menu appears.
     */
    protected int adminId;
    private LayoutInflater inflater;

    /**
     * Holds the same CheckableUser objects as the adapter, so ticks made in rows are visible to
     * removeSelectedMembers and hasCheckedUser.
     */
    List<CheckableUser> users = new ArrayList<>();
    boolean isDeleteActive;

    int currentThemeColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for MemberAdapter.getView, which inflates rows with it.
        this.inflater = inflater;

        View v = inflater.inflate(R.layout.fragment_group_members, container, false);

        // Only the tablet layout has its own header with the group name and a back button.
        if (LayoutUtility.isTablet(MainActivity.activity)) {
            TextView headname = (TextView) v.findViewById(R.id.fragment_group_members_name_head);
            headname.setText(GroupDetailsFragment.group.getName());
            MainActivity.activity.initBackbutton(v, R.id.fragment_group_members_backbtn);
        }

        if ((getArguments() != null)) {
            adminId = getArguments().getInt("adminId");
        }

        // Starts empty and is filled only in success once the member list arrives.
        adapter = new MemberAdapter();

        listView = (ListView) v.findViewById(R.id.fragment_group_members);
        listView.setAdapter(adapter);

        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The load is asynchronous, so the notify below only redraws the current rows; new data
        // comes later through success.
        getMemberList();
        initToolbar();
        adapter.notifyDataSetChanged();
    }

    private void getMemberList() {
        Groups.memberlist(MainActivity.authToken, GroupDetailsFragment.group.getGroupId(), this);
    }


    private void removeSelectedMembers() {
        // Collects the IDs of ticked users; for example, ticked users 5 and 9 give [5, 9].
        List<Integer> ids = new ArrayList<>();
        for (CheckableUser u : users) {
            if (u.isChecked()) {
                ids.add(u.getUser().getUserID());
            }
        }

        Groups.removeMember(MainActivity.authToken, GroupDetailsFragment.group.getGroupId(), ids, this);
    }

    @Override
    public void success(Object o, Response response) {
        // A Group comes from memberlist; a JsonElement comes from removeMember, or from
        // changeAdmin in GroupTransferFragment.
        if (o instanceof Group) {
            Group g = (Group) o;
            adapter.clear();
            // Each member is wrapped anew, so the list and the adapter share the new objects.
            users = new ArrayList<>();
            for (User u : g.getMembers())
                users.add(new CheckableUser(u));
            adapter.addAll(users);
        } else if (o instanceof JsonElement) {
            getMemberList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The first tap enters delete mode; a second tap either asks to remove the ticked users
        // or, with none ticked, just leaves delete mode.
        if (item.getItemId() == R.id.action_edit) {
            if (isDeleteActive) {
                if (hasCheckedUser()) {
                    // The dialog does not block, so the notify after this branch runs while delete
                    // mode is still on and the checkboxes stay visible until a button is pressed.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getActivity().getString(R.string.group_members_delete))
                            .setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    item.setIcon(R.drawable.icon_bearbeiten);
                                    isDeleteActive = false;
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    item.setIcon(R.drawable.icon_bearbeiten);
                                    isDeleteActive = false;
                                    // The list refreshes only when the removal reply reaches
                                    // success.
                                    removeSelectedMembers();
                                }
                            })
                            .show();
                } else {
                    item.setIcon(R.drawable.icon_bearbeiten);
                    isDeleteActive = false;
                }
            } else {
                item.setIcon(R.drawable.icon_loeschen);
                isDeleteActive = true;
            }
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private boolean hasCheckedUser() {
        for (CheckableUser cu : users) {
            if (cu.isChecked())
                return true;
        }
        return false;
    }

    private void initToolbar() {
        MainActivity.activity.setToolbarTitle(getString(R.string.suzuki_community));
        MainActivity.activity.setToolbarBackEnabled(true);
        // The menu is enabled only when the signed-in user is the group admin.
        if (MainActivity.activity.user.getUserID() == adminId) {
            setHasOptionsMenu(true);
        }
    }


    /**
     * Binds a CheckableUser to a row with name, admin label, optional checkbox and avatar.
     */
    private class MemberAdapter extends ArrayAdapter<CheckableUser> {
        public MemberAdapter() {
            super(getActivity(), R.layout.fragment_group_members_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_group_members_item, parent, false);
            }

            final CheckableUser u = getItem(position);

            TextView name = (TextView) convertView.findViewById(R.id.fragment_group_details_item_name);
            name.setText(u.getUser().getName());

            TextView status = (TextView) convertView.findViewById(R.id.fragment_group_details_status);

            AppCompatCheckBox checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.fragment_group_member_select_checkbox);
            // The listener is replaced on every bind, before the checks below, so ticks update the
            // user currently shown in this row and not the row's previous one.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    u.setChecked(isChecked);
                }
            });

            // The new listener is already attached, so this writes u's own flag back into u.
            checkBox.setChecked(u.isChecked());

            // Read on every bind; a stored value of 0 falls back to the primary color.
            currentThemeColor = SharedPrefs.getInstance().getTheme(getActivity());

            if (currentThemeColor == 0)
                currentThemeColor = getResources().getColor(R.color.colorPrimary);

            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(currentThemeColor));

            // Outside delete mode the box is unticked, and because the listener is attached this
            // also clears u's flag, so leaving delete mode drops every shown tick.
            if (isDeleteActive) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                //if this checkBox is recycled (ei. isChecked is set to true by another) this prevents that another checkBox
                // is automatically checked
                checkBox.setChecked(false);
                checkBox.setVisibility(View.GONE);
            }

            // The admin's row shows the status label and never a checkbox, so the admin cannot be
            // ticked from here.
            if (u.getUser().getUserID() == adminId) {
                status.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            } else {
                status.setVisibility(View.GONE);
            }


            ImageView avatar = (ImageView) convertView.findViewById(R.id.fragment_group_details_item_avatar);
            u.getUser().loadAvatar(avatar);

            return convertView;
        }
    }
}
