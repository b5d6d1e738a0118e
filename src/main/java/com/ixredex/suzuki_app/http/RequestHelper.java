/*
 * Loads images from a cache first and the network second, and wraps Retrofit calls with a progress
 * dialog. getImage decodes cached bytes on a background task and falls back to an OkHttp download
 * that fills the cache when the bytes decode. Either way it reports to an ImageRequest on the main
 * thread. makeRequest shows a dialog, lets the Request start its own call with a shared callback,
 * then dismisses the dialog before passing the outcome back to that Request.
 */
package com.ixredex.suzuki_app.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.ixredex.suzuki_app.dialogs.ProgressDialogs;
import com.ixredex.suzuki_app.utility.Utility;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.RetrofitError;

public class RequestHelper {

    /**
     * The same value is given to Cache.getInstance when image bytes are read and when they are
     * written.
     */
    private static final int CACHE_APP_VERSION = 1;

    private RequestHelper() { }

    public static void getImage(Context context, String imageUrl, ImageRequest imageRequest) {
        getImage(context, imageUrl, imageRequest, 0, 0);
    }

    public static void getImage(final Context context, final String imageUrl, final ImageRequest imageRequest, Boolean flag) {
        // Whatever the flag holds, this overload passes 355 and 240 as maxWidth and maxHeight.
        getImage(context, imageUrl, imageRequest, 355, 240);
    }

    public static void getImage(final Context context, final String imageUrl, final ImageRequest imageRequest, final int maxWidth, final int maxHeight) {

        BackgroundHelper.getInstance().run(context, new BackgroundHelper.BackgroundTask() {

            @Override
            public Object run() {
                // The cache key is the decimal text of imageUrl.hashCode(), so a hash of -42 gives
                // the key "-42". A null result sends handleResult down the network path.
                return Utility.loadHugeBitmap(Cache.getInstance(CACHE_APP_VERSION).get(String.valueOf(imageUrl.hashCode())), maxWidth, maxHeight);
            }

            @Override
            public void handleResult(Object result) {
                Bitmap bitmap = (Bitmap) result;

                if (bitmap != null) {
                    // Posting to the main looper runs onSuccess on the main thread, whatever
                    // thread handleResult was called on.
                    new Handler(context.getMainLooper()).post(() -> imageRequest.onSuccess(new BitmapDrawable(context.getResources(), bitmap), imageUrl));
                } else {
                    OkHttpClient client = new OkHttpClient();
                    com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                            .url(imageUrl)
                            .build();
                    Call call = client.newCall(request);
                    // enqueue runs the download on OkHttp's own thread, so each outcome below is
                    // posted back to the main looper before the ImageRequest is told.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                            new Handler(context.getMainLooper()).post(() -> imageRequest.onFail());
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            // The whole body is read into memory because the same bytes are both
                            // decoded and stored in the cache.
                            byte[] data = Utility.load(response.body().byteStream());
                            Bitmap bitmap = Utility.loadHugeBitmap(data, maxWidth, maxHeight);
                            if (bitmap != null) {
                                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                // Bytes go into the cache only after they have decoded into a
                                // bitmap, so a later cache read finds data that decoded once
                                // before.
                                Cache.getInstance(CACHE_APP_VERSION).put(String.valueOf(imageUrl.hashCode()), data);
                                new Handler(context.getMainLooper()).post(() -> imageRequest.onSuccess(drawable, imageUrl));
                            } else {
                                // A download that decodes to null is reported through the same
                                // onFail path as a network error.
                                onFailure(null, null);
                            }
                        }
                    });
                }
            }
        }, null);
    }

    public interface ImageRequest {
        void onSuccess(Drawable image, String imageUrl);

        void onFail();
    }

    /**
     * This overload runs no connectivity check. It shows the dialog, if one was created, before
     * calling action, so the dialog is up while the call runs.
     */
    public static void makeRequest(final Context context, final Request request) {
        final ProgressDialog progressDialog = ProgressDialogs.createProgressDialog(context, null);

        retrofit.Callback<Object> callback = new retrofit.Callback<Object>() {
            @Override
            public void success(Object o, retrofit.client.Response response) {
                if (progressDialog != null) {
                    // An exception from dismiss is printed and swallowed so the Request still
                    // receives its onSuccess call.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                request.onSuccess(o);
            }

            @Override
            public void failure(RetrofitError error) {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                request.onFailure(error);
            }
        };

        if (progressDialog != null) {
            progressDialog.show();
        }

        request.action(callback);
    }

    public static void makeRequest(final Context context, final Request request, final RequestOptions options) {
        // When no connection is reported, the method returns without showing a dialog, without
        // calling action and without telling the Request anything.
        if (Network.isInternetAvailable(context)) {
            final ProgressDialog progressDialog = ProgressDialogs.createProgressDialog(context, options);

            retrofit.Callback<Object> callback = new retrofit.Callback<Object>() {
                @Override
                public void success(Object o, retrofit.client.Response response) {
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    request.onSuccess(o);
                }

                @Override
                public void failure(RetrofitError error) {
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    request.onFailure(error);
                }
            };

            if (progressDialog != null) {
                progressDialog.show();
            }

            request.action(callback);
        }
    }

    /**
     * action must start the Retrofit call with the given callback; the helper then routes its
     * result to onSuccess or onFailure after dismissing the dialog.
     */
    public interface Request {
        void action(retrofit.Callback callback);

        void onSuccess(Object any);

        void onFailure(RetrofitError error);
    }

    public static class RequestOptions {

    }

    public static class ApiException {
        private int errorCode;
        private String errorMessage;

        public ApiException(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
