/*
 * Shows one group's details and the members who share a location, in a single list whose first row
 * is a header holding the group's action buttons. onResume takes the ids from the static group set
 * by the screen that opened this one and asks the server for details. success then rebuilds the
 * list and header. Header clicks go to onClick, which opens other screens, leaves or deletes the
 * group, or toggles location sharing; failure rolls back a toggle that did not go through. The
 * toggle is mirrored in MainActivity's groupsToggled list, which the group list also reads for its
 * markers.
 */
package com.ixredex.suzuki_app.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.Adapters.LocationMemberAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.ShowGroupLocationActivity;
import com.ixredex.suzuki_app.constants.Group;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.ServerErrorParser;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.http.SharedPrefs;
import com.ixredex.suzuki_app.utility.GPSTracker;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupDetailsFragment extends BaseFragment implements View.OnClickListener, Callback {

    /**
     * Set by other screens before this one is shown, and replaced by the server's answer in
     * success; onResume reads its ids and onClick reads its name and access code.
     */
    public static Group group;
    private ListView locationList;
    private View layout;
    /**
     * Id used by every request here; it keeps its value from the last onResume when group is null,
     * so a new instance would send 0.
     */
    private int groupId;
    /**
     * Passed under "adminId" to the members and transfer screens.
     */
    private int adminId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The whole screen is this list; the group header is its first row, built by the adapter
        // set in success.
        locationList = new ListView(MainActivity.activity);
        locationList.setBackgroundResource(R.drawable.bg);
        locationList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            locationList.setNestedScrollingEnabled(true);
        }

        if (LayoutUtility.isTablet(MainActivity.activity)) {
            // Side padding of 50dp converted to pixels for this display, e.g. 100px at a density
            // of 2.
            int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
            locationList.setPadding(padding, 0, padding, 0);
        }

        return locationList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no static group the ids keep the values from the last resume.
        if (group != null) {
            groupId = group.getGroupId();
            adminId = group.getAdminUserId();
        }
        // The answer comes back to success as a Group, which rebuilds the list and header.
        Groups.details(MainActivity.authToken, groupId, this);
        initToolbar();
    }

    @Override
    public void onClick(View v) {
        // Only the members and transfer screens receive this bundle.
        Bundle bb = new Bundle();
        bb.putInt("adminId", adminId);
        switch (v.getId()) {
            case R.id.fragment_group_details_chat:
                MainActivity.activity.changeFragment(new GroupChatFragment());
                break;
            case R.id.fragment_group_details_delete:
                // The request runs only on yes; its JSON answer makes success return to the group
                // list.
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.ask_delete_group))
                        .setPositiveButton(R.string.yes, (dialog, which) -> Groups.delete(MainActivity.authToken, groupId, GroupDetailsFragment.this))
                        .setNegativeButton(R.string.no, null).show();
                break;
            case R.id.fragment_group_details_invite:
                MainActivity.activity.share(getString(R.string.group_invite, group.getName(), group.getAccessCode()));
                break;
            case R.id.fragment_group_details_leave:
                // The request runs only on yes; its JSON answer makes success return to the group
                // list.
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.ask_leave_group))
                        .setPositiveButton(R.string.yes, (dialog, which) -> Groups.leave(MainActivity.authToken, groupId, GroupDetailsFragment.this))
                        .setNegativeButton(R.string.no, null).show();
                break;
            case R.id.fragment_group_details_location:
                // When this returns false, nothing is sent. onRequestPermissionsResult handles the
                // checkbox again, in the state the user left it, once the check passes.
                if (!Utility.permissions(this, 11010, null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                    break;

                // The box has already flipped when the click arrives, so this is the state the
                // user asked for.
                boolean toggled = ((Checkable) v).isChecked();
                // Sent on every pass, even when the local list already agrees with the box.
                Groups.toggleLocation(MainActivity.authToken, groupId, toggled, this);
                // The local list changes only when it disagrees with the box, so no id is added
                // twice and an existing timestamp is not reset.
                if (toggled != MainActivity.activity.groupsToggled.contains(groupId)) {
                    if (toggled) {
                        MainActivity.activity.groupsToggled.add(groupId);
                        // Records when sharing was switched on, keyed by the group id as text,
                        // e.g. "42" mapped to the current milliseconds as text.
                        MainActivity.activity.groupsToggledWithTimestamp.put(Integer.toString(groupId), Long.toString(System.currentTimeMillis()));

                        GPSTracker gps = new GPSTracker(MainActivity.activity);
                        // With a fix available the current position is sent once right away; its
                        // answer is ignored and the tracker is stopped after reading.
                        if (gps.canGetLocation()) {
                            String address = gps.getLatitude() + "," + gps.getLongitude();
                            Auth.location(MainActivity.authToken, gps.getLatitude(), gps.getLongitude(), address, new Callback() {
                                @Override
                                public void success(Object o, Response response) {
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                }
                            });
                            gps.stopUsingGPS();
                        }
                    } else {
                        // Integer.valueOf makes this remove the id as an object rather than the
                        // entry at that index.
                        MainActivity.activity.groupsToggled.remove(Integer.valueOf(groupId));
                    }
                }
                MainActivity.activity.proofLocationToggling();
                break;
            case R.id.fragment_group_details_members:
                MainActivity.activity.changeFragment(new GroupMembersFragment(),bb);
                break;
            case R.id.fragment_group_details_tours:
                Bundle bundle1 = new Bundle();
                // The tours screen reads the id under the key "groupid".
                bundle1.putInt("groupid", groupId);
                MainActivity.activity.changeFragment(new GroupSharedToursFragment(), bundle1);
                break;
            case R.id.fragment_group_details_transfer:
                MainActivity.activity.changeFragment(new GroupTransferFragment(),bb);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the header row's checkbox as it was left, so layout must already hold an
        // inflated header.
        if (Utility.permissions(this, -1, getString(R.string.Error_Permission_Map_Location_needed), permissions)) {
            onClick(layout.findViewById(R.id.fragment_group_details_location));
        }
    }

    @Override
    public void success(Object arg, Response arg1) {
        // Answers that arrive after the view is gone are dropped.
        if (arg instanceof Group && getView() != null) {
            // Later clicks and the next onResume use these fresh details.
            GroupDetailsFragment.group = (Group) arg;

            final ArrayList<User> users = new ArrayList<>();
            // Only members with a known location get a row, and this same list is later handed to
            // the map screen.
            for (User u : group.getMembers()) {
                if (u.getLocation() != null)
                    users.add(u);
            }
            locationList.setAdapter(new LocationMemberAdapter(users, MainActivity.activity) {
                @Override
                public int getCount() {
                    // One extra row for the header, so 3 located members give 4 rows.
                    return super.getCount() + 1;
                }

                @Override
                public Object getItem(int position) {
                    // Position 0 is the header and yields null; position 2 shows the member at
                    // index 1.
                    return position == 0 ? null : super.getItem(position - 1);
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View v;
                    if (getItem(position) == null) {
                        // The header is inflated anew on every call and never recycled; layout
                        // always points at the newest one, which onClick, failure, enable and
                        // onRequestPermissionsResult rely on.
                        layout = MainActivity.activity.getLayoutInflater().inflate(R.layout.fragment_group_details, parent, false);
                        v = layout;
                        if (LayoutUtility.isTablet(MainActivity.activity)) {
                            MainActivity.activity.initBackbutton(layout, R.id.fragment_group_details_backbtn);
                            TextView head = layout.findViewById(R.id.fragment_group_details_name_head);
                            head.setText(group.getName());
                        }
                        ((TextView) layout.findViewById(R.id.fragment_group_details_name)).setText(group.getName());
                        ((TextView) layout.findViewById(R.id.group_details_codeinfo)).setTypeface(MainActivity.activity.regularFace);
                        ((TextView) layout.findViewById(R.id.group_details_code)).setTypeface(MainActivity.activity.boldFace);
                        ((TextView) layout.findViewById(R.id.group_details_code)).setText(group.getAccessCode());

                        // Anyone but the admin gets members and leave; the admin gets invite,
                        // transfer and delete instead.
                        if (MainActivity.activity.user.getUserID() != group.getAdminUserId()) {
                            enable(R.id.fragment_group_details_members);
                            enable(R.id.fragment_group_details_leave);
                        } else {
                            enable(R.id.fragment_group_details_invite);
                            enable(R.id.fragment_group_details_transfer);
                            enable(R.id.fragment_group_details_delete);
                        }
                        enable(R.id.fragment_group_details_tours);
                        enable(R.id.fragment_group_details_location);


                        // A stored theme of 0 falls back to colorPrimary; any other value is used
                        // as the tint color itself.
                        int selectedTheme = SharedPrefs.getInstance().getTheme(getActivity());
                        final int color = (selectedTheme == 0) ? getResources().getColor(R.color.colorPrimary) : selectedTheme;

                        CheckBox checkBox = layout.findViewById(R.id.fragment_group_details_location);
                        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color));

                        ((TextView) layout.findViewById(R.id.fragment_group_details_name)).setTypeface(MainActivity.activity.headFace);
                        ((TextView) layout.findViewById(R.id.chat_txt)).setTypeface(MainActivity.activity.headFace);
                        ((TextView) layout.findViewById(R.id.shared_txt)).setTypeface(MainActivity.activity.headFace);
                        ((TextView) layout.findViewById(R.id.gps_txt)).setTypeface(MainActivity.activity.headFace);

                        // The box is only ever set to checked here; otherwise it stays as the
                        // freshly inflated layout defines it.
                        for (int i = 0; i < MainActivity.activity.groupsToggled.size(); i++) {
                            if (MainActivity.activity.groupsToggled.get(i) == group.getGroupId()) {
                                ((CheckBox) layout.findViewById(R.id.fragment_group_details_location)).setChecked(true);
                            }
                        }

                        // Chat gets its listener before the flag check below, so performClick
                        // reaches onClick.
                        enable(R.id.fragment_group_details_chat);

                        // open the chat right away when the arguments ask for it
                        Bundle args = getArguments();
                        if (args != null && args.get("type") != null && args.get("type").equals("chat_message")) {
                            args.remove("type"); // consume the flag so the chat is opened only once
                            layout.findViewById(R.id.fragment_group_details_chat).performClick();
                        }
                    } else {
                        // Only a RelativeLayout is handed on for reuse; any other recycled view is
                        // dropped so the adapter builds a fresh row.
                        if (!(convertView instanceof RelativeLayout))
                            convertView = null;
                        v = super.getView(position, convertView, parent);
                    }
                    return v;
                }
            });
            locationList.setOnItemClickListener((l, v, position, id) -> {
                // The header's item is null, so tapping it does nothing.
                User user = (User) l.getItemAtPosition(position);
                if (user == null)
                    return;

                Intent showIntent = new Intent(MainActivity.activity, ShowGroupLocationActivity.class);
                // The map screen gets every located member plus the one tapped.
                showIntent.putExtra("users", users);
                showIntent.putExtra("chosenOne", user);
                startActivity(showIntent);
            });
        } else if (arg instanceof JsonElement && !arg1.getUrl().contains("toggle_location")) {
            MainActivity.activity.changeFragment(new GroupListFragment());
        }
    }

    /**
     * Failures are shown in a dialog. A failed toggle puts the local list and the box back as they
     * were before the click.
     */
    @Override
    public void failure(RetrofitError error) {
        ErrorDialogs.showAlertDialog(getContext(), R.string.ErrorHandling_Error, ServerErrorParser.convert(error));
        if (error.getUrl().contains("toggle_location")) {
            // remove returns false when the id was absent, so it is added back; either way
            // membership flips back to its state before the click.
            if (!MainActivity.activity.groupsToggled.remove(Integer.valueOf(groupId)))
                MainActivity.activity.groupsToggled.add(groupId);
            // Without a view only the list is restored, not the box.
            if (getView() != null)
                ((Checkable) layout.findViewById(R.id.fragment_group_details_location)).setChecked(MainActivity.activity.groupsToggled.contains(groupId));
            MainActivity.activity.proofLocationToggling();
        }
    }

    private void enable(int resId) {
        // Makes the view visible and routes its clicks to onClick; layout must already hold the
        // current header.
        View v = layout.findViewById(resId);
        v.setOnClickListener(this);
        v.setVisibility(View.VISIBLE);
    }

    private void initToolbar() {
        MainActivity.activity.setToolbarTitle(getString(R.string.suzuki_community));
        MainActivity.activity.setToolbarBackEnabled(true);
    }
}
