/*
 * Declares the account and bike calls to the backend as a Retrofit interface; a Retrofit
 * RestAdapter supplies the implementation, and each method sends one HTTP request and reports the
 * result asynchronously through the Callback passed last. Methods marked FormUrlEncoded send their
 * Field arguments as form fields, and Multipart methods send Part arguments as separate parts.
 * Calls made after login carry the session token in the X-Auth-Token header, while login,
 * registration and password reset take none.
 */
package com.ixredex.suzuki_app.http;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.constants.Bike;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * Wrapper for authentication related service calls.
 */
public interface IAuth {
	/**
	 * The email argument goes out under the form field name "name", not "email".
	 */
	@FormUrlEncoded
	@POST("/login")
	public void login(@Field("name") String email, @Field("password") String password,
                      Callback<JsonElement> callback);
	
	/**
	 * Sends only the token header and no body, so the server can answer from the token alone.
	 */
	@GET("/auth")
	public void auth(@Header("X-Auth-Token") String authToken, Callback<JsonElement> callback);

	@FormUrlEncoded
	@POST("/login_facebook")
	public void facebookLogin(@Field("token") String token, @Field("name") String name,
					   @Field("email") String email, Callback<JsonElement> callback);

	/**
	 * The header token comes from the Facebook login, and the username argument is sent as the
	 * "email" field alongside the password.
	 */
	@FormUrlEncoded
	@POST("/migrate_facebook")
	void facebookMigrationLogin(@Header("X-Auth-Token") String token, @Field("email") String username,
								@Field("password") String password, Callback<JsonElement> callback);
	
	@FormUrlEncoded
	@POST("/register")
	public void register(@Field("email") String email, @Field("password") String password, 
						 @Field("name") String name,  Callback<JsonElement> callback);


	/**
	 * Needs no token; the email field is the only input.
	 */
	@FormUrlEncoded
	@POST("/user/reset_password")
	public void forgotPassword(@Field("email") String email, Callback<JsonElement> callback);
	

	/**
	 * The testing flag is an int form field, so callers pass 0 or 1 rather than a boolean.
	 */
	@FormUrlEncoded
	@POST("/push/registerGCM/")
	public void registerGCM(@Header("X-Auth-Token") String token,
							@Field("token_value") String gcm_registration_token,
							@Field("bundle_identifier") String bundle_identifier,
							@Field("sender_id") String sender_id,
							@Field("testing") int testing,
							@Field("language") String lang,
							Callback<JsonElement> callback);

	/**
	 * Each map entry becomes its own form field, so one call can change any set of profile values.
	 */
	@FormUrlEncoded
	@POST("/user/update_profile")
	public void updateProfile(@Header("X-Auth-Token") String token,
							  @FieldMap Map<String, Object> params,
							  Callback<JsonElement> callback);

	/**
	 * Posts to the same path as updateProfile and is told apart only by the password and
	 * new_password fields.
	 */
	@FormUrlEncoded
	@POST("/user/update_profile")
	public void changePassword(@Header("X-Auth-Token") String token,@Field("password") String password,
									@Field("new_password") String new_password, Callback<JsonElement> callback);

	/**
	 * The image goes in the multipart part named "avatar".
	 */
	@Multipart
	@POST("/user/avatar/upload")
	public void uploadAvatar(@Header("X-Auth-Token") String token, @Part("avatar") TypedFile typedFile,
							 Callback<JsonElement> callback);

	/**
	 * The token is sent twice, once as the header and once as a form field named "X-Auth-Token".
	 */
	@FormUrlEncoded
	@POST("/user/avatar/delete")
	public void deleteAvatar(@Header("X-Auth-Token") String token,@Field("X-Auth-Token") String xauth,
							 Callback<JsonElement> callback);

	/**
	 * Like deleteAvatar, this sends the token both as the header and as a form field.
	 */
	@FormUrlEncoded
	@POST("/user/delete")
	public void delete(@Header("X-Auth-Token") String token,@Field("X-Auth-Token") String xauth,
							 Callback<JsonElement> callback);

	@FormUrlEncoded
	@POST("/user/bikes/delete")
	public void deleteBike(@Header("X-Auth-Token") String token, @Field("bike_id") String id,
						   Callback<Bike> callback);


	@GET("/user/bikes")
	public void getBikes(@Header("X-Auth-Token") String token,
						   Callback<JsonElement> callback);

	/**
	 * Sends the same bike fields as editBike except bike_id, which a new bike does not have yet.
	 */
	@FormUrlEncoded
	@POST("/user/bikes/create")
	public void createBike(@Header("X-Auth-Token") String token,
						   @Field("bike_registration") String reg,
						   @Field("bike_type") String model,
						   @Field("bike_last_hu") String lastHU,
						   @Field("bike_year") int year,
						   @Field("bike_unique_id") String id,
						   Callback<Bike> callback);

	@FormUrlEncoded
	@POST("/user/bikes/edit")
	public void editBike(@Header("X-Auth-Token") String token,
						   @Field("bike_id") String id,
						   @Field("bike_registration") String reg,
						   @Field("bike_type") String model,
						   @Field("bike_last_hu") String lastHU,
						   @Field("bike_year") int year,
						   @Field("bike_unique_id") String uniqueId,
						   Callback<Bike> callback);

	@FormUrlEncoded
	@POST("/user/bike/set_default")
	public void defaultBike(@Header("X-Auth-Token") String token,
						   @Field("bike_id") String id,
						   Callback<Bike> callback);


	/**
	 * The bike id and the image file travel as two parts of a single multipart request.
	 */
	@Multipart
	@POST("/user/bike/upload_image")
	void uploadBikeImage(@Header("X-Auth-Token") String token, @Part("bike_id") String bike_id, @Part("bike") TypedFile typedFile, Callback<JsonElement> callback);

	@FormUrlEncoded
	@POST("/user/bike/delete_image")
	void deleteBikeImage(@Header("X-Auth-Token") String token, @Field("bike_id") String bike_id, Callback<JsonElement> callback);

	/**
	 * Startup is an int form field sent with the coordinates and text.
	 */
	@FormUrlEncoded
	@POST("/user/location")
	public void location(	@Header("X-Auth-Token") String token,
							@Field("latitude") double latitude,
							@Field("longitude") double longitude,
							@Field("text") String text,
							@Field("startup") int startup,
							Callback<JsonElement> callback);


	@FormUrlEncoded
	@POST("/user/dealer")
	void saveFavDealer(@Header("X-Auth-Token") String token, @Field("dealer_nr") int nr,
					 Callback<JsonElement> callback);
}
