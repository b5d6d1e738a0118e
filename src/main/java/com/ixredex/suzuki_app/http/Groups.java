package com.ixredex.suzuki_app.http;

import android.util.Log;

import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.constants.ChatMessage;
import com.ixredex.suzuki_app.constants.Group;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit wrapper for group related service calls.
 */
public class Groups{
	/**
	 * Lists the groups visible to the user token.
	 */
	public static void list(String token, Callback<GroupResponse> callback){
		IGroups().list(token, callback);
	}
	
	/**
	 * Creates a group with the given name and member ids.
	 */
	public static void create(String token, String name, List<Integer> members,Callback<GroupResponse> callback){
		IGroups().create(token, name, members, callback);
	}

    /**
     * Leaves a group.
     * @param token The user token.
     * @param groupid The user's group.
     * @param callback Will be called once the group is left.
     */
	public static void leave(String token, int groupid,Callback<JsonElement> callback){
		IGroups().leave(token, groupid, callback);
	}

    /**
     * Toggle an admin status in a group.
     * @param token The user token.
     * @param groupid The the group.
     * @param memberid The group member to change the administrator privileges of.
     * @param callback Will be called once the admin status is toggled.
     */
	public static void changeAdmin(String token, int groupid ,int memberid, Callback<JsonElement> callback){
		IGroups().changeAdmin(token, groupid, memberid, callback);
	}

    /**
     * Delete a group.
     * @param token The user token.
     * @param groupid The group (to be deleted).
     * @param callback Will be called once the group is deleted.
     */
	public static void delete(String token, int groupid ,Callback<JsonElement> callback){
		IGroups().delete(token, groupid, callback);
	}

    /**
     * Get details about a group.
     * @param token The user token.
     * @param groupid The previously selected group.
     * @param callback Will be called once the details are downloaded.
     */
	public static void details(String token,int groupid,Callback<Group> callback){
		IGroups().details(token, groupid, callback);
	}

    /**
     * Get details about a group's members.
     * @param token The user token.
     * @param groupid The previously selected group.
     * @param callback Will be called once the member list is downloaded.
     */
	public static void memberlist(String token,int groupid,Callback<Group> callback){
		IGroups().memberlist(token, groupid, callback);
	}

    /**
     * Toggle the sharing of a user's location in a group.
     * @param token The user token.
     * @param groupid The current group.
     * @param toggle Will share the location if {@code true}.
     * @param callback Gets the result after it is logged.
     */
	public static void toggleLocation(String token,int groupid,boolean toggle,Callback<JsonElement> callback){
		// Sharing sends 1 through one overload; stopping uses the overload without that argument.
		if(toggle){
			IGroups().toggleLocation(token, groupid, 1, new Callback<JsonElement>() {
				
				@Override
				public void success(JsonElement element, Response response) {
					Log.d("LOCATION", "success");
					callback.success(element, response);
				}
				
				@Override
				public void failure(RetrofitError error) {
					// Only this failure branch also logs the response body.
					Log.d("LOCATION", "failure\n\t"+error + error.getBody());
					callback.failure(error);
				}
			});
		} else {
			IGroups().toggleLocation(token, groupid, new Callback<JsonElement>() {
				
				@Override
				public void success(JsonElement element, Response response) {
					Log.d("LOCATION", "success");
					callback.success(element, response);
				}
				
				@Override
				public void failure(RetrofitError error) {
					Log.d("LOCATION", "failure\n\t"+error);
					callback.failure(error);
				}
			});
		}
		
	}

    /**
     * Gets basic details about a group's chat.
     * @param token The user token.
     * @param groupid The current group.
     * @param callback Will be called once the information is downloaded.
     */
    public static void checkChat(String token, int groupid ,Callback<GroupResponse> callback){
        // The third argument is always an empty string here.
        IGroups().checkChat(token, groupid, "", callback);
    }

    /**
     * Get a part of a group's chat.
     * @param token The user token.
     * @param groupid The current group.
     * @param start The offset.
     * @param limit The limit.
     * @param callback Will be called once the chat is downloaded.
     */
	public static void showChat(String token, int groupid , int start , int limit , Callback<List<ChatMessage>> callback){
		IGroups().showChat(token, groupid, start, limit, callback);
	}

    /**
     * Get a part of a group's chat, without marking new messages as read.
     * @param token The user token.
     * @param groupid The current group.
     * @param start The offset.
     * @param limit The limit.
     * @param callback Will be called once the chat is downloaded.
     */
	public static void showChatWithoutRead(String token, int groupid , int start , int limit , Callback<List<ChatMessage>> callback){
		IGroups().showChatWithoutRead(token, groupid, start, limit, callback);
	}

    /**
     * Send a message to a group chat.
     * @param token The user token.
     * @param groupid The current group.
     * @param text The message text.
     * @param callback Will be called once the message is sent.
     */
	public static void sendChat(String token, int groupid , String text, Callback<ChatMessage> callback){
		IGroups().sendChat(token, groupid, text, callback);
	}
	
	/**
	 * Creates a IGroups Interface instance which calls the respective function
	 * @return IGroups instance.
	 */
	private static IGroups IGroups(){
		// A new adapter and proxy are built on every call, and the endpoint is read from Url.get()
		// each time. Nothing is reused between requests.
		RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Url.get()).build();
		return restAdapter.create(IGroups.class);
	}

    /**
     * Share a route in a group.
     * @param token The user token.
     * @param routeid The route.
     * @param groupid The group.
     * @param callback Will be called once the route is shared.
     */
	public static void shareGroup(String token, int routeid, int groupid, Callback callback) {
		// Shares a route into a group through the route sharing call. The callback is raw-typed,
		// so any result type is accepted.
		IGroups().shareRoute(token, routeid, groupid, callback);
	}

    /**
     * Add a user to a group.
     * @param token The user token.
     * @param accessCode The unique code identifying the group.
     * @param callback Will be called once the user joins the group.
     */
	public static void joinGroup(String token, String accessCode, Callback<GroupResponse> callback) {
		// The group is named by its access code, not by a numeric group id as in the other calls.
		IGroups().joinGroup(token, accessCode, callback);
	}

    /**
     * Remove members from a group.
     * @param token The user token.
     * @param groupid The group, from which members will be removed.
     * @param ids User ids of all members to be removed.
     * @param callback Will be called once the members are removed.
     */
	public static void removeMember(String token, int groupid, List<Integer> ids, Callback<JsonElement> callback) {
		// All listed member ids are removed in one request.
		IGroups().removeMember(token, groupid, ids, callback);
	}
}
