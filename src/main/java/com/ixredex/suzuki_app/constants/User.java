/*
 * Holds one user's account, profile, consents, bikes and favourite dealer, filled by Gson from
 * JSON and serialisable so it can travel in intent extras. Besides getters and setters it converts
 * the driver-since date between its stored form and the dotted form, picks the bike name to show,
 * offers guests a login or registration dialog, and loads the avatar and bike pictures from the
 * server or from a local file depending on loggedIn. Both picture loaders share loadServerPic,
 * which falls back to the local path when the download fails.
 */
package com.ixredex.suzuki_app.constants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.LoginActivity;
import com.ixredex.suzuki_app.activites.RegisterActivity;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.http.Url;
import com.ixredex.suzuki_app.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Most JSON names are those Auth reads from the server's "user" object; the prefs entry "biker"
 * holds the same JSON.
 */
public class User implements Serializable {

    @SerializedName("auth_token")
    private String token;

    @SerializedName("user_id")
    private int userID;

    @SerializedName("nickname")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("oauth_site")
    private String loginSite;

    @SerializedName("avatar_file")
    private String avatarFile;

    @SerializedName("avatar_edited")
    private String userPicEdited;

    @SerializedName("bike_file")
    private String bikePicPath;

    @SerializedName("bike_edited")
    private String bikePicEdited;

    /**
     * Stored as yyyy-MM-ddT00:00:00 when set through setDriverSinceReadable.
     */
    @SerializedName("driver_since")
    private String driverSince;

    /**
     * The empty-string defaults stay when the JSON lacks the key, because Gson creates User
     * through its no-argument constructor, so these getters then give "" rather than null.
     */
    @SerializedName("first_name")
    private String firstName = "";

    @SerializedName("last_name")
    private String lastName = "";

    @SerializedName("street")
    private String street = "";

    @SerializedName("nr")
    private String houseNumber = "";

    /**
     * 0 means no zip.
     */
    @SerializedName("zip")
    private int zip;

    @SerializedName("city")
    private String city = "";

    @SerializedName("phone_number")
    private String phoneNumber = "";

    @SerializedName("insurance")
    private String insurance = "";

    @SerializedName("insurance_nr")
    private String insuranceNumber = "";

    @SerializedName("insurance_phone")
    private String insurancePhoneNumber = "";

    /**
     * Consents are false when the JSON lacks them.
     */
    @SerializedName("consent_email")
    private boolean consentEmail;

    @SerializedName("consent_use")
    private boolean consentUse;

    @SerializedName("consent_sms_mms")
    private boolean consentSmsMms;

    @SerializedName("consent_survey")
    private boolean consentSurvey;

    @SerializedName("consent_phonecall")
    private boolean consentPhonecall;

    /**
     * Starts empty, so getBikes is non-null unless a JSON null or setBikes puts null in;
     * getBikeName checks for both.
     */
    @SerializedName("bikes")
    private List<Bike> bikes = new ArrayList<>();

    /**
     * bike_id of the favourite bike.
     */
    @SerializedName("fav_bike")
    private int myFavBike;

    @SerializedName("fav_dealer")
    private Dealer myDealer;

    /**
     * Set for group members whose location is shared.
     */
    @SerializedName("location")
    private Coordinate location;

    /**
     * Null until set, e.g. for group members.
     */
    @SerializedName("logged_in")
    private Boolean loggedIn;

    /**
     * Dealers loaded in this session; not stored.
     */
    private transient ArrayList<Dealer> localDealerList;

    /**
     * Used by Gson, so the field initialisers above run before the JSON is applied.
     */
    public User() {
    }

    /**
     * Fields not named here keep their defaults: empty strings, zip 0, no bikes and loggedIn null.
     */
    public User(String name, String driverSince, String avatarFile, String bikePicPath) {
        this.name = name;
        this.driverSince = driverSince;
        this.avatarFile = avatarFile;
        this.bikePicPath = bikePicPath;
    }

    /**
     * The given list replaces the empty one and is kept by reference.
     */
    public User(String name, String driverSince, String avatarFile, String bikePicPath, List<Bike> bikes) {
        this(name, driverSince, avatarFile, bikePicPath);
        this.bikes = bikes;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginSite(String loginSite) {
        this.loginSite = loginSite;
    }

    public String getAvatarFile() {
        return avatarFile;
    }

    public void setAvatarFile(String avatarFile) {
        this.avatarFile = avatarFile;
    }

    public void setUserPicEdited(String userPicEdited) {
        this.userPicEdited = userPicEdited;
    }

    public String getBikePicPath() {
        return bikePicPath;
    }

    public void setBikePicPath(String bikePicPath) {
        this.bikePicPath = bikePicPath;
    }

    public void setBikePicEdited(String bikePicEdited) {
        this.bikePicEdited = bikePicEdited;
    }

    public String getDriverSince() {
        return driverSince;
    }

    public void setDriverSince(String driverSince) {
        this.driverSince = driverSince;
    }

    /**
     * "2015-05-01T00:00:00" gives "01.05.2015". Any other shape is returned as stored.
     */
    public String getDriverSinceReadable() {
        // A null date gives null, so callers showing it must handle that.
        if (driverSince == null)
            return null;
        // Only the part before the first T is split, so a plain "2015-05-01" also converts, while
        // a year alone such as "1990" gives one part and is returned unchanged.
        String[] parts = driverSince.split("T")[0].split("-");
        if (parts.length != 3)
            return driverSince;
        // The parts are only reordered, neither checked nor padded.
        return parts[2] + "." + parts[1] + "." + parts[0];
    }

    /**
     * "01.05.2015" is stored as "2015-05-01T00:00:00". Any other text, such as "", is stored as
     * given.
     */
    public void setDriverSinceReadable(String driverSince) {
        // The dot is escaped because split takes a regular expression, in which a bare dot matches
        // every character; null gives no parts and is stored as null.
        String[] parts = driverSince == null ? new String[0] : driverSince.split("\\.");
        // "1.5.2015" has three parts and becomes "2015-5-1T00:00:00", without zero padding; ""
        // splits into one empty part and is stored as "".
        if (parts.length == 3)
            this.driverSince = parts[2] + "-" + parts[1] + "-" + parts[0] + "T00:00:00";
        else
            this.driverSince = driverSince;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public int getZip() {
        return zip;
    }

    public void setZip(int zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public String getInsuranceNumber() {
        return insuranceNumber;
    }

    public void setInsuranceNumber(String insuranceNumber) {
        this.insuranceNumber = insuranceNumber;
    }

    public String getInsurancePhoneNumber() {
        return insurancePhoneNumber;
    }

    public void setInsurancePhoneNumber(String insurancePhoneNumber) {
        this.insurancePhoneNumber = insurancePhoneNumber;
    }

    public boolean isConsentEmail() {
        return consentEmail;
    }

    public void setConsentEmail(boolean consentEmail) {
        this.consentEmail = consentEmail;
    }

    public boolean isConsentUse() {
        return consentUse;
    }

    public void setConsentUse(boolean consentUse) {
        this.consentUse = consentUse;
    }

    public boolean isConsentSmsMms() {
        return consentSmsMms;
    }

    public void setConsentSmsMms(boolean consentSmsMms) {
        this.consentSmsMms = consentSmsMms;
    }

    public boolean isConsentSurvey() {
        return consentSurvey;
    }

    public void setConsentSurvey(boolean consentSurvey) {
        this.consentSurvey = consentSurvey;
    }

    public boolean isConsentPhonecall() {
        return consentPhonecall;
    }

    public void setConsentPhonecall(boolean consentPhonecall) {
        this.consentPhonecall = consentPhonecall;
    }

    public List<Bike> getBikes() {
        return bikes;
    }

    public void setBikes(List<Bike> bikes) {
        this.bikes = bikes;
    }

    /**
     * The type of the favourite bike, else of the first bike; null without bikes.
     */
    public String getBikeName() {
        if (bikes == null || bikes.isEmpty())
            return null;
        // The first bike whose id equals myFavBike wins; myFavBike is 0 when unset, so then only a
        // bike with id 0 matches.
        for (Bike bike : bikes) {
            if (bike.getBikeId() == myFavBike)
                return bike.getBikeType();
        }
        // Reached when no bike has the favourite id, e.g. myFavBike 7 with bikes 3 and 5 gives the
        // type of bike 3.
        return bikes.get(0).getBikeType();
    }

    public int getMyFavBike() {
        return myFavBike;
    }

    public void setMyFavBike(int myFavBike) {
        this.myFavBike = myFavBike;
    }

    public Dealer getMyDealer() {
        return myDealer;
    }

    public void setMyDealer(Dealer myDealer) {
        this.myDealer = myDealer;
    }

    /**
     * Null for users without a shared location; ShowGroupLocationActivity skips those.
     */
    public Coordinate getLocation() {
        return location;
    }

    /**
     * Returns the boxed value, so callers must allow null.
     */
    public Boolean getLoggedIn() {
        return loggedIn;
    }

    /**
     * The argument is boxed, so after this call the field holds TRUE or FALSE, never null.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public ArrayList<Dealer> getLocalDealerList() {
        return localDealerList;
    }

    /**
     * Gson and Java serialisation both skip this transient field, so a loaded or passed-on user
     * starts with null here.
     */
    public void setLocalDealerList(ArrayList<Dealer> localDealerList) {
        this.localDealerList = localDealerList;
    }

    /**
     * Tells a guest that this needs an account and offers login or registration. Cancel leaves
     * the screen through the activity's onBackPressed.
     */
    public void showLoginRegisterPopup(Activity activity, Context context) {
        showLoginRegisterPopup(activity, context, true);
    }

    /**
     * Like showLoginRegisterPopup, but cancel only closes the popup.
     */
    public void showLoginRegisterPopupWithoutBackPressed(Activity activity, Context context) {
        showLoginRegisterPopup(activity, context, false);
    }

    /**
     * Both public variants land here; backOnCancel is their only difference.
     */
    private void showLoginRegisterPopup(Activity activity, Context context, boolean backOnCancel) {
        // setCancelable(false) keeps back presses and outside taps from dismissing the dialog, so
        // only one of the three buttons closes it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.attention)
                .setMessage(R.string.login_register_needed)
                .setCancelable(false)
                .setPositiveButton(R.string.login, (dialog, which) -> {
                    // LoginActivity opens a new MainActivity once logged in, so this one closes,
                    // as on logout.
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                })
                .setNeutralButton(R.string.register, (dialog, which) -> {
                    // The guest's name, pictures and bikes are taken into the new account.
                    Intent intent = new Intent(activity, RegisterActivity.class);
                    // The user goes along as a serialised copy, so changes made to it there do not
                    // reach this object, and the transient localDealerList is left out.
                    intent.putExtra("OldUserData", this);
                    // This activity stays open, unlike on the login path, so the user can come
                    // back here from registration.
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    if (backOnCancel)
                        activity.onBackPressed();
                })
                .show();
    }

    /**
     * A guest's avatar is a local file; otherwise it is fetched from Url.host() plus avatarFile.
     * Without a picture the placeholder is shown.
     */
    public void loadAvatar(Context context, ImageView imageView) {
        // Goes local when there is no path or loggedIn is FALSE; a null loggedIn, as for group
        // members from JSON without that key, still goes to the server.
        if (avatarFile == null || avatarFile.isEmpty() || Boolean.FALSE.equals(loggedIn)) {
            Utility.setHugeBitmap(imageView, avatarFile, R.drawable.platzhalter_user);
            return;
        }
        // Here avatarFile is non-empty and loggedIn is TRUE or null.
        loadServerPic(context, imageView, avatarFile, R.drawable.platzhalter_user);
    }

    /**
     * For other users, such as group members.
     */
    public void loadAvatar(ImageView imageView) {
        // Takes the context from the view, which is all loadAvatar needs.
        loadAvatar(imageView.getContext(), imageView);
    }

    /**
     * Like Bike.loadBikePic, for the user's own bike picture.
     */
    public void loadBikePic(Activity activity, ImageView imageView) {
        // Stricter than loadAvatar: only loggedIn TRUE goes to the server, so null falls back to
        // the local file just like FALSE.
        if (bikePicPath == null || bikePicPath.isEmpty() || !Boolean.TRUE.equals(loggedIn)) {
            Utility.setHugeBitmap(imageView, bikePicPath, R.drawable.platzhalter_bike_padded);
            return;
        }
        // Reached only with a non-empty path while logged in.
        loadServerPic(activity, imageView, bikePicPath, R.drawable.platzhalter_bike_padded);
    }

    /**
     * On failure the path is tried as a local file, which it is right after a picture was chosen
     * while logged in, and else the placeholder is shown.
     */
    private static void loadServerPic(Context context, ImageView imageView, String path, int placeholder) {
        // Static so it holds no reference to the user; the callback keeps only the view, the path
        // and the placeholder.
        RequestHelper.getImage(context, Url.host() + path, new RequestHelper.ImageRequest() {
            @Override
            public void onSuccess(Drawable image, String imageUrl) {
                imageView.setImageDrawable(image);
                // CENTER_CROP is set only for server pictures; the local fallback leaves the scale
                // type to setHugeBitmap.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onFail() {
                Log.d("PICTURE", "FAIL - online Filepath " + Url.host() + path);
                // The same relative path is then read as a local file.
                Utility.setHugeBitmap(imageView, path, placeholder);
            }
        });
    }
}
