/*
 * Lets a signed-in user change their password. initView styles three password fields and a save
 * button, and the button asks for confirmation. Only a confirmed save reads the field texts and
 * passes them to savePassword. savePassword validates the input locally, then sends the old and
 * new password with the user's token through Auth.changePassword. Success shows a notice and steps
 * back to the previous screen; a server error is read from its JSON body and shown in an error
 * dialog.
 */
package com.ixredex.suzuki_app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Info Password Fragment
 * this fragment handles users password-change.
 */
public class InfoPasswordFragment extends BaseFragment {
    View view;
    EditText editPasswordOld;
    EditText editPasswordNew;
    EditText editPasswordNew2;
    RelativeLayout saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info_password, container, false);
        initView();
        return view;
    }

    public void initView(){
        MainActivity.activity.setToolbarTitle(getString(R.string.password_change_header));
        // Phones use the toolbar back arrow, since this screen is opened from the info screen.
        // Tablets get the in-layout back button backbtn_info_password instead.
        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarBackEnabled(true);
        } else {
            MainActivity.activity.initBackbutton(view, R.id.backbtn_info_password);
        }

        ((TextView)view.findViewById(R.id.text_password_old)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.text_password_new)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.text_password_new2)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.text_pw_save)).setTypeface(MainActivity.activity.headFace);

        editPasswordOld =  (EditText) view.findViewById(R.id.edit_password_old);
        editPasswordNew =  (EditText) view.findViewById(R.id.edit_password_new);
        editPasswordNew2 =  (EditText) view.findViewById(R.id.edit_password_new2);
        editPasswordOld.setTypeface(MainActivity.activity.regularFace);
        editPasswordNew.setTypeface(MainActivity.activity.regularFace);
        editPasswordNew2.setTypeface(MainActivity.activity.regularFace);

        // Tints the save button's background drawable with the current theme color. The lookup on
        // the next line refers to the same view.
        ColorUtility.tint(view.findViewById(R.id.button_password_save).getBackground(), MainActivity.activity.getCurrentTheme());
        saveButton = (RelativeLayout) view.findViewById(R.id.button_password_save);
        saveButton.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.ask_save_new_password));
            // The three fields are read when save is confirmed and passed on as plain strings,
            // with no trimming.
            builder.setPositiveButton(R.string.save, (dialog, id) -> {
                //save information on yes
                dialog.dismiss();
                savePassword(
                        editPasswordOld.getText().toString(),
                        editPasswordNew.getText().toString(),
                        editPasswordNew2.getText().toString()
                );
            });
            builder.setNegativeButton(R.string.cancel, (DialogInterface dialog, int id) -> {
                dialog.dismiss();
            });
            builder.show();
        });
    }

    /**
     * Checks run in order. An empty old password is rejected first. Then both new entries must be
     * equal and non-empty. For example "abc"/"abc" is sent to the server, while "abc"/"abd" and
     * ""/"" both end in the mismatch dialog. Spaces count, so " abc" and "abc" do not match.
     */
    private void savePassword(final String oldPassword, final String newPassword1, final String newPassword2){
        if (oldPassword.isEmpty()) {
            ErrorDialogs.showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.insert_old_password);
        //checks if password input is same
        } else if (newPassword1.equals(newPassword2) && !newPassword1.isEmpty()) {
            //save new password
            Log.d("CHANGE PASSWORD", "New password entered.");
            // The token comes from MainActivity.activity.user, so a user must be loaded when save
            // is confirmed.
            Auth.changePassword(MainActivity.activity.user.getToken(), oldPassword, newPassword1, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    Log.d("CHANGE PASSWORD", "Successfully changed the users password. Response: " + response);

                    //inform user about new password
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.password_renewed_successfully));
                    builder.setNeutralButton(R.string.ok, (DialogInterface dialog, int id) -> dialog.dismiss());
                    builder.show();

                    //go back to previous site (do not logout)
                    MainActivity.activity.onBackPressed();

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d("CHANGE PASSWORD", "Fail while trying to save a new password - Errorcode: " + retrofitError);

                    //show alert
                    JsonObject errorBody = (JsonObject) retrofitError.getBody();
                    // When the failure has no body, it is only logged and no dialog appears.
                    if (errorBody == null) {
                        return;
                    }
                    // Expects a body like {"message":{"code":400,"description":"..."}}. A missing
                    // key or a wrong type throws a RuntimeException, which is printed here, and
                    // the user sees no dialog.
                    try {
                        Integer statusCode = errorBody.getAsJsonObject("message").get("code").getAsInt();
                        String msg = errorBody.getAsJsonObject("message").get("description").getAsString();
                        // Code and description are wrapped in an ApiException and handed to the
                        // shared error dialog, with the static activity as context.
                        ErrorDialogs.showErrorDialog(MainActivity.activity, new RequestHelper.ApiException(statusCode, msg));
                    } catch (RuntimeException e1) {
                        e1.printStackTrace();
                    }
                }
            });


        } else {
            //show alert that password are different
            ErrorDialogs.showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_PW_MISMATCH);
        }
    }

}
