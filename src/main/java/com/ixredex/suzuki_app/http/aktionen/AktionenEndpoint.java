/*
 * Fetches all Aktionen and hands them to the caller as banner models. Each call builds a new
 * RestAdapter for the configured Aktionen URL, moved onto the api.host system property's host when
 * that is set, and adds credentials. The reply list is converted in order before the caller's
 * callback runs.
 */
package com.ixredex.suzuki_app.http.aktionen;

import com.ixredex.suzuki_app.BuildConfig;
import com.ixredex.suzuki_app.http.Url;
import com.ixredex.suzuki_app.model.BannerViewPageModel;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AktionenEndpoint {

    public static void getAllAktionen(Callback<List<BannerViewPageModel>> callback) {

        final RestAdapter.Builder aktionenAdapterBuilder = new RestAdapter.Builder()
                .setEndpoint(Url.rebase(BuildConfig.ServerUrlAktionen[0]));

        // The second and third entries of ServerUrlAktionen go to BasicAuth.applyCredentials
        // before the adapter is built.
        final IAktionen iAktionen = BasicAuth
                .applyCredentials(aktionenAdapterBuilder, BuildConfig.ServerUrlAktionen[1], BuildConfig.ServerUrlAktionen[2])
                .build()
                .create(IAktionen.class);

        iAktionen.allAktionen(new Callback<List<AktionenResponseObject>>() {
            @Override
            public void success(List<AktionenResponseObject> aktionenResponseObjects, Response response) {
                ArrayList<BannerViewPageModel> models = new ArrayList<>();
                // convert each response object into a banner model
                for (AktionenResponseObject responseObject : aktionenResponseObjects) {
                    models.add(new BannerViewPageModel(responseObject.getTitle(), responseObject.getImageUrl(), responseObject.getUrl()));
                }
                // The original Response is passed through so the caller still sees the HTTP
                // details.
                callback.success(models, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }
}
