/*
 * Signs a user in silently with a token kept in the "user" preferences, or with the typed email
 * and password, or lets them continue as a guest. onCreate loads the stored token and the three
 * fonts, starts autoLogin and then builds the views. When a sign-in succeeds, the new token is
 * written back through saveToken. MainActivity then opens with the user under "AuthUser" and the
 * launching intent's extras, and this screen finishes. RegisterActivity reuses the fonts and
 * saveToken through the static activity reference and closes this screen through it, so this
 * activity must exist before that one starts.
 */
package com.ixredex.suzuki_app.activites;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixredex.facebookhandler.FacebookHandler;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.push.firebase.MyFcmListenerService;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity {
    /**
     * Set in onCreate. RegisterActivity reads fonts through it, calls saveToken on it and finishes
     * it, so it is null until this screen has been created.
     */
    public static LoginActivity activity;
    public SharedPreferences prefs;
    public User user;
    EditText username;
    EditText password;
    Button email;
    Button skipLoginButton;
    TextView register;
    TextView forgotPW;
    String authToken;
    public Typeface headFace;
    public Typeface regularFace;
    public Typeface boldFace;
    /**
     * Kept so that both sign-in paths can copy its extras into the MainActivity intent, carrying
     * whatever the app was launched with past the login step.
     */
    Intent deepIntent;
    Button facebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_login);

        prefs = getSharedPreferences("user", MODE_PRIVATE);
        // "none" is the default when no token was ever saved, and autoLogin uses it to decide
        // whether to try a silent sign-in.
        authToken = prefs.getString("auth_token", "none");

        FacebookHandler.initialize(this.getApplicationContext());

        headFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROHeadline.otf");
        regularFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPRORegular.otf");
        boldFace = Typeface.createFromAsset(getAssets(), "fonts/SuzukiPROBold.otf");

        deepIntent = getIntent();

        // The form is built even when autoLogin has started a request. If that request succeeds,
        // its callback opens MainActivity and finishes this screen.
        autoLogin();
        initView();
    }

    public void autoLogin() {
        // With no stored token nothing happens and the user stays on the form. A failed check only
        // logs, with the same result.
        if (!authToken.equals("none")) {
            RequestHelper.makeRequest(this, new RequestHelper.Request() {
                @Override
                public void action(Callback callback) {
                    Auth.auth(authToken, callback);
                }

                @Override
                public void onSuccess(Object object) {
                    User user = (User) object;
                    MainActivity.authToken = user.getToken();
                    MyFcmListenerService.token = MainActivity.authToken;
                    saveToken(user.getToken());

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtras(deepIntent);
                    intent.putExtra("AuthUser", user);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(RetrofitError error) {
                    Log.d("FORGOT_PW", "FAIL " + error.getBody());
                }
            }, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Facebook login handler so a login flow it started can
        // complete.
        FacebookHandler.getLoginHandler().onActivityResult(requestCode, resultCode, data);
    }

    public void initView() {
        username = (EditText) findViewById(R.id.edit_email);
        password = (EditText) findViewById(R.id.edit_password);
        email = (Button) findViewById(R.id.mail_button);
        skipLoginButton = (Button) findViewById(R.id.skip_login_button);
        register = (TextView) findViewById(R.id.register);
        forgotPW = (TextView) findViewById(R.id.forgot);

        username.setTypeface(regularFace);
        password.setTypeface(regularFace);
        email.setTypeface(headFace);
        skipLoginButton.setTypeface(headFace);
        ((TextView) findViewById(R.id.welcome)).setTypeface(headFace);

        // Checks run in order: an empty email shows its error first, then an empty password. Login
        // starts only when both fields are filled.
        email.setOnClickListener(( v ) -> {
            if (username.getText().toString().equals("")) {
                ErrorDialogs.showAlertDialog(this, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_EMAIL_MISSING);
            } else if (password.getText().toString().equals("")) {
                ErrorDialogs.showAlertDialog(this, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_PW_MISSING);
            } else {
                login();
            }
        });

        register.setOnClickListener(( v -> {
            onRegisterClicked();
        }));

        forgotPW.setOnClickListener(( v -> {
            Intent intent = new Intent(this, ForgotPWActivity.class);
            // On tablets the new screen opens without the transition animation. Registration does
            // the same.
            if (LayoutUtility.isTablet(activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }));

        skipLoginButton.setOnClickListener(v -> skipLogin());
    }

    private void onRegisterClicked() {
        Intent intent = new Intent(this, RegisterActivity.class);
        if (LayoutUtility.isTablet(activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void login() {
        Auth.login(username.getText().toString(), password.getText().toString(), new Callback() {
            @Override
            public void success(Object object, Response response) {
                User user = (User) object;
                MainActivity.authToken = user.getToken();
                saveToken(user.getToken());

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtras(deepIntent);
                intent.putExtra("AuthUser", user);
                startActivity(intent);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("LOGIN", "FAIL " + error);
                // The failure is first shown as an API error with code 0 and the Retrofit message.
                // The return skips the generic dialog below, which is shown only if building or
                // showing the first one throws.
                try {
                    ErrorDialogs.showErrorDialog(activity, new RequestHelper.ApiException(0, error.getMessage()));
                    return;
                } catch (Exception e) {
                }
                ErrorDialogs.showErrorDialog(activity, error);
            }
        });
    }

    //If not logged in, use as a guest and continue to the main activity
    public void skipLogin() {
        prefs = getSharedPreferences("user", MODE_PRIVATE);

        //Restore the cached user, if one was stored
        if (!prefs.getString("biker", "").equals("")) {
            user = new Gson().fromJson(prefs.getString("biker", ""), User.class);
        }

        // Overwrites the saved token and the push service's token with an empty string.
        // MainActivity then opens without an "AuthUser" extra or the launching intent's extras.
        saveToken("");

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Used by both sign-in paths here, by skipLogin and by RegisterActivity. apply writes the
     * preference asynchronously, and the push service's static token is updated at the same time.
     */
    public void saveToken(String token) {
        MyFcmListenerService.token = token;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("auth_token", token);
        editor.apply();
    }

}
