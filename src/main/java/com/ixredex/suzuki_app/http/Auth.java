/*
 * Static wrappers around the Retrofit service interface IAuth, covering login, push registration,
 * profile, location, avatar and bike requests. Each call builds a fresh RestAdapter and IAuth
 * proxy, so no state is shared between requests. Login-style calls and getBikes wrap the caller's
 * raw Callback in a Callback<JsonElement>. That wrapper turns the JSON into a User (parseAuthUser
 * or parseUser) or a List<Bike> (parseBikes) before calling success. Failures are forwarded
 * unchanged as RetrofitError. The remaining calls hand the caller's callback straight to IAuth, so
 * it receives whatever type IAuth declares.
 */
package com.ixredex.suzuki_app.http;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.constants.Bike;
import com.ixredex.suzuki_app.constants.Dealer;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class Auth {

    /**
     * Nothing is cached, and Url.get() is read on every request, so each call uses whatever
     * endpoint it returns at that moment.
     */
    private static RestAdapter getRestAdapter() {
        return new RestAdapter.Builder().setEndpoint(Url.get()).build();
    }

    /**
     * The caller's callback gets a User, not JSON, and its token comes from the response's
     * auth_token key.
     */
    public static void login(String login, String password, final Callback callback){
        getRestAdapter().create(IAuth.class).login(login, password, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonObject, Response response) {
                // If the body is not a JSON object, or a field fails to convert, the exception
                // escapes success() and the caller's callback is never invoked.
                callback.success(parseAuthUser(jsonObject), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Unlike the login calls, the raw JsonElement is passed on unparsed, with a debug log on both
     * paths.
     */
    public static void registerGCM(String authToken, String registrationToken, String bundleIdentifier, String senderId, final Callback callback) {
        // The two arguments after senderId are fixed at 0 and "de", so callers cannot choose them.
        getRestAdapter().create(IAuth.class).registerGCM(authToken, registrationToken, bundleIdentifier, senderId, 0, "de", new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonObject, Response response) {
                Log.d("GCM_Auth", "registerGCM - success" + '\n' + jsonObject + "\n" + response);
                callback.success(jsonObject, response);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("GCM_Auth", "registerGCM - failure" + '\n' + "\t" + error);
                callback.failure(error);
            }
        });
    }

    /**
     * Reads the top-level auth_token, then the nested "user" object, key by key. A missing key
     * leaves the User's default value in place. Keys without an isJsonNull check (nickname, email,
     * oauth_site, avatar_edited, bike_edited, user_id, driver_since) must be non-null when
     * present, because getAsString or getAsInt on a JSON null throws. Any exception propagates to
     * the caller.
     */
    private static User parseAuthUser(JsonElement jsonObject) {
        User user = new User();
        // parseUser overwrites this token afterwards, so for auth() the response's auth_token is
        // ignored.
        if(jsonObject.getAsJsonObject().has("auth_token")){
            user.setToken(jsonObject.getAsJsonObject().get("auth_token").getAsString());
        }
        // Without a "user" object, the result carries only the token (if any) and the logged-in
        // flag.
        if(jsonObject.getAsJsonObject().has("user")){
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("nickname")){
                user.setName(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("nickname").getAsString());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("email")){
                user.setEmail(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("email").getAsString());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("oauth_site")){
                user.setLoginSite(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("oauth_site").getAsString());
            }
            // For null-checked keys such as this one, a JSON null is treated like an absent key,
            // and the default is kept.
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("avatar_file") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("avatar_file").isJsonNull()){
                user.setAvatarFile(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("avatar_file").getAsString());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("avatar_edited")){
                user.setUserPicEdited(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("avatar_edited").getAsString());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("bike_file") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("bike_file").isJsonNull()){
                user.setBikePicPath(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("bike_file").getAsString());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("bike_edited")){
                user.setBikePicEdited(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("bike_edited").getAsString());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("last_name") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("last_name").isJsonNull()){
                user.setLastName(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("last_name").getAsString());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("first_name") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("first_name").isJsonNull()){
                user.setFirstName(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("first_name").getAsString());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("city") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("city").isJsonNull()){
                // The address, phone and insurance text fields go through Utility.jsonAsString
                // instead of getAsString.
                user.setCity(Utility.jsonAsString(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("city")));
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("zip") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("zip").isJsonNull()){
                // Gson's getAsInt also parses a numeric string, so "12345" gives 12345. A
                // non-numeric string throws NumberFormatException out of this method.
                user.setZip(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("zip").getAsInt());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("street") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("street").isJsonNull()){
                user.setStreet(Utility.jsonAsString(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("street")));
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("nr") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("nr").isJsonNull()){
                user.setHouseNumber(Utility.jsonAsString(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("nr")));
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("phone_number") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("phone_number").isJsonNull()){
                user.setPhoneNumber(Utility.jsonAsString(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("phone_number")));
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("insurance") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("insurance").isJsonNull()){
                user.setInsurance(Utility.jsonAsString(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("insurance")));
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("insurance_nr") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("insurance_nr").isJsonNull()){
                user.setInsuranceNumber(Utility.jsonAsString(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("insurance_nr")));
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("insurance_phone") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("insurance_phone").isJsonNull()){
                user.setInsurancePhoneNumber(Utility.jsonAsString(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("insurance_phone")));
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("consent_email") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_email").isJsonNull()){
                // Consent flags are expected as JSON booleans. A string is parsed by
                // Boolean.parseBoolean, so "true" gives true, while a numeric 1 would read as
                // false.
                user.setConsentEmail(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_email").getAsBoolean());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("consent_use") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_use").isJsonNull()){
                user.setConsentUse(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_use").getAsBoolean());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("consent_sms_mms") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_sms_mms").isJsonNull()){
                user.setConsentSmsMms(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_sms_mms").getAsBoolean());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("consent_survey") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_survey").isJsonNull()){
                user.setConsentSurvey(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_survey").getAsBoolean());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("consent_phonecall") && !jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_phonecall").isJsonNull()){
                user.setConsentPhonecall(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("consent_phonecall").getAsBoolean());
            }
            // Each bike needs all seven keys read below. One missing or null key makes that bike's
            // read throw, and the bike is silently skipped. The list is set even when it ends up
            // empty.
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("bikes")){
                List<Bike> bikes = new ArrayList<Bike>();
                // If "bikes" is not an array, getAsJsonArray throws outside the per-bike try, and
                // the whole parse fails.
                for(JsonElement element: jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("bikes").getAsJsonArray()){
                    try{
                        bikes.add(new Bike(
                                element.getAsJsonObject().get("bike_id").getAsInt(),
                                element.getAsJsonObject().get("bike_year").getAsInt(),
                                element.getAsJsonObject().get("bike_registration").getAsString(),
                                element.getAsJsonObject().get("bike_last_hu").getAsString(),
                                element.getAsJsonObject().get("bike_unique_id").getAsString(),
                                element.getAsJsonObject().get("bike_type").getAsString(),
                                element.getAsJsonObject().get("order").getAsInt()
                        ));
                    }catch(Exception ignored){}
                }
                user.setBikes(bikes);
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("user_id")){
                user.setUserID(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("user_id").getAsInt());
            }
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("driver_since")){
                user.setDriverSince(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("driver_since").getAsString());
            }
            // Gson maps the object onto Dealer by field names. A JSON null here gives a null
            // dealer rather than skipping the setter.
            if(jsonObject.getAsJsonObject().get("user").getAsJsonObject().has("fav_dealer")){
                Gson gson = new Gson();
                Dealer myDealer = gson.fromJson(jsonObject.getAsJsonObject().get("user").getAsJsonObject().get("fav_dealer"), Dealer.class);
                user.setMyDealer(myDealer);
            }
        }
        // The flag is set whenever parsing gets this far, even if the response held neither a
        // token nor a user.
        user.setLoggedIn(true);
        return user;
    }

    /**
     * Parses like parseAuthUser, then replaces the token with the one the client already holds.
     */
    private static User parseUser(JsonElement jsonObject, String token) {
        User user = parseAuthUser(jsonObject);
        user.setToken(token);
        return user;
    }

    /**
     * Parses the getBikes response, whose "bikes" array sits at the top level. A missing key gives
     * an empty list. Unlike the bike list in parseAuthUser, this builds nine-argument Bikes that
     * include the image file and the default flag.
     */
    private static List<Bike> parseBikes(JsonElement jsonObject) {
        // The whole response body is written to the debug log.
        Log.d("PARSE_BIKES", "Object: " + jsonObject.toString());
        List<Bike> bikes = new ArrayList<Bike>();
        if(jsonObject.getAsJsonObject().has("bikes")) {
            for(JsonElement element: jsonObject.getAsJsonObject().get("bikes").getAsJsonArray()){
                // Each optional string defaults to "" when its key is missing, null or not a
                // string, because any exception from the read is swallowed.
                String registration = "";
                try {
                    registration = element.getAsJsonObject().get("bike_registration").getAsString();
                } catch(Exception ignored) { }
                String lastHu = "";
                try {
                    lastHu = element.getAsJsonObject().get("bike_last_hu").getAsString();
                } catch(Exception ignored) { }
                String uniqueId = "";
                try {
                    uniqueId = element.getAsJsonObject().get("bike_unique_id").getAsString();
                } catch(Exception ignored) { }
                String type = "";
                try {
                    type = element.getAsJsonObject().get("bike_type").getAsString();
                } catch(Exception ignored) { }
                String file = "";
                try {
                    file = element.getAsJsonObject().get("bike_file").getAsString();
                } catch(Exception ignored) { }
                // bike_id, bike_year, order and default_bike are required. If this attempt throws,
                // the retry reads them again with a blank registration, HU and file. A bike whose
                // retry throws too is dropped and the rest are kept.
                try{
                    bikes.add(new Bike(
                            element.getAsJsonObject().get("bike_id").getAsInt(),
                            element.getAsJsonObject().get("bike_year").getAsInt(),
                            registration,
                            lastHu,
                            uniqueId,
                            type,
                            element.getAsJsonObject().get("order").getAsInt(),
                            file,
                            element.getAsJsonObject().get("default_bike").getAsBoolean()
                    ));
                }catch(Exception e){
                    // The retry reads the same required keys again and reads bike_unique_id and
                    // bike_type with no "" fallback.
                    try{
                        bikes.add(new Bike(
                                element.getAsJsonObject().get("bike_id").getAsInt(),
                                element.getAsJsonObject().get("bike_year").getAsInt(),
                                "",
                                "",
                                element.getAsJsonObject().get("bike_unique_id").getAsString(),
                                element.getAsJsonObject().get("bike_type").getAsString(),
                                element.getAsJsonObject().get("order").getAsInt(),
                                "",
                                element.getAsJsonObject().get("default_bike").getAsBoolean()
                        ));
                    }catch(Exception ignored){}
                }
            }
        }
        return bikes;
    }

    /**
     * On success the response is parsed the same way as a password login.
     */
    public static void facebookLogin(String token, String uid, String email, final Callback callback){
        getRestAdapter().create(IAuth.class).facebookLogin(token, uid, email, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonObject, Response response) {
                callback.success(parseAuthUser(jsonObject), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The User keeps the token passed in, not any auth_token from the response.
     */
    public static void facebookMigrationLogin(final String token, String email, String password, final Callback callback){
        getRestAdapter().create(IAuth.class).facebookMigrationLogin(token, email, password, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonObject, Response response) {
                User user = parseAuthUser(jsonObject);
                user.setToken(token);
                callback.success(user, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Pass-through: the caller's callback receives IAuth's declared result type directly.
     */
    public static void forgotPassword(String email, Callback callback){
        getRestAdapter().create(IAuth.class).forgotPassword(email, callback);
    }

    /**
     * Checks a stored token with the server. The resulting User keeps the given token even if the
     * response carries a different auth_token.
     */
    public static void auth(final String token, final Callback callback){
        getRestAdapter().create(IAuth.class).auth(token, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonObject, Response response) {
                callback.success(parseUser(jsonObject, token), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Pass-through, with the caller's callback handed straight to IAuth.
     */
    public static void changePassword(String token, String oldPassword, String password, Callback callback){
        getRestAdapter().create(IAuth.class).changePassword(token, oldPassword, password, callback);
    }

    /**
     * Builds a sparse parameter map, so only fields with a value are sent. Every String argument
     * must be non-null because isEmpty() is called on each, and a null throws NullPointerException
     * before any request is made.
     */
    public static void updateProfile(String token, String name, String driverSince, String firstName, String lastName, String street, String nr, Integer zip, String city, String phoneNumber, Boolean consentUse, Boolean consentPhonecall, Boolean consentEmail, Boolean consentSmsMms, Boolean consentSurvey, String insurance, String insuranceNumber, String insurancePhone, Callback callback){
        Map<String, Object> params = new HashMap<String, Object>();
        // An empty string is left out of the map, so this method never sends an empty value for a
        // text field.
        if(!name.isEmpty()) {
            params.put("name", name);
        }
        if(!driverSince.isEmpty()) {
            params.put("driver_since", driverSince);
        }
        if(!firstName.isEmpty()) {
            params.put("first_name", firstName);
        }
        if(!lastName.isEmpty()) {
            params.put("last_name", lastName);
        }
        if(!street.isEmpty()) {
            params.put("street", street);
        }
        if(!nr.isEmpty()) {
            params.put("nr", nr);
        }
        // A null or non-positive zip is left out. For example, 0 and -5 are both omitted, while
        // 10115 is sent.
        if(zip != null && zip > 0) {
            params.put("zip", zip);
        }
        if(!city.isEmpty()) {
            params.put("city", city);
        }
        if(!phoneNumber.isEmpty()) {
            params.put("phone_number", phoneNumber);
        }
        if(consentUse != null) {
            // A null Boolean means "not sent". Otherwise true becomes 1 and false becomes 0, so
            // consentUse=false puts consent_use=0.
            params.put("consent_use", (consentUse)?1:0);
        }
        if(consentPhonecall != null) {
            params.put("consent_phonecall", (consentPhonecall)?1:0);
        }
        if(consentEmail != null) {
            params.put("consent_email", (consentEmail)?1:0);
        }
        if(consentSmsMms != null) {
            params.put("consent_sms_mms", (consentSmsMms)?1:0);
        }
        if(consentSurvey != null) {
            params.put("consent_survey", (consentSurvey)?1:0);
        }
        if(!insurance.isEmpty()) {
            params.put("insurance", insurance);
        }
        if(!insuranceNumber.isEmpty()) {
            params.put("insurance_nr", insuranceNumber);
        }
        if(!insurancePhone.isEmpty()) {
            params.put("insurance_phone", insurancePhone);
        }
        // The map goes to IAuth together with the token, and the caller's callback receives
        // IAuth's declared type.
        getRestAdapter().create(IAuth.class).updateProfile(token, params, callback);
    }

    public static void saveFavDealer(String token, int dealerID, Callback callback){
        getRestAdapter().create(IAuth.class).saveFavDealer(token, dealerID, callback);
    }

    /**
     * New accounts are parsed into a User the same way as a login.
     */
    public static void register(String email, String password, String name, final Callback callback){
        getRestAdapter().create(IAuth.class).register(email, password, name, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonObject, Response response) {
                callback.success(parseAuthUser(jsonObject), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The same token fills both of IAuth.delete's first two parameters. deleteAvatar does the
     * same.
     */
    public static void delete(String token, Callback callback){
        getRestAdapter().create(IAuth.class).delete(token, token, callback);
    }

    /**
     * Sends 0 as the fifth argument to IAuth.location. locationOnStartup uses the same endpoint
     * with 1 and an empty event string.
     */
    public static void location(String token, double latitude, double longitude, String event, Callback callback){
        getRestAdapter().create(IAuth.class).location(token, latitude, longitude, event, 0, callback);
    }

    public static void locationOnStartup(String token, double latitude, double longitude, Callback callback){
        getRestAdapter().create(IAuth.class).location(token, latitude, longitude, "", 1, callback);
    }

    public static void deleteAvatar(String token, Callback callback){
        getRestAdapter().create(IAuth.class).deleteAvatar(token, token, callback);
    }

    /**
     * The TypedFile is handed to IAuth unchanged, and the callback is passed straight through.
     */
    public static void uploadAvatar(String token, final TypedFile file, Callback callback){
        getRestAdapter().create(IAuth.class).uploadAvatar(token, file, callback);
    }

    public static void getBikes(String authToken, final Callback callback) {
        // The caller's callback receives a List of Bike.
        getRestAdapter().create(IAuth.class).getBikes(authToken, new retrofit.Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonObject, Response response) {
                // The list may be shorter than the server's array, because parseBikes drops bikes
                // that fail to read.
                callback.success(parseBikes(jsonObject), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Like the other bike calls below, this passes the caller's callback straight to IAuth, so it
     * receives IAuth's declared type, not parsed Bike objects.
     */
    public static void createBike(String authToken, String registration, String type, String lastHU, int year, String uniqueId, Callback callback) {
        getRestAdapter().create(IAuth.class).createBike(authToken, registration, type, lastHU, year, uniqueId, callback);
    }

    /**
     * The bike id is passed as a String here, although parseBikes reads bike_id as an int.
     */
    public static void editBike(String authToken, String bikeID, String registration, String type, String lastHU, int year, String uniqueId, Callback callback) {
        getRestAdapter().create(IAuth.class).editBike(authToken, bikeID, registration, type, lastHU, year, uniqueId, callback);
    }

    public static void deleteBike(String authToken, String id, Callback callback) {
        getRestAdapter().create(IAuth.class).deleteBike(authToken, id, callback);
    }

    public static void defaultBike(String authToken, String id, Callback callback) {
        getRestAdapter().create(IAuth.class).defaultBike(authToken, id, callback);
    }

    public static void uploadBikeImage(String authToken, String id, final TypedFile image, Callback callback) {
        getRestAdapter().create(IAuth.class).uploadBikeImage(authToken, id, image, callback);
    }

    public static void deleteBikeImage(String authToken, String id, Callback callback) {
        getRestAdapter().create(IAuth.class).deleteBikeImage(authToken, id, callback);
    }
}
