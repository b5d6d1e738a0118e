/*
 * Retrofit 1 interface for the promotion upload: one asynchronous multipart POST carrying the auth
 * token header, a map of named form parts and the signature image as a part.
 */
package com.ixredex.suzuki_app.promotion.http;

import com.google.gson.JsonElement;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.mime.TypedFile;

public interface IPromotionEndpoints {

    @Multipart
    @POST("/promotion/submit")
    void submitPromotionFormular(@Header("X-Auth-Token") String apiKey, @PartMap HashMap<String, Object> content, @Part("signature") TypedFile file, Callback<JsonElement> callback);

}
