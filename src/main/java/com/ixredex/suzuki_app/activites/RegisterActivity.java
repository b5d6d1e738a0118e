/*
 * Registers a new account from a nickname, an email and two password fields, once the user has
 * agreed to the privacy policy with a switch. On success the returned token is saved through
 * LoginActivity. If the screen was opened with an "OldUserData" user, that user's profile, avatar,
 * bikes and bike images are then sent to the new account before MainActivity opens. Each of those
 * requests reports to updateUserInformation whether it succeeds or fails, and a shared counter
 * decides when all have ended and the user is fetched again. Fonts and the token store come from
 * the static LoginActivity.activity, so that screen must already exist.
 */
package com.ixredex.suzuki_app.activites;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.http.SharedPrefs;
import com.ixredex.suzuki_app.theme.RegisterPaintableLayout;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.PrivacyErrorDialog;
import com.ixredex.suzuki_app.utility.SpanUtility;

import java.io.File;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class RegisterActivity extends BaseActivity{

    EditText editMailRegister;
    EditText editUsername;
    EditText editPasswordNew;
    EditText editPasswordNew2;
    /**
     * Static so callbacks can reach this screen. The last step of registration finishes it through
     * this reference.
     */
    static public RegisterActivity activity;
    static public Toolbar listToolbar;
    TextView privacyPolicyText;
    Switch privacySwitch;
    RegisterPaintableLayout sendButton;
    /**
     * Counts finished migration steps for updateUserInformation. It starts at zero and only ever
     * increases.
     */
    int callbackCounter = 0;
    /**
     * The user passed in as "OldUserData". Null means there is nothing to migrate, and
     * registration opens MainActivity directly.
     */
    private User oldUser;

    public static boolean isValidEmail(String email) {
        // Null and empty input are rejected before the Android email pattern is applied, so the
        // matcher never sees null.
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    int currentThemeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On phones the AppTheme is applied after super.onCreate but before setContentView, so the
        // layout is inflated with it.
        if(!LayoutUtility.isTablet(this)){
            this.setTheme(R.style.AppTheme);
        }
        activity = this;
        setContentView(R.layout.activity_register);

        currentThemeColor = SharedPrefs.getInstance().getTheme(activity);
        // Zero is treated as no stored theme and falls back to the primary colour. The result
        // tints the send button and the privacy switch.
        if (currentThemeColor == 0) {
            currentThemeColor = activity.getResources().getColor(R.color.colorPrimary);
        }

        privacyPolicyText = (TextView) findViewById(R.id.privacy_policy_text);
        // LinkMovementMethod is what makes the ClickableSpan in this text respond to taps. The
        // span opens the privacy URL with an ACTION_VIEW intent.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicyText.setText(SpanUtility.span(
                this,
                privacyPolicyText.getText().toString(),
                "%1$s{", "}",
                () -> new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        loadPrivacyUrl();
                    }
                }
        ));

        // The switch listener set here reads sendButton only when the switch changes, and by then
        // sendButton has been assigned below.
        colorSwitch();

        ((TextView) findViewById(R.id.text_whyregister_headline)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_whyregister_detail)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_username_register)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_mail_register)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_register_password)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_register_password2)).setTypeface(LoginActivity.activity.regularFace);
        ((TextView) findViewById(R.id.text_send_register)).setTypeface(LoginActivity.activity.headFace);

        editMailRegister = (EditText) findViewById(R.id.edit_mail_register);
        editUsername = (EditText) findViewById(R.id.edit_username_register);
        editPasswordNew = (EditText) findViewById(R.id.edit_register_password);
        editPasswordNew2 = (EditText) findViewById(R.id.edit_register_password2);

        editMailRegister.setTypeface(LoginActivity.activity.regularFace);
        editUsername.setTypeface(LoginActivity.activity.regularFace);
        editPasswordNew.setTypeface(LoginActivity.activity.regularFace);
        editPasswordNew2.setTypeface(LoginActivity.activity.regularFace);

        Bundle b = getIntent().getExtras();

        try {
            // Missing extras, a missing key or a value that is not a User all end in the catch
            // below with oldUser null, so no migration happens. Otherwise the nickname field is
            // prefilled with the old name.
            oldUser = (User) b.get("OldUserData");
            editUsername.setText(oldUser.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendButton = (RegisterPaintableLayout) findViewById(R.id.button_send_register);

        sendButton.setOnClickListener(v -> {
            String username = editUsername.getText().toString();
            String mail = editMailRegister.getText().toString();
            String password = editPasswordNew.getText().toString();
            String passwordRepeat = editPasswordNew2.getText().toString();

            if (username.isEmpty()) {
                ErrorDialogs.showAlertDialog(this, "Fehler", "Du hast einen ungültigen Spitznamen eingegeben.");
            } else if (!isValidEmail(mail)) {
                ErrorDialogs.showAlertDialog(this, "Fehler", "Du hast eine ungültige E-mailadresse eingegeben.");
            } else if (password.isEmpty() || !password.equals(passwordRepeat)) {
                ErrorDialogs.showAlertDialog(this, "Fehler", "Deine Passworteingaben sind nicht zulässig.");
            } else {
                if (!privacySwitch.isChecked()) {
                    PrivacyErrorDialog.showErrorDialog(this, getString(R.string.error_nonagree_privacy));
                } else {
                    registerAcc(mail, username, password);
                }
            }
        });
        initToolbar();
    }

    private void colorSwitch(){
        privacySwitch = (Switch) findViewById(R.id.privacy_policy_button);
        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both states keep the button paintable and change only the multiply tint: the
                // theme colour once the policy is accepted, light gray otherwise. The click
                // handler still checks the switch itself before registering.
                if (b) {
                    sendButton.setPaintable(true);
                    sendButton.getBackground().setColorFilter(currentThemeColor, PorterDuff.Mode.MULTIPLY);
                } else {
                    sendButton.setPaintable(true);
                    sendButton.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
                }

            }
        });

        // Switch tint lists need API 23, so older devices keep the default switch colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // A ColorStateList uses the first state set that matches, so the empty set must come
            // last as the default. The thumb is the theme colour when the switch is disabled or
            // checked, and light gray otherwise.
            ColorStateList thumbStates = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, // disabled
                            new int[]{android.R.attr.state_checked}, // checked
                            new int[]{}
                    },
                    new int[]{
                            currentThemeColor,
                            currentThemeColor,
                            Color.LTGRAY
                    }
            );
            privacySwitch.setThumbTintList(thumbStates);

            // The track is gray when disabled and light gray otherwise, blended with OVERLAY
            // below.
            ColorStateList trackStates = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_enabled}, // disabled
                            new int[]{}
                    },
                    new int[]{
                            Color.GRAY,
                            Color.LTGRAY
                    }
            );
            privacySwitch.setTrackTintList(trackStates);
            privacySwitch.setTrackTintMode(PorterDuff.Mode.OVERLAY);
        }
    }

    private void loadPrivacyUrl() {
        Uri uri = Uri.parse(getResources().getString(R.string.url_privacy));
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void initToolbar()
    {
        listToolbar = findViewById( R.id.list_toolbar_register );
        // Inflated without attaching so that the layout params set next apply, then added to the
        // toolbar by hand.
        View toolbarView = getLayoutInflater().inflate(R.layout.menu_navigation, listToolbar, false);
        toolbarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listToolbar.addView(toolbarView);

        ((ImageView)listToolbar.findViewById(R.id.home_menu_button_pic)).setImageResource( R.drawable.topbar_back);
        listToolbar.findViewById(R.id.home_menu_button).setClickable(true);
        // The home button acts as back, which closes this screen without animation.
        listToolbar.findViewById(R.id.home_menu_button).setOnClickListener(backView -> onBackPressed());

        ((TextView)listToolbar.findViewById(R.id.home_title)).setTypeface(LoginActivity.activity.headFace);
        ((TextView)listToolbar.findViewById(R.id.home_title)).setText(R.string.register);

        listToolbar.setBackgroundColor(super.getCurrentTheme());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero for both animations removes the transition when this screen closes.
        overridePendingTransition(0,0);
    }

    public void registerAcc(String email, String username, String password){
        Auth.register(email, password, username, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // Closes an already running MainActivity, leaving the one started later for the
                // new account.
                if(MainActivity.activity != null){
                    MainActivity.activity.finish();
                }
                User user = (User) o;
                MainActivity.authToken = user.getToken();

                // The token is stored through LoginActivity's saveToken, which also updates the
                // push service token. This relies on LoginActivity.activity being set.
                LoginActivity.activity.saveToken(user.getToken());

                Intent intent = new Intent(activity, MainActivity.class);

                intent.putExtra("AuthUser", user);

                // MainActivity is started only from loadOldUserContent, either at once or after
                // the migration has finished.
                loadOldUserContent(intent, user.getToken());
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("REGISTER_ACC", "FAIL "+error.getBody());
                // The body is read as a JSON object. A network failure is handled first. A body
                // with message.code and message.description becomes an API error with those
                // values, and anything else gets the generic error dialog.
                JsonObject errorbody = (JsonObject)error.getBody();
                if(RetrofitError.Kind.NETWORK.equals(error.getKind())){
                    ErrorDialogs.showAlertDialog(activity, R.string.ErrorHandling_Connection_Error, R.string.ErrorHandling_Connection_Error_Message);
                } else
                if( errorbody != null && errorbody.has("message") &&
                        errorbody.getAsJsonObject("message").has("code") &&
                        errorbody.getAsJsonObject("message").has("description") ) {
                    Integer code = errorbody.getAsJsonObject("message").get("code").getAsInt();
                    String description = errorbody.getAsJsonObject("message").get("description").getAsString();
                    ErrorDialogs.showErrorDialog(activity, new RequestHelper.ApiException(code, description));
                }else {
                    ErrorDialogs.showErrorDialog(activity, error);
                }
            }
        });
    }

    /**
     * With no old user, it opens MainActivity and closes both screens at once. Otherwise it starts
     * three groups of steps on the new token: a profile update, an avatar upload, and a create per
     * bike followed by that bike's image upload. Every step reports to updateUserInformation
     * whether it succeeds, fails or throws, which is what lets the counter there reach its target.
     */
    public void loadOldUserContent(Intent intent, String token){
        if(oldUser != null) {
            try {
                RequestHelper.makeRequest(this, new RequestHelper.Request() {
                    @Override
                    public void action(Callback callback) {
                        // Copies the old profile fields, including consents and insurance data,
                        // onto the new account in one update.
                        Auth.updateProfile(token, oldUser.getName(), oldUser.getDriverSince(), oldUser.getFirstName(), oldUser.getLastName(),
                                oldUser.getStreet(), oldUser.getHouseNumber(), oldUser.getZip(), oldUser.getCity(), oldUser.getPhoneNumber(),
                                oldUser.isConsentUse(), oldUser.isConsentPhonecall(), oldUser.isConsentEmail(), oldUser.isConsentSmsMms(), oldUser.isConsentSurvey(),
                                oldUser.getInsurance(), oldUser.getInsuranceNumber(), oldUser.getInsurancePhoneNumber(), callback);
                    }
                    @Override
                    public void onSuccess(Object object) {
                        updateUserInformation(intent, token);
                    }
                    @Override
                    public void onFailure(RetrofitError error) {
                        updateUserInformation(intent, token);
                    }
                }, null);
            } catch (Exception e) {
                Log.d("OLD_USER", "FAILURE on update 'driver_since'. Failurcode: " + e);
                // Counted even when the request cannot be made, so the total still adds up.
                updateUserInformation(intent, token);
            }

            try {
                // A null avatar path makes the File constructor throw before any request. The
                // catch then counts the step, so the avatar's single slot is still filled.
                File file = new File(oldUser.getAvatarFile());
                TypedFile typedFile = new TypedFile("application/octet-stream", file);
                RequestHelper.makeRequest(this, new RequestHelper.Request() {
                    @Override
                    public void action(Callback callback) {
                        Auth.uploadAvatar(token, typedFile, callback);
                    }
                    @Override
                    public void onSuccess(Object Object) {
                        Log.d("OLD_USER", "SUCCESS on upload avatar");
                        updateUserInformation(intent, token);
                    }
                    @Override
                    public void onFailure(RetrofitError error) {
                        Log.d("OLD_USER", "FAILURE on upload avatar. Errorcode: " + error);
                        updateUserInformation(intent, token);
                    }
                }, null);
            } catch (Exception e) {
                Log.d("OLD_USER", "FAILURE on upload avatar. Failurcode: " + e);
                updateUserInformation(intent, token);
            }

            try {
                // A null list throws on size below and is counted once in the catch, matching the
                // 1 that updateUserInformation allows for it. An empty list adds no steps.
                List<Bike> oldBikes = oldUser.getBikes();

                for (int i = 0; i < oldBikes.size(); i++) {
                    Bike bike = oldBikes.get(i);

                    RequestHelper.makeRequest(this, new RequestHelper.Request() {
                        @Override
                        public void action(Callback callback) {
                            Auth.createBike(token, bike.getBikeRegistration(), bike.getBikeType(), bike.getBikeLastHu(), bike.getBikeYear(), bike.getUniqueId(), callback);
                        }
                        @Override
                        public void onSuccess(Object Object) {
                            // The create is counted first, and the image upload that follows
                            // counts as the bike's second step.
                            updateUserInformation(intent, token);
                            // The id of the created bike, taken from the response, is needed to
                            // attach the image to it.
                            Bike newBike = (Bike) Object;
                            try {
                                File bicycleFile = new File(oldUser.getBikePicPath());
                                TypedFile bicycleTypeFile = new TypedFile("application/octet-stream", bicycleFile);

                                RequestHelper.makeRequest(activity, new RequestHelper.Request() {
                                    @Override
                                    public void action(Callback callback) {
                                        Auth.uploadBikeImage(token, Integer.toString(newBike.getBikeId()), bicycleTypeFile, callback);
                                    }
                                    @Override
                                    public void onSuccess(Object Object) {
                                        updateUserInformation(intent, token);
                                    }
                                    @Override
                                    public void onFailure(RetrofitError error) {
                                        Log.d("OLD_USER", "FAILURE on upload bike-image. Errorcode: " + error);
                                        updateUserInformation(intent, token);
                                    }
                                }, null);
                            } catch (Exception e) {
                                Log.d("OLD_USER", "FAILURE on upload bike-image. Failurcode: " + e);
                                updateUserInformation(intent, token);
                            }
                        }
                        @Override
                        public void onFailure(RetrofitError error) {
                            Log.d("OLD_USER", "FAILURE on bike create. Errorcode: " + error);
                            // The bike's image step is skipped, so it is counted here too.
                            callbackCounter++;
                            updateUserInformation(intent, token);
                        }
                    }, null);
                }
            } catch (Exception e) {
                Log.d("OLD_USER", "FAILURE on bike create. Failurcode: " + e);
                updateUserInformation(intent, token);
            }
        } else {
            // No migration: MainActivity opens at once with the user from registration, and both
            // the login and register screens close.
            startActivity(intent);
            LoginActivity.activity.finish();
            this.activity.finish();
        }
    }

    /**
     * The block runs once, when the last step has ended: profile and avatar count one each, every
     * bike two, and a missing bike list one. Re-authenticating fetches the user with the migrated
     * data. If that fails, MainActivity still opens with the user stored under "AuthUser" at
     * registration.
     */
    public void updateUserInformation(Intent intent, String token) {
        callbackCounter++;
        // The target is 2 plus two per bike, or 3 with a null list. With 3 old bikes it is 2 + 6 =
        // 8, so Auth.auth runs on the eighth report. With an empty list it runs on the second. The
        // check uses ==, so the fetch runs at most once.
        if(callbackCounter == 2 + (oldUser.getBikes() == null ? 1 : 2 * oldUser.getBikes().size())) {
            Auth.auth(token, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    User user = (User) o;
                    // Replaces the "AuthUser" extra set at registration with the freshly fetched
                    // user.
                    intent.putExtra("AuthUser", user);
                    startActivity(intent);
                    // Both LoginActivity and this screen are finished, so going back from
                    // MainActivity does not return to them.
                    LoginActivity.activity.finish();
                    activity.finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    startActivity(intent);
                    LoginActivity.activity.finish();
                    activity.finish();
                }
            });
        }
    }

}
