/*
 * Reuses the member list to hand the group admin role to another member. A row tap opens a yes or
 * no dialog, and yes sends Groups.changeAdmin with this fragment as callback. On the JsonElement
 * reply the group's admin and the "adminId" argument are updated and a plain GroupMembersFragment
 * is shown with those arguments.
 */
package com.ixredex.suzuki_app.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.http.Groups;

import retrofit.client.Response;

public class GroupTransferFragment extends GroupMembersFragment implements AdapterView.OnItemClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        listView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(String.format(getString(R.string.transfer_admin_to), adapter.getItem(position).getUser().getName()));
        dialog.setNegativeButton(R.string.no, (negativeDialog, which) -> negativeDialog.dismiss());
        dialog.setPositiveButton(R.string.yes, (positiveDialog, which) -> {
            // adminId is set before the request, so success later stores the new admin's ID, and
            // rows now mark that user as admin.
            Groups.changeAdmin(MainActivity.authToken, GroupDetailsFragment.group.getGroupId(), adminId = adapter.getItem(position).getUser().getUserID(), GroupTransferFragment.this);
            positiveDialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void success(Object o, Response response) {
        // The parent reloads the member list on a JsonElement before this fragment swaps itself
        // out.
        super.success(o, response);
        if (o instanceof JsonElement) {
            GroupDetailsFragment.group.setAdminUserId(adminId);
            // Updating the bundle lets the next GroupMembersFragment read the new admin from its
            // arguments.
            getArguments().putInt("adminId", adminId);
            MainActivity.activity.changeFragment(new GroupMembersFragment(), getArguments());
        }
    }
}
