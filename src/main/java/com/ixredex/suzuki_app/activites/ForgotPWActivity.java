/*
 * Password recovery screen: the user enters a mail address, which is checked locally and then sent
 * through Auth.forgotPassword using RequestHelper.makeRequest. The instance and its toolbar are
 * kept in static fields, and the send path uses the static activity rather than this. On success a
 * confirmation dialog is shown on LoginActivity.activity and this screen closes. On failure an
 * ApiException is shown when one can be parsed from the response body. Typefaces also come from
 * LoginActivity.activity, so this screen needs it set.
 */
package com.ixredex.suzuki_app.activites;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import retrofit.Callback;
import retrofit.RetrofitError;

public class ForgotPWActivity extends BaseActivity {
    public static ForgotPWActivity activity;
    public static Toolbar listToolbar;
    EditText editMail;
    RelativeLayout sendButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LayoutUtility.isTablet(this))
            setTheme(R.style.AppTheme);
        // Set before the click listener exists, because that listener and onSendPressed read this
        // static field.
        activity = this;
        setContentView(R.layout.activity_forgot_pw);
        ((TextView) findViewById(R.id.text_mail_forgot_pw)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_send_forgot_pw)).setTypeface(LoginActivity.activity.boldFace);
        editMail = (EditText) findViewById(R.id.edit_mail_forgot_pw);
        editMail.setTypeface(LoginActivity.activity.regularFace);
        sendButton = (RelativeLayout) findViewById(R.id.button_send_forgot_pw);
        sendButton.setOnClickListener(v -> {
            String mail = editMail.getText().toString();
            // An invalid address shows a dialog and sends nothing.
            if (!RegisterActivity.isValidEmail(mail))
                ErrorDialogs.showAlertDialog(activity, getString(R.string.ErrorHandling_Error), getString(R.string.ErrorHandling_VALIDATION_NEEDS_VALID_MAIL));
            else
                onSendPressed(mail);
        });
        initToolbar();
    }

    public void initToolbar() {
        listToolbar = findViewById(R.id.list_toolbar_forgot_pw);
        View v = getLayoutInflater().inflate(R.layout.menu_navigation, listToolbar, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listToolbar.addView(v);

        //set back button
        ((ImageView) listToolbar.findViewById(R.id.home_menu_button_pic)).setImageResource(R.drawable.topbar_back);
        listToolbar.findViewById(R.id.home_menu_button).setClickable(true);
        listToolbar.findViewById(R.id.home_menu_button).setOnClickListener(backView -> onBackPressed());

        //set title
        ((TextView) listToolbar.findViewById(R.id.home_title)).setTypeface(LoginActivity.activity.headFace);
        ((TextView) listToolbar.findViewById(R.id.home_title)).setText(R.string.password_recovery);

        listToolbar.setBackgroundColor(super.getCurrentTheme());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0 for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    public void onSendPressed(final String mail) {
        // close soft keyboard
        try {
            // When no view has focus, getCurrentFocus returns null and the resulting
            // NullPointerException is caught, so the request still goes out with the keyboard left
            // as it was.
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestHelper.makeRequest(activity, new RequestHelper.Request() {
            @Override
            public void action(Callback callback) {
                Auth.forgotPassword(mail, callback);
            }

            @Override
            public void onSuccess(Object o) {
                // The dialog is attached to LoginActivity because this activity finishes on the
                // next line.
                ErrorDialogs.showAlertDialog(LoginActivity.activity, R.string.password_recovery, R.string.password_send_to_email);
                ForgotPWActivity.this.onBackPressed();
            }

            @Override
            public void onFailure(RetrofitError error) {
                JsonObject json = (JsonObject) error.getBody();
                try {

                    // A null body or any missing part of {"message":{"code","description"}} throws
                    // here; the exception is caught below and only printed, so no dialog appears
                    // for that failure.
                    Integer code = json.getAsJsonObject("message").get("code").getAsInt();
                    String message = json.getAsJsonObject("message").get("description").getAsString();
                    RequestHelper.ApiException exception = new RequestHelper.ApiException(code, message);

                    ErrorDialogs.showErrorDialog(ForgotPWActivity.activity, exception);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
