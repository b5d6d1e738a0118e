/*
 * Builds the info and account screen. onCreateView inflates the layout, and initView applies
 * fonts, fills the rows that depend on the user, wires the navigation rows and finishes with the
 * offline-user rows. All shared state comes from the static MainActivity.activity, whose user,
 * typefaces and theme color must be set before this fragment is created. logout clears the stored
 * auth token and restarts at the login screen. deleteAccount asks the server to delete the account
 * first and then reuses logout when it succeeds. On tablets the same screen also shows impressum
 * and privacy links and a version line.
 */
package com.ixredex.suzuki_app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.RegisterActivity;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InfoFragment extends BaseFragment {
    /**
     * Root view set in onCreateView. Every findViewById in this class searches it, so initView and
     * its helpers can only run after it is assigned.
     */
    View view;

    RelativeLayout changePasswordButton;
    RelativeLayout deleteAccountButton;
    RelativeLayout loginButton;
    RelativeLayout logoutButton;
    RelativeLayout pushsButton;
    RelativeLayout privacyButton;
    RelativeLayout impressumButton;

    /**
     * Register row for offline users. It is looked up in initView before handleOfflineUser
     * attaches its listener.
     */
    RelativeLayout offlineuser_register;

    /**
     * Only assigned and used inside logout, where it points at the private "user" preferences
     * file.
     */
    SharedPreferences prefs;

    //rows
    TextView textMail;
    ImageView infoImage;
    ImageView accountImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_info, container, false);
        initView();
        return view;
    }

    public void initView(){
        MainActivity.activity.setToolbarTitle(getString(R.string.infoAndAccount));

        // On phones this screen is a top-level destination, so the toolbar back arrow is turned
        // off. Tablets leave the toolbar as it is.
        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarBackEnabled(false);
        }

        ((TextView)view.findViewById(R.id.account_txt)).setTypeface(MainActivity.activity.headFace);

        // Replaces the account heading with the suzuki_id string filled with the numeric user ID
        // (for example 42 becomes "42"), but only on phones and only when a user is loaded.
        // getContext() is checked because it is null while the fragment is detached.
        if (getContext() != null && !LayoutUtility.isTablet(getContext()) && MainActivity.activity.user != null) {
            ((TextView) view.findViewById(R.id.account_txt)).setText(getString(R.string.suzuki_id, Integer.toString(MainActivity.activity.user.getUserID())));
        }

        ((TextView)view.findViewById(R.id.mail)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.text_mail)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.text_mail)).setTextColor(MainActivity.activity.getCurrentTheme());

        ((TextView)view.findViewById(R.id.passwordChange_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.pushs_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.logout_txt)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.deleteAccount_txt)).setTypeface(MainActivity.activity.regularFace);

        ((TextView)view.findViewById(R.id.offlineuser_login_text)).setTypeface(MainActivity.activity.regularFace);
        ((TextView)view.findViewById(R.id.offlineuser_register_text)).setTypeface(MainActivity.activity.regularFace);

        //init user depending views
        initViewForUserType();

        //navigation buttons:
        changePasswordButton = (RelativeLayout) view.findViewById(R.id.passwordChangeButton);
        pushsButton = (RelativeLayout) view.findViewById(R.id.pushsButton);
        logoutButton = (RelativeLayout) view.findViewById(R.id.logoutButton);
        deleteAccountButton = (RelativeLayout) view.findViewById(R.id.deleteAccountButton);

        // The offline rows must be looked up here because handleOfflineUser, called at the end of
        // initView, sets listeners on these fields.
        offlineuser_register = (RelativeLayout) view.findViewById(R.id.offlineuser_register);
        loginButton = (RelativeLayout) view.findViewById(R.id.offlineuser_login);

        //Tablet Layout:
        if (getContext() != null && LayoutUtility.isTablet(getContext())) {
            ((TextView)view.findViewById(R.id.info_txt)).setTypeface(MainActivity.activity.headFace);
            ((TextView)view.findViewById(R.id.impressum_txt)).setTypeface(MainActivity.activity.regularFace);
            ((TextView)view.findViewById(R.id.privacy_txt)).setTypeface(MainActivity.activity.regularFace);
            // Fills the version_info format string with two fixed arguments.
            TextView infotextView = (TextView) view.findViewById(R.id.info_versininfo_text);
            infotextView.setTypeface(MainActivity.activity.headFace);
            infotextView.setText(getString(R.string.version_info, "1.8.1", "Juni 2019"));

            // These two rows are only assigned inside this tablet branch, so the fields stay null
            // on phones.
            impressumButton = (RelativeLayout) view.findViewById(R.id.impressumButton);
            privacyButton = (RelativeLayout) view.findViewById(R.id.privacyButton);

            // Each link reads its URL from string resources and opens it with an ACTION_VIEW
            // intent, so the system picks the app that shows it.
            impressumButton.setOnClickListener(v -> {
                String url = getResources().getString(R.string.url_impressum);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            });

            privacyButton.setOnClickListener(v -> {
                String url = getResources().getString(R.string.url_privacy);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            });
        }

        //set click listeners
        changePasswordButton.setOnClickListener((View v) -> MainActivity.activity.changeFragment(new InfoPasswordFragment()));
        // Password and push rows replace the content through MainActivity.changeFragment with a
        // fresh fragment instance. Logout and delete are handled inside this fragment.
        pushsButton.setOnClickListener((View v) -> MainActivity.activity.changeFragment(new PushScreenfragment()));
        logoutButton.setOnClickListener((View v) -> logout());
        deleteAccountButton.setOnClickListener((View v) -> deleteAccount());

        // Runs last because it needs the offline rows found above and may hide the whole online
        // container.
        handleOfflineUser();
    }


    /**
     * Puts the user's email into text_mail when a user is loaded. With no user the mail row is
     * hidden instead. The password row check below then runs in both cases.
     */
    public void initViewForUserType(){
        User user = MainActivity.activity.user;
        if (user != null) {
            String email = user.getEmail();
            if (email != null || email != ""){
                //set email
                textMail = (TextView)view.findViewById(R.id.text_mail);
                textMail.setTypeface(MainActivity.activity.regularFace);
                textMail.setText(email);
            }
        } else {
            view.findViewById(R.id.mail).setVisibility(View.GONE);
            view.findViewById(R.id.mail).setVisibility(View.GONE);
        }

        //hide the password change row for users whose login state is "1"
        if (user != null && user.getLoggedIn() != null && user.getLoggedIn().equals("1")) {
            view.findViewById(R.id.passwordChangeButton).setVisibility(View.GONE);
            view.findViewById(R.id.line2).setVisibility(View.GONE);
        }
    }

    /**
     * Ends the session in two places: the static MainActivity.authToken becomes null, and the
     * "auth_token" preference is overwritten with "none" rather than removed. apply() writes in
     * the background, so the login activity starts without waiting for the disk. Finishing
     * MainActivity afterwards takes it off the back stack. getContext() must be non-null,
     * including when this is reached from the delete callback.
     */
    public void logout(){
        prefs = getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        MainActivity.authToken = null;
        editor.putString("auth_token", "none");
        editor.apply();
        Intent i = new Intent(MainActivity.activity, LoginActivity.class);
        startActivity(i);
        MainActivity.activity.finish();
    }

    /**
     * Only the yes button sends Auth.delete with the current user's token. The confirmation dialog
     * is dismissed as soon as the request is sent, not when the answer arrives. On success the
     * shared logout path ends the session; on failure an error dialog appears and the user stays
     * signed in.
     */
    public void deleteAccount(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.ask_account_delete));
        builder.setPositiveButton(R.string.yes, (DialogInterface dialog, int id) -> {
            //code to perform when user taps yes
            Auth.delete(MainActivity.activity.user.getToken(), new Callback() {
                @Override
                public void success(Object o, Response response) {
                    Log.d("DELETE ACCOUNT", "Account successfully deleted.");
                    //logout afterwards
                    logout();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.d("DELETE ACCOUNT", "Account has not been deleted successfully. Errorcode: " + retrofitError);
                    ErrorDialogs.showAlertDialog(getActivity(), R.string.ErrorHandling_Error, R.string.ErrorHandling_ACCOUNT_DELETE);
                }
            });
            dialog.dismiss();
        });
        builder.setNegativeButton(R.string.no, (DialogInterface dialog, int id) -> dialog.dismiss()); //dismiss dialog when no is clicked
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * For a loaded user whose getLoggedIn() is false, the online account rows are hidden and the
     * offline register and login rows get listeners. In every other case, including when no user
     * is loaded, the offline container is hidden instead.
     */
    public void handleOfflineUser(){
        if (MainActivity.activity.user != null && !MainActivity.activity.user.getLoggedIn()) {
            view.findViewById(R.id.onlineuser_container).setVisibility(View.GONE);

            offlineuser_register.setOnClickListener(v -> {
                Intent i = new Intent(MainActivity.activity, RegisterActivity.class);

                // Copies the name, the driver-since value, the avatar file, the bike picture path
                // and the bikes into a new User, which is sent to RegisterActivity under
                // "OldUserData". Token, email and ID are not passed.
                User user = new User(MainActivity.activity.user.getName(),
                        MainActivity.activity.user.getDriverSince(),
                        MainActivity.activity.user.getAvatarFile(),
                        MainActivity.activity.user.getBikePicPath(),
                        MainActivity.activity.user.getBikes());

                i.putExtra("OldUserData", user);
                startActivity(i);
            });

            // Login for an offline user goes through logout, which resets the stored token and
            // opens the login screen.
            loginButton.setOnClickListener(view -> logout());
        } else {
            view.findViewById(R.id.offlineuser_container).setVisibility(View.GONE);
        }

    }
}
