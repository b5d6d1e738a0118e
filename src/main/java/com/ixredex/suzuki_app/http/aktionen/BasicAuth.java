/*
 * Adds HTTP Basic authentication to a Retrofit RestAdapter builder through a request interceptor.
 */
package com.ixredex.suzuki_app.http.aktionen;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import retrofit.RestAdapter;

public class BasicAuth {

    /**
     * Every request of the built adapter carries "Authorization: Basic base64(user:pass)".
     */
    public static RestAdapter.Builder applyCredentials(RestAdapter.Builder builder, String user, String pass) {
        // The header value is built once and reused for each request. NO_WRAP keeps the Base64
        // text on one line, since a line break would cut the header.
        final String credentials = Base64.encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return builder.setRequestInterceptor(request -> request.addHeader("Authorization", "Basic " + credentials));
    }
}
