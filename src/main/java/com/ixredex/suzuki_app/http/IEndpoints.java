/*
 * Declares the model, push setting, route, dealer, beacon and geo calls as a Retrofit interface,
 * with each method sending one request and reporting back through the Callback passed last. Calls
 * about the user's own data send the session token in the X-Auth-Token header, while public lists
 * such as models, dealers, beacons and geo entries send none. Route recording needs two steps in
 * order: startRoute makes a route, and appendToRoute then adds points to it by route_id.
 */
package com.ixredex.suzuki_app.http;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.constants.Dealer;
import com.ixredex.suzuki_app.constants.Model;
import com.ixredex.suzuki_app.constants.PictureDump;
import com.ixredex.suzuki_app.constants.PushSettings;
import com.ixredex.suzuki_app.constants.RouteDetail;
import com.ixredex.suzuki_app.constants.Routes;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * Wrapper for general service calls.
 */
public interface IEndpoints {

    /**
     * Public list, so there is no token header.
     */
    @GET("/models")
    void getModels(Callback<List<Model>> callback);

	@GET("/push/settings")
	void getPushSettings(@Header("X-Auth-Token") String token, Callback<PushSettings> callback);
	
	
	/**
	 * Each notification category is its own int field, and all eight are sent on every update.
	 */
	@FormUrlEncoded
	@POST("/push/update_settings")
	void postPushSettings(@Header("X-Auth-Token") String token,
                          @Field("news") int news,
                          @Field("events") int events,
                          @Field("chat") int chat,
                          @Field("group_activity") int group_activity,
                          @Field("tours") int tours,
                          @Field("system") int system,
                          @Field("social") int social,
                          @Field("personal") int personal,
                          Callback<JsonElement> callback);

	/**
	 * The route id and the picture file are sent as two multipart parts, and the reply is decoded
	 * as a PictureDump.
	 */
	@Multipart
	@POST("/routes/add_picture")
	void uploadRoutePicture(@Header("X-Auth-Token") String token, @Part("route_id") int route_id, @Part("pic") TypedFile typedFile, Callback<PictureDump> callback);

	@GET("/routes/list_own")
	public void getOwnRoutes(@Header("X-Auth-Token") String token, Callback<Routes> callback);

	/**
	 * Uses POST so the group id can travel as a form field, even though the call only reads data.
	 */
	@FormUrlEncoded
	@POST("/routes/list")
	void getGroupRoutes(@Header("X-Auth-Token") String token, @Field("group_id") int id, Callback<Routes> callback);

	@FormUrlEncoded
	@POST("/routes/detail")
	void getRouteDetail(@Header("X-Auth-Token") String token, @Field("route_id") int id, Callback<RouteDetail> callback);

	@FormUrlEncoded
	@POST("/routes/detail_gpx")
	void getRouteDetailGPX(@Header("X-Auth-Token") String token, @Field("route_id") int id, Callback<JsonElement> callback);

	@FormUrlEncoded
	@POST("/routes/share_group")
	void shareRoute(@Header("X-Auth-Token") String token, @Field("route_id") int route_id, @Field("group_id") int group_id, Callback<RouteDetail> callback);

	@FormUrlEncoded
	@POST("/routes/delete")
	void deleteRoute(@Header("X-Auth-Token") String token, @Field("route_id") int route_id, Callback<RouteDetail> callback);

	/**
	 * Sends no route_id; the new route's id comes back in the RouteDetail. Each measurement series
	 * is packed into one string field.
	 */
	@FormUrlEncoded
	@POST("/routes/start")
	void startRoute(@Header("X-Auth-Token") String token, @Field("waypoints") String waypoints, @Field("altitudes") String altitude, @Field("dispersions") String dispersions, @Field("alignments") String alignment, @Field("satellites_available") String satellites, @Field("timestamps") String timestamps, @Field("speed") String speed, Callback<RouteDetail> callback);

    /**
     * Sends the same point fields as startRoute plus route_id and a finalize flag.
     */
    @FormUrlEncoded
    @POST("/routes/append")
    void appendToRoute(@Header("X-Auth-Token") String token, @Field("route_id") int route_id, @Field("waypoints") String waypoints, @Field("altitudes") String altitude, @Field("dispersions") String dispersions, @Field("alignments") String alignment, @Field("satellites_available") String satellites, @Field("timestamps") String timestamps, @Field("speed") String speed, @Field("finalize") int finalize, Callback<RouteDetail> callback);

	/**
	 * Same path as the shorter overload, but also sends distance, duration and average speed with
	 * the points.
	 */
	@FormUrlEncoded
	@POST("/routes/append")
	void appendToRoute(@Header("X-Auth-Token") String token, @Field("route_id") int route_id, @Field("waypoints") String waypoints, @Field("altitudes") String altitude, @Field("dispersions") String dispersions, @Field("alignments") String alignment, @Field("satellites_available") String satellites, @Field("timestamps") String timestamps, @Field("speed") String speed, @Field("finalize") int finalize, @Field("distance") double distance, @Field("duration") long duration, @Field("avg_speed") double averageSpeed, Callback<RouteDetail> callback);

	@FormUrlEncoded
	@POST("/routes/remove_picture")
	void removeRoutePicture(@Header("X-Auth-Token") String token, @Field("route_id") int route_id, @Field("pic_id") int pic_id, Callback<JsonElement> callback);

	@FormUrlEncoded
	@POST("/routes/edit")
	void editRoute(@Header("X-Auth-Token") String token, @Field("route_id") int route_id, @Field("name") String name, @Field("description") String description, Callback<RouteDetail> callback);

	@GET("/beacons/list")
	void getBcnList(Callback<JsonElement> callback);

	@GET("/dealers")
	void getDealers(Callback<List<Dealer>> callback);

	@GET("/geo/list")
	void getGeoList(Callback<JsonElement> callback);

	/**
	 * The geo_id argument fills the {geo_id} segment of the path.
	 */
	@GET("/geo/{geo_id}/detail")
	void getGeoDetail(@Path("geo_id") int geo_id, Callback<JsonElement> callback);

	/**
	 * The version and operating system fill the two path segments, and the token goes in the
	 * header.
	 */
	@GET("/update_notes/{version_nr}/{os}")
	void getUpdateNotes(@Header("X-Auth-Token") String token, @Path("version_nr") String version_nr, @Path("os") String os, Callback<JsonElement> callback);
}
