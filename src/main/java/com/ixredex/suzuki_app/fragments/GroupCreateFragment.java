/*
 * The fragment is both the OK button's click listener and the Retrofit callback, so the result of
 * the create request comes back to this same object. The name is taken from the field when OK is
 * pressed and sent with an empty member list. On success the returned group is placed in
 * GroupDetailsFragment's static field before switching, because that fragment reads the group from
 * there.
 */
package com.ixredex.suzuki_app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.ServerErrorParser;
import com.ixredex.suzuki_app.http.GroupResponse;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.Collections;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Creates a group named from the text field with no members. On success it opens that group's
 * details; a failure is shown in a dialog.
 */
public class GroupCreateFragment extends BaseFragment implements View.OnClickListener, Callback<GroupResponse> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_group_create, container, false);
        view.findViewById(R.id.fragment_group_create_ok).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.name_of_group)).setTypeface(MainActivity.activity.boldFace);
        ((EditText) view.findViewById(R.id.fragment_group_create_name)).setTypeface(MainActivity.activity.regularFace);
        // Focuses the name field so typing can start right away.
        view.findViewById(R.id.fragment_group_create_name).requestFocus();
        // Only tablet layouts get the back button wired here.
        if(LayoutUtility.isTablet(MainActivity.activity)) {
            MainActivity.activity.initBackbutton(view, R.id.fragment_group_create_backbtn);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_group_create_ok:
                // The name is read from the field at click time, and no length check happens here.
                // Collections.EMPTY_LIST is the raw immutable empty list, so the group starts with
                // no members.
                Groups.create(MainActivity.authToken, ((TextView) getView().findViewById(R.id.fragment_group_create_name)).getText().toString(),Collections.EMPTY_LIST, this);
                break;
            default:
                break;
        }
    }

    @Override
    public void success(GroupResponse groupResponse, Response response) {
        // Must be set before changeFragment, since GroupDetailsFragment and the group chat read
        // the group from this static field.
        GroupDetailsFragment.group = groupResponse.getGroup();
        MainActivity.activity.changeFragment(new GroupDetailsFragment());
    }

    @Override
    public void failure(RetrofitError error) {
        // ServerErrorParser turns the Retrofit error into the dialog's message, shown under the
        // generic error title.
        ErrorDialogs.showAlertDialog(getContext(), R.string.ErrorHandling_Error, ServerErrorParser.convert(error));
    }
}
