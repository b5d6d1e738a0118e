/*
 * Declares the asynchronous Retrofit calls for group management, group chat and route sharing. A
 * RestAdapter built elsewhere turns each method into an HTTP request and delivers the parsed reply
 * to the given Callback. Every call sends the session token as the X-Auth-Token header, and most
 * send their arguments as form fields in a POST body.
 */
package com.ixredex.suzuki_app.http;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.constants.ChatMessage;
import com.ixredex.suzuki_app.constants.Group;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IGroups {

    /**
     * Fields whose names end in "[]" take a list and are sent as one repeated form field per
     * element, so userIds [3, 7] becomes user_ids[]=3&user_ids[]=7.
     */
    @FormUrlEncoded
    @POST("/groups/create")
    void create(@Header("X-Auth-Token") String authToken, @Field("name") String name, @Field("user_ids[]") List<Integer> userIds, Callback<GroupResponse> callBack);

    /**
     * A plain GET whose only parameter is the token header.
     */
    @GET("/groups/list")
    void list(@Header("X-Auth-Token") String authToken, Callback<GroupResponse> callBack);

    @FormUrlEncoded
    @POST("/groups/details")
    void details(@Header("X-Auth-Token") String authToken, @Field("group_id") int groupId, Callback<Group> callBack);

    @FormUrlEncoded
    @POST("/groups/memberlist")
    void memberlist(@Header("X-Auth-Token") String authToken, @Field("group_id") int groupId, Callback<Group> callBack);

    @FormUrlEncoded
    @POST("/groups/add_members")
    void addMembers(@Header("X-Auth-Token") String authToken, @Field("group_id") int group_id, @Field("user_ids[]") List<Integer> userIds, Callback<JsonElement> callBack);

    @FormUrlEncoded
    @POST("/groups/remove_member")
    void removeMember(@Header("X-Auth-Token") String authToken, @Field("group_id") int groupId, @Field("remove_user_ids[]") List<Integer> removeUserId, Callback<JsonElement> callBack);

    @FormUrlEncoded
    @POST("/groups/change_admin")
    void changeAdmin(@Header("X-Auth-Token") String authToken, @Field("group_id") int groupId, @Field("new_admin_id") int newAdminId, Callback<JsonElement> callback);

    @FormUrlEncoded
    @POST("/groups/leave")
    void leave(@Header("X-Auth-Token") String authToken, @Field("group_id") int groupId, Callback<JsonElement> callback);

    @FormUrlEncoded
    @POST("/groups/delete")
    void delete(@Header("X-Auth-Token") String authToken, @Field("group_id") int groupId, Callback<JsonElement> callback);

    /**
     * Both toggleLocation overloads hit the same path; this one sends only group_id, while the
     * next one also sends the on field.
     */
    @FormUrlEncoded
    @POST("/groups/toggle_location")
    void toggleLocation(@Header("X-Auth-Token") String authToken, @Field("group_id") int groupId, Callback<JsonElement> callback);

    @FormUrlEncoded
    @POST("/groups/toggle_location")
    void toggleLocation(@Header("X-Auth-Token") String authToken, @Field("group_id") int groupId, @Field("on") int on, Callback<JsonElement> callback);

    @FormUrlEncoded
    @POST("/groups/join")
    void joinGroup(@Header("X-Auth-Token") String authToken, @Field("access_code") String accessCode, Callback<GroupResponse> callback);

    @FormUrlEncoded
    @POST("/groups/contactlist")
    void contactlist(@Header("X-Auth-Token") String authToken, @Field("facebook_ids[]") List<String> facebookIds, @Field("email_addresses[]") List<String> emailAddresses, @Field("phone_nrs[]") List<String> phoneNumbers, Callback<GroupResponse> callback);

    @FormUrlEncoded
    @POST("/routes/share_group")
    void shareRoute(@Header("X-Auth-Token") String authToken, @Field("route_id") int routeId, @Field("group_id") int groupId, Callback<JsonElement> callback);

    /**
     * {group_id} in the path is replaced by the groupId argument, so 12 gives
     * /group_chat/12/check; the timestamp argument goes out as a form field named "field".
     */
    @FormUrlEncoded
    @POST("/group_chat/{group_id}/check")
    void checkChat(@Header("X-Auth-Token") String authToken, @Path("group_id") int groupId, @Field("field") String timestamp, Callback<GroupResponse> callback);

    @FormUrlEncoded
    @POST("/group_chat/{group_id}/send")
    void sendChat(@Header("X-Auth-Token") String authToken, @Path("group_id") int groupId, @Field("text") String text, Callback<ChatMessage> callback);

    /**
     * offset and limit are appended as query parameters, e.g. ?offset=0&limit=20, and the reply is
     * parsed as a list of chat messages.
     */
    @GET("/group_chat/{group_id}/show")
    void showChat(@Header("X-Auth-Token") String authToken, @Path("group_id") int groupId, @Query("offset") int offset, @Query("limit") int limit, Callback<List<ChatMessage>> callback);

    /**
     * Takes the same offset and limit query as showChat, but on the path that ends in /1.
     */
    @GET("/group_chat/{group_id}/show/1")
    void showChatWithoutRead(@Header("X-Auth-Token") String authToken, @Path("group_id") int groupId, @Query("offset") int offset, @Query("limit") int limit, Callback<List<ChatMessage>> callback);
}
