/*
 * Exports a route as a GPX file in two passes. Called without a Uri, generateGPX stores the route
 * on the activity as currentRoute and asks the user to create a target document, returning at
 * once. Called with the chosen Uri, it shows a progress dialog, fetches the route points from the
 * server and, after a short delay, hands them to writeToFile. writeToFile writes a GPX 1.1 track
 * with one trkpt per point, closes the stream and offers the result through an ACTION_SEND intent.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.model.TempRoute;
import com.ixredex.suzuki_app.utility.RoutePoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FileOutputGPX {

    /**
     * Request code sent with the create-document intent so the activity can match the result to
     * this export.
     */
    public static final int REQUEST_URI_PERMISSION = 18023;

    private static final SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Overload without a target; it always ends at the document picker.
     */
    public void generateGPX(MainActivity activity, String token, int routeID, String routeName) {
        generateGPX(activity, token, routeID, routeName, null);
    }

    public void generateGPX(final MainActivity activity, String token, final int routeID, String routeName, Uri uri) {

        //generate file name
        String fileName;
        // Name is the route name, an underscore and the current time in the iso8601 pattern; if
        // formatting throws, the route id takes the time's place, and .gpx is appended in both
        // cases.
        try {
            Calendar c = Calendar.getInstance();
            fileName = routeName + "_" + iso8601.format(c.getTime());
        } catch (Exception e) {
            fileName = routeName + "_" + routeID;
        }

        fileName = fileName + ".gpx";

        if (uri == null) {
            // let the user pick the target document first
            activity.currentRoute = new TempRoute(routeID, routeName);
            // currentRoute keeps id and name so the picker's result can be tied back to this
            // route; the suggested title is the name built above.
            activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/gpx").putExtra(Intent.EXTRA_TITLE, fileName), REQUEST_URI_PERMISSION);
            //return here
            return;
        }

        // Indeterminate dialog stays up until the request ends; both callbacks dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(activity, "", "...", true);
        dialog.show();
        // Final copies so the callback can capture them.
        final String finalName = fileName;
        final Uri finalUri = uri;
        Endpoints.getRouteDetailGPX(token, routeID, new Callback() {
            @Override
            public void success(Object o, Response response) {
                // Work is deferred 500 ms on a Handler bound to the Looper of the thread running
                // this callback.
                new Handler().postDelayed(() -> {
                    Log.d("GPX", "SUCCESS" + " - RECIEVED OBJECT: " + o);
                    ArrayList<RoutePoint> list = (ArrayList<RoutePoint>) o;
                    // A null body writes nothing but the dialog is still dismissed.
                    if (list != null) {
                        Log.d("GPX", "SUCCESS" + " - ROUTE contains " + list.size() + " points");

                        writeToFile(activity, list, routeName, finalName, finalUri);
                    }
                    dialog.dismiss();
                }, 500);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("GPX", "FAILURE" + " - CODE: " + error.toString());
                dialog.dismiss();
            }
        });
    }

    private void writeToFile(Activity activity, ArrayList<RoutePoint> points, String routeName, String file, Uri uri) {
        OutputStream outStream = null;
        try {
            Log.d("GPX_STORAGE", Environment.getExternalStorageState());

            File fileDownload = null;

            // Without a Uri the output goes to a Tracks folder under the public Downloads
            // directory, created if absent; with a Uri the content resolver opens the picked
            // document.
            if (uri == null) {
                File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tracks");
                // Make sure the path directory exists.
                if (!path.exists()) {
                    // Make it, if it doesn't exit
                    boolean success = path.mkdirs();
                    if (!success) {
                        Log.d("GPX_FILE", "Path not creatable");
                    }
                }

                fileDownload = new File(path, file);
                outStream = new FileOutputStream(path, true);
            } else {
                outStream = activity.getContentResolver().openOutputStream(uri);
            }

            outStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>".getBytes());
            outStream.write("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">".getBytes());

            outStream.write("<trk>".getBytes());
            outStream.write("\n".getBytes());
            // htmlEncode escapes the route name for XML; String.valueOf turns a null name into the
            // text null.
            outStream.write(("<name>" + TextUtils.htmlEncode(String.valueOf(routeName)) + "</name>").getBytes());
            outStream.write("<trkseg>".getBytes());
            outStream.write("\n".getBytes());
            // Each point becomes one line holding elevation, bearing as magvar, satellite count,
            // accuracy as pdop, time and speed, in that order.
            for (RoutePoint point : points) {
                outStream.write(("<trkpt lat=\""
                        + point.getPoint().latitude + "\" lon=\"" + point.getPoint().longitude + "\">" +
                        "<ele>" + point.getAltitude() + "</ele>" +
                        "<magvar>" + point.getOrientation() + "</magvar>" +
                        "<sat>" + point.getNumberSatellites() + "</sat>" +
                        "<pdop>" + point.getAccuracy() + "</pdop>" +
                        "<time>" + point.getDaytime() + "</time>" +
                        "<speed>" + point.getSpeed() + "</speed>" +
                        "</trkpt>").getBytes());
                outStream.write("\n".getBytes());
            }
            outStream.write("</trkseg>".getBytes());
            outStream.write("</trk>".getBytes());

            outStream.write("</gpx>".getBytes());
            outStream.close();

            Uri intentUri;

            // The share intent points at the local file when one was built, otherwise at the
            // picked Uri.
            if (fileDownload != null) intentUri = Uri.fromFile(fileDownload);
            else intentUri = uri;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, intentUri);
            shareIntent.setType("application/gpx");
            activity.startActivity(shareIntent);

            Log.d("GPX_FILE", "FINISHED - PATH: " + intentUri);

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("GPX_FILE", "FAILURE" + " - " + e.getMessage());
            // On a write failure the stream is closed here, since the close in the try block was
            // never reached.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
