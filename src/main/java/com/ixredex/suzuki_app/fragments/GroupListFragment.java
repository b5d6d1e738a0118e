/*
 * Lists the user's groups, then checks each group's chat for unread messages one request at a time
 * and marks the rows that have any. onResume fetches the list, and success handles both the list
 * answer and each chat answer, telling them apart by the index i and asking for the next group's
 * chat until every row is done. Rows also show a location marker for groups in MainActivity's
 * groupsToggled list. Buttons open the create and join screens or share the current position, a
 * footer shares the app text, and tapping a group opens its details.
 */
package com.ixredex.suzuki_app.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Group;
import com.ixredex.suzuki_app.http.GroupResponse;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.utility.GPSTracker;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupListFragment extends BaseFragment
        implements Callback<GroupResponse>, View.OnClickListener, AdapterView.OnItemClickListener {
    private GroupAdapter adapter;
    private View emptyView;
    private ListView listView;
    private LayoutInflater inflater;
    /**
     * -1 means the next answer is the group list; 0 and up is the row whose chat answer is
     * awaited.
     */
    private int i = -1;
    /**
     * Group ids that had unread messages, shown as a marker on their rows.
     */
    private List<Integer> unreads = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the adapter and the footer; it must be set before appendFooterView runs below.
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.fragment_group_list, container, false);

        MainActivity.activity.setToolbarTitle(getString(R.string.suzuki_community));
        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarBackEnabled(false);
        }

        adapter = new GroupAdapter();
        listView = v.findViewById(R.id.fragment_group_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // On tablets the height is fitted once here; on phones it is refitted after each answer in
        // success.
        if (LayoutUtility.isTablet(getActivity()))
            LayoutUtility.setListViewHeightBasedOnChildren(listView);

        appendFooterView(listView);

        emptyView = v.findViewById(R.id.fragment_group_list_empty);
        v.findViewById(R.id.fragment_group_list_join).setOnClickListener(this);
        v.findViewById(R.id.fragment_group_list_location).setOnClickListener(this);
        v.findViewById(R.id.fragment_group_list_create_button).setOnClickListener(this);

        // set font
        ((TextView) v.findViewById(R.id.fragment_group_list_join)).setTypeface(MainActivity.activity.headFace);
        ((TextView) v.findViewById(R.id.fragment_group_list_location)).setTypeface(MainActivity.activity.headFace);
        ((TextView) v.findViewById(R.id.list_my_groups)).setTypeface(MainActivity.activity.headFace);
        ((TextView) v.findViewById(R.id.fragment_group_list_create_textview)).setTypeface(MainActivity.activity.headFace);
        // A known user who is not logged in gets the login popup.
        if (MainActivity.activity.user != null && !MainActivity.activity.user.getLoggedIn()) {
            MainActivity.activity.user.showLoginRegisterPopup(getActivity(), getContext());
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Answers that come after the screen is left find no list to size.
        listView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the chain, so the next answer is read as the group list.
        i = -1;
        Groups.list(MainActivity.authToken, this);
    }

    @Override
    public void success(GroupResponse arg, Response arg1) {
        // With 3 groups, the list answer moves i from -1 to 0 and asks about group 0; each chat
        // answer marks its row if needed and asks about the next, until the answer for row 2 makes
        // i 3 and the chain stops.
        if (i < 0) {
            adapter.clear();
            List<Group> groups = arg.getGroups();
            emptyView.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.addAll(groups);

            // open the group given in the arguments right away
            Bundle args = getArguments();
            if (args != null) {
                // A matching "id" in the arguments opens that group at once, passing a copy of all
                // arguments, such as a "type" flag, on to the details screen.
                final int id = args.getInt("id", -1);
                for (Group g : groups) {
                    if (g.getGroupId() == id) {
                        GroupDetailsFragment.group = g;
                        MainActivity.activity.changeFragment(new GroupDetailsFragment(), new Bundle(args));
                    }
                }
            }

        } else {
            if (arg.getUnreadMessages() > 0) {
                // i still names the row this chat answer belongs to, since it is advanced only
                // afterwards.
                unreads.add(adapter.getItem(i).getGroupId());
                adapter.notifyDataSetChanged();
            }
        }
        i++;
        // Each request is sent only after the previous answer, so answers arrive in row order.
        if (i < adapter.getCount())
            Groups.checkChat(MainActivity.authToken, adapter.getItem(i).getGroupId(), this);

        if (!LayoutUtility.isTablet(getActivity())) {
            if (listView != null)
                LayoutUtility.setListViewHeightBasedOnChildren(listView);
        }
    }

    /**
     * Errors are ignored; as i is not advanced, no further chat checks follow in that pass.
     */
    @Override
    public void failure(RetrofitError e) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_group_list_create_button:
                MainActivity.activity.changeFragment(new GroupCreateFragment());
                break;
            case R.id.fragment_group_list_join:
                MainActivity.activity.changeFragment(GroupJoinFragment.newInstance());
                break;
            case R.id.fragment_group_list_location:
                GPSTracker gps = new GPSTracker(MainActivity.activity);
                if (gps.canGetLocation()) {
                    String address = gps.getLatitude() + "," + gps.getLongitude();
                    // Builds a maps link centred on the position at zoom 17, e.g.
                    // q=1.5,2.5&ll=1.5,2.5&z=17.
                    String uri = "http://maps.google.com/maps?q=" + address + "&ll=" + address + "&z=17";
                    MainActivity.activity.share(uri);
                    gps.stopUsingGPS();
                } else {
                    // Without a location the dialog offers the system location settings.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.gps_disabled_message)
                            .setCancelable(false)
                            .setPositiveButton("Ok", (dialog, id) -> startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                            .setNegativeButton("Nein", null);
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a real group opens details; the static group is set first because that screen reads
        // it in onResume.
        Group g = adapter.getItem(position);
        if (g != null) {
            GroupDetailsFragment.group = g;
            MainActivity.activity.changeFragment(new GroupDetailsFragment());
        }
    }

    private void appendFooterView(ListView lv) {
        // The footer has its own click listener and shares the app's share text.
        View v = inflater.inflate(R.layout.fragment_group_list_share, lv, false);
        ((TextView) v.findViewById(R.id.list_empfehlen)).setTypeface(MainActivity.activity.headFace);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.activity.share(getString(R.string.sharetext));
            }
        });
        lv.addFooterView(v);
    }

    private class GroupAdapter extends ArrayAdapter<Group> {

        public GroupAdapter() {
            super(GroupListFragment.this.getActivity(), R.layout.fragment_group_list_item);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Recycled rows are reused; only a missing one is inflated.
            if (v == null)
                v = inflater.inflate(R.layout.fragment_group_list_item, parent, false);

            Group group = getItem(position);
            if (group != null) {
                ((TextView) v.findViewById(R.id.fragment_group_list_item_name)).setText(group.getName());
                ((TextView) v.findViewById(R.id.fragment_group_list_item_members)).setText(getResources().getQuantityString(R.plurals.number_of_members, group.getMemberCount(), group.getMemberCount()));

                // The location marker follows MainActivity's groupsToggled list, which the details
                // screen updates.
                v.findViewById(R.id.fragment_group_list_item_location).setVisibility(MainActivity.activity.groupsToggled.contains(group.getGroupId()) ? View.VISIBLE : View.GONE);
                // The unread marker follows ids collected by the chat checks in success.
                v.findViewById(R.id.fragment_group_list_item_unread).setVisibility(unreads.contains(group.getGroupId()) ? View.VISIBLE : View.GONE);
            }

            return v;
        }
    }
}
