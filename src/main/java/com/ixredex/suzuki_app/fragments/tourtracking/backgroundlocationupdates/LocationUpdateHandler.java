/*
 * Turns raw location batches into stored tracking points and sends not-yet-transmitted points to a
 * server route. onReceive drops inaccurate fixes, adds up the running track distance and saves the
 * points locally. transmitToServer later reads the untransmitted points on a background task. It
 * starts a route when none is stored, or appends to the current one. Afterwards it marks the
 * points transmitted, or deletes the local track on the final batch. The route id, the last point
 * and the total distance live in storage classes shared across calls, and a route id of zero or
 * less means no route exists yet.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.ixredex.suzuki_app.constants.RouteDetail;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.DataPersistenceClient;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.LastTrackingPointStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.Result;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackDistanceStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackIdentifierStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.LocationUpdateHandlerResult;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.ServerErrorParser;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.TrackingPointDistanceCalculator;
import com.ixredex.suzuki_app.http.Endpoints;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**************************************************************************************************
 * Stores tracking points in the local db and transmits them to the server.
 *************************************************************************************************/
public class LocationUpdateHandler {
    private static final String TAG = "LocationUpdateHandler";
    /**
     * Intent actions that the broadcast receiver matches: the first marks fused location batches,
     * the second the periodic wakeup alarm.
     */
    static final String ACTION_PROCESS_UPDATES = "suzuki_app.action.PROCESS_UPDATES";
    static final String ACTION_WAKEUP = "suzuki_app.action.ACTION_WAKEUP";

    public static void onReceive(Context context, LocationResult locationResult) {
        // A null result is ignored. Otherwise processing continues from the stored last point and
        // total distance, so the distance carries over between batches.
        if (locationResult != null) {

            ArrayList<TrackingPoint> trackingPoints = new ArrayList<>();
            TrackingPoint lastKnownTrackingPoint = LastTrackingPointStorage.getLastTrackingPoint(context);
            double lastKnownTotalDistance = TrackDistanceStorage.getLastSavedTrackDistance(context);

            for (Location location : locationResult.getLocations()) {
                // A fix whose accuracy radius is above 50 meters is dropped and adds no distance.
                // The next accepted fix measures from the last accepted point.
                if (location.getAccuracy() <= 50) {
                    double distanceToLastPoint = TrackingPointDistanceCalculator.calculateDistance(location, lastKnownTrackingPoint);
                    // Example: with 12.0 km stored and two accepted points 0.5 km and 0.25 km
                    // apart, the points carry 12.5 and 12.75, and 12.75 is saved.
                    lastKnownTotalDistance += distanceToLastPoint;
                    // Each accepted point becomes the reference for the next distance calculation
                    // and carries the running total.
                    lastKnownTrackingPoint = new TrackingPoint(location, lastKnownTotalDistance, false);
                    trackingPoints.add(lastKnownTrackingPoint);
                } else {
                    Log.i(TAG, "skippedTrackedPoint because accuracy was " + location.getAccuracy());
                }
            }

            // Distance and last point are written even when every fix was rejected; in that case
            // the same values go back, and an empty list is saved.
            TrackDistanceStorage.setLastSavedTrackDistance(context, lastKnownTotalDistance);
            LastTrackingPointStorage.setLastTrackingPoint(context, lastKnownTrackingPoint);
            // The save is asynchronous, and its outcome is only logged.
            DataPersistenceClient.get(context).saveTrackingPoints(trackingPoints, new Result<String>() {

                @Override
                public void onSuccess(String data) {
                    Log.i(TAG, "saveTrackingPoints - " + data);
                }

                @Override
                public void onFail(Error error) {
                    Log.i(TAG, "saveTrackingPoints - " + error.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Convenience overload used by the wakeup alarm: it logs failures and ignores success.
     */
    public static void transmitToServer(Context context, String authToken, boolean isLast) {
        transmitToServer(context, authToken, isLast, new LocationUpdateHandlerResult() {
            @Override
            public void onFailure(String msg) {
                Log.d(TAG,msg);
            }

            @Override
            public void onSuccess(int trackId) {

            }
        });
    }

    /**
     * The outcome arrives only through the callback. isLast marks the final batch of a tour: the
     * server call closes the route, and the local track is then deleted.
     */
    public static void transmitToServer(Context context, String authToken, boolean isLast, LocationUpdateHandlerResult locationUpdateHandlerResult) {
        Log.d(TAG, "transmitToServer - started async");
        AsyncTask.execute(() -> {
            Log.d(TAG, "transmitToServer - running ...");

            Log.d(TAG, "transmitToServer - collecting data ...");
            // The route id is read once per run. A value of zero or less sends the batch to
            // startRoute instead of appendToRoute.
            int trackId = TrackIdentifierStorage.getCurrentNumber(context);
            DataPersistenceClient.get(context).getUntransmittedTrackingPoints(new Result<List<TrackingPoint>>() {
                @Override
                public void onSuccess(List<TrackingPoint> data) {
                    Log.d(TAG, "transmitToServer - transmitting data ...");

                    if (trackId > 0) {
                        Endpoints.appendToRoute(context, authToken, trackId, data, isLast, new Callback() {
                            @Override
                            public void success(Object o, Response response) {
                                Log.d(TAG, "transmitToServer - successfull - waypoints appended");
                                // On the final batch the local points are deleted instead of
                                // marked. The stored route id is cleared, so the next tour starts
                                // a new route.
                                if (isLast) {
                                    DataPersistenceClient.get(context).deleteTrack(new Result<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                            TrackIdentifierStorage.clearCurrentNumber(context);
                                            locationUpdateHandlerResult.onSuccess(trackId);
                                        }

                                        @Override
                                        public void onFail(Error error) {
                                            Log.d(TAG, "transmitToServer - failed with 1\n" + error);
                                            locationUpdateHandlerResult.onFailure(error.getMessage());
                                        }
                                    });
                                } else {
                                    // Points are flagged transmitted only after the server
                                    // accepted them, then saved back, so the local store records
                                    // which points reached the route.
                                    for(TrackingPoint trackingPoint : data){
                                        trackingPoint.setTransmittedToServer(true);
                                    }

                                    DataPersistenceClient.get(context).saveTrackingPoints(data, new Result<String>() {
                                        @Override
                                        public void onSuccess(String data) {
                                            locationUpdateHandlerResult.onSuccess(trackId);
                                        }

                                        @Override
                                        public void onFail(Error error) {
                                            Log.d(TAG, "transmitToServer - failed with 2\n" + error);
                                            locationUpdateHandlerResult.onFailure(error.getMessage());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Log.d(TAG, "transmitToServer - failed with 3\n" + error);
                                // The server error is mapped to a string resource id and resolved
                                // to a message for the caller.
                                locationUpdateHandlerResult.onFailure(context.getString(ServerErrorParser.convertWhenSavingTour(error)));
                            }
                        });
                    } else {
                        // No route exists yet, so this batch starts one. The returned route id is
                        // stored for later appends.
                        Endpoints.startRoute(authToken, data, new Callback<RouteDetail>() {
                            @Override
                            public void success(RouteDetail routeDetail, Response response) {
                                Log.d(TAG, "transmitToServer - successfull - route was started");
                                // The id is stored before the local save, so a later transmit
                                // appends to this route even if marking the points fails.
                                TrackIdentifierStorage.setCurrentNumber(context, routeDetail.getRoute().getRouteId());
                                for(TrackingPoint trackingPoint : data){
                                    trackingPoint.setTransmittedToServer(true);
                                }
                                DataPersistenceClient.get(context).saveTrackingPoints(data, new Result<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        // On the final batch this runs again. Now the route id
                                        // exists, so it appends the remaining points with isLast
                                        // and then deletes the local track.
                                        if (isLast) {
                                            transmitToServer(context, authToken, isLast, locationUpdateHandlerResult);
                                        } else {
                                            locationUpdateHandlerResult.onSuccess(routeDetail.getRoute().getRouteId());
                                        }
                                    }

                                    @Override
                                    public void onFail(Error error) {
                                        Log.d(TAG, "transmitToServer - failed with 4\n" + error);
                                        locationUpdateHandlerResult.onFailure(error.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Log.d(TAG, "transmitToServer - failed with 5\n" + error);
                                // If starting a route fails on an empty batch, the call reports
                                // success with -1, so a tour without points raises no error.
                                if (data.isEmpty()) {
                                    locationUpdateHandlerResult.onSuccess(-1);
                                } else {
                                    locationUpdateHandlerResult.onFailure(context.getString(ServerErrorParser.convertWhenSavingTour(error)));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(Error error) {
                    Log.d(TAG, "transmitToServer - failed at getUntransmittedTrackingPoints \n" + error);
                    locationUpdateHandlerResult.onFailure(error.getMessage());
                }
            });
        });
    }

    /**
     * Local and server deletion run independently, and their outcomes are ignored. deleteRoute
     * reads the stored route id straight away, while clearing that id waits for the local delete's
     * success callback.
     */
    public static void stopAndDelete(Context context, String authToken) {
        DataPersistenceClient.get(context).deleteTrack(new Result<String>() {
            @Override
            public void onSuccess(String data) {
                TrackIdentifierStorage.clearCurrentNumber(context);
            }

            @Override
            public void onFail(Error error) {
                // Intentional no action
            }
        });
        Endpoints.deleteRoute(authToken, TrackIdentifierStorage.getCurrentNumber(context), new Callback() {
            @Override
            public void success(Object o, Response response) {
                // Intentional no action
            }

            @Override
            public void failure(RetrofitError error) {
                // Intentional no action
            }
        });
    }
}
