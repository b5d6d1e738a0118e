/*
 * Moves a Facebook-authenticated account to mail-and-password login, reusing the registration
 * layout with the username field hidden. launch puts the auth token into the intent, and onCreate
 * refuses to run without it. The send button checks the mail, the matching passwords and a
 * non-empty password in that order, then migrateAccount sends the token with the new credentials.
 * On success the returned user's token is stored, the Main and Login activities are closed and
 * MainActivity is started again with the original extras plus the user; on failure an error dialog
 * is built from the response. Typefaces and token saving go through LoginActivity.activity, which
 * must be set.
 */
package com.ixredex.suzuki_app.activites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FacebookAccountMigrationActivity extends BaseActivity {

    /**
     * Intent extra key under which launch passes the token that onCreate reads into authToken.
     */
    private static final String ARG_AUTH_TOKEN = "AUTH_TOKEN";
    private EditText editMailRegister;
    private EditText editPasswordNew;
    private EditText editPasswordNewReentered;

    private String authToken;

    /**
     * Launch facebook -> mail account migration
     */
    public static void launch(LoginActivity context, String authToken, Intent extras) {
        Intent intent = new Intent(context, FacebookAccountMigrationActivity.class);
        // Caller extras are copied first, so the token put on the next line wins if those extras
        // carry the same key.
        if (extras != null) intent.putExtras(extras);
        intent.putExtra(ARG_AUTH_TOKEN, authToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On phones the theme is set after super.onCreate but before initLayout calls
        // setContentView, so the layout inflates with AppTheme.
        if (!LayoutUtility.isTablet(this))
            setTheme(R.style.AppTheme);
        initLayout();
        initSaveButtonOnClickEvent();
        initToolbar();

        // The check runs only after the layout and listeners are set up; a missing extra throws
        // IllegalStateException and aborts creation.
        if (getIntent() == null || !getIntent().hasExtra(ARG_AUTH_TOKEN))
            throw new IllegalStateException("FacebookAccountMigrationActivity was not launched via launch-function");
        else
            authToken = getIntent().getStringExtra(ARG_AUTH_TOKEN);
    }

    private void initLayout() {
        setContentView(R.layout.activity_register);
        // Only the mail field and the two password fields are read in this activity, so the
        // username row is hidden.
        findViewById(R.id.register_username_holder).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.text_whyregister_headline)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_whyregister_detail)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_username_register)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_mail_register)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_register_password)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_register_password2)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_send_register)).setTypeface(LoginActivity.activity.boldFace);

        ((TextView) findViewById(R.id.text_whyregister_headline)).setText(R.string.change_to_mail_login);
        ((TextView) findViewById(R.id.text_whyregister_detail)).setText(R.string.whychange_to_mail);
        editMailRegister = ((EditText) findViewById(R.id.edit_mail_register));
        editPasswordNew = ((EditText) findViewById(R.id.edit_register_password));
        editPasswordNewReentered = ((EditText) findViewById(R.id.edit_register_password2));
        editMailRegister.setTypeface(LoginActivity.activity.regularFace);
        editPasswordNew.setTypeface(LoginActivity.activity.regularFace);
        editPasswordNewReentered.setTypeface(LoginActivity.activity.regularFace);
    }

    private void initSaveButtonOnClickEvent() {
        findViewById(R.id.button_send_register).setOnClickListener((v) -> {
            String mail = editMailRegister.getText().toString();
            String password = editPasswordNew.getText().toString();

            // The checks stop at the first failure, so an empty password typed twice passes the
            // match check and then gets the too-short message.
            if (!RegisterActivity.isValidEmail(mail)) {
                ErrorDialogs.showAlertDialog(this, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_NEEDS_VALID_MAIL);
            } else if (!password.equals(editPasswordNewReentered.getText().toString())) {
                ErrorDialogs.showAlertDialog(this, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_PW_MISMATCH);
            } else if (password.isEmpty()) {
                ErrorDialogs.showAlertDialog(this, R.string.ErrorHandling_Error, R.string.ErrorHandling_VALIDATION_PASSWORD_TOO_SHORT);
            } else {
                migrateAccount(mail, password);
            }
        });
    }

    public void initToolbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.list_toolbar_register);
        // Inflated with attachToRoot false so its layout params can be replaced before it is added
        // to the toolbar.
        View v = getLayoutInflater().inflate(R.layout.menu_navigation, tb, false);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tb.addView(v);

        //set back button
        ((ImageView) tb.findViewById(R.id.home_menu_button_pic)).setImageResource(R.drawable.topbar_back);
        tb.findViewById(R.id.home_menu_button).setClickable(true);
        tb.findViewById(R.id.home_menu_button).setOnClickListener((view) -> onBackPressed());

        //set title
        ((TextView) tb.findViewById(R.id.home_title)).setTypeface(LoginActivity.activity.headFace);
        ((TextView) tb.findViewById(R.id.home_title)).setText(R.string.login);

        // The toolbar background follows the stored theme colour kept by BaseActivity.
        tb.setBackgroundColor(super.getCurrentTheme());
    }

    private void migrateAccount(String mail, String password) {
        // start transfer
        Auth.facebookMigrationLogin(authToken, mail, password, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // A running MainActivity is finished so that only the instance started below
                // remains.
                if (MainActivity.activity != null)
                    MainActivity.activity.finish();
                User authUser = (User) o;
                // The token is kept in the static MainActivity.authToken and also saved through
                // LoginActivity before the new MainActivity starts.
                MainActivity.authToken = authUser.getToken();
                LoginActivity.activity.saveToken(authUser.getToken());
                Intent intent = new Intent(FacebookAccountMigrationActivity.this, MainActivity.class);
                // Extras from this activity's intent, including those passed to launch, reach
                // MainActivity along with the AuthUser.
                intent.putExtras(getIntent());
                intent.putExtra("AuthUser", authUser);
                LoginActivity.activity.finish();
                FacebookAccountMigrationActivity.this.startActivity(intent);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                JsonObject json = (JsonObject) error.getBody();
                // A network failure shows the connection dialog whatever the body holds.
                if (RetrofitError.Kind.NETWORK.equals(error.getKind())) {
                    ErrorDialogs.showAlertDialog(FacebookAccountMigrationActivity.this, R.string.ErrorHandling_Connection_Error, R.string.ErrorHandling_Connection_Error_Message);
                } else {
                    // The structured path needs a body shaped like
                    // {"message":{"code":<int>,"description":<string>}}; anything else falls back
                    // to the generic dialog built from the RetrofitError.
                    if (json == null || !json.has("message") || !json.getAsJsonObject("message").has("code") || !json.getAsJsonObject("message").has("description")) {
                        ErrorDialogs.showErrorDialog(FacebookAccountMigrationActivity.this, error);
                    } else {
                        Integer code = json.getAsJsonObject("message").get("code").getAsInt();
                        String message = json.getAsJsonObject("message").get("description").getAsString();
                        RequestHelper.ApiException exception = new RequestHelper.ApiException(code, message);

                        ErrorDialogs.showErrorDialog(FacebookAccountMigrationActivity.this, exception);
                    }
                }
            }
        });
    }
}
