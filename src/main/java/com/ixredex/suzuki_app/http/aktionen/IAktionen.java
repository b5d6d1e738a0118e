package com.ixredex.suzuki_app.http.aktionen;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Represents the API endpoints related to Aktionen.
 */
public interface IAktionen {
    /**
     * Resolved against the endpoint from ServerUrlAktionen[0].
     */
    @GET("/get_all_aktionen")
    void allAktionen(Callback<List<AktionenResponseObject>> callback);
}
