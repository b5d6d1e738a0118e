/*
 * Lets the user join a group by access code: the OK button sends the typed code to the server, and
 * on success the returned group becomes GroupDetailsFragment's static group before that screen is
 * opened, so its onResume loads the joined group's details.
 */
package com.ixredex.suzuki_app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Group;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.ServerErrorParser;
import com.ixredex.suzuki_app.http.GroupResponse;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupJoinFragment extends BaseFragment {

    private EditText accessCode;

    private Button okButton;

    /**
     * Starts with an empty arguments bundle, so getArguments returns a bundle rather than null.
     */
    public static GroupJoinFragment newInstance() {
        Bundle args = new Bundle();

        GroupJoinFragment fragment = new GroupJoinFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_join, container, false);
        accessCode = v.findViewById(R.id.fragment_group_join_code);
        okButton = v.findViewById(R.id.fragment_group_join_ok);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (LayoutUtility.isTablet(MainActivity.activity))
            MainActivity.activity.initBackbutton(view, R.id.fragment_group_join_backbtn);

        // The code is read only at click time, not when the view is built.
        okButton.setOnClickListener((v) -> joinGroup());
    }

    private void joinGroup() {
        // The code is sent exactly as typed, with no trimming or local check.
        Groups.joinGroup(MainActivity.authToken, accessCode.getText().toString(), new Callback<GroupResponse>() {

            @Override
            public void success(GroupResponse groupResponse, Response response) {
                onGroupJoined(groupResponse.getGroup());
            }

            @Override
            public void failure(RetrofitError error) {

                // The server error is mapped to a string resource id for the message. Once the
                // screen is left there is no context, and no dialog is shown.
                ErrorDialogs.showAlertDialog(getContext(), R.string.ErrorHandling_Error, ServerErrorParser.convert(error));
            }
        });
    }

    private void onGroupJoined(Group group) {
        // Must be set before the change, since the new fragment reads it in onResume.
        GroupDetailsFragment.group = group;
        MainActivity.activity.changeFragment(new GroupDetailsFragment());
    }
}
