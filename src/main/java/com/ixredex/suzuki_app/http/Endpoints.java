/*
 * Wraps a Retrofit 1 REST interface (IEndpoints) in static helpers that each build a new
 * RestAdapter against Url.get() and forward the caller's Callback. Before a route is started or
 * extended, a list of TrackingPoint objects is flattened into seven parallel comma-separated
 * strings, one per attribute. Route detail, geo, beacon and update-note requests are received as
 * raw Gson JsonElement and converted into RoutePoint lists, GeoEvent or BeaconEvent objects, or a
 * plain string. Only the converted value reaches the caller's success method, while failures pass
 * through unchanged. No state is kept between calls, so the methods can be called in any order.
 */
package com.ixredex.suzuki_app.http;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.ixredex.suzuki_app.constants.RouteDetail;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconEvent;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconNamespaceType;
import com.ixredex.suzuki_app.fencing.awareness.geofencing.GeoEvent;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackDistanceStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackDurationAndTimeStampStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;
import com.ixredex.suzuki_app.push.PushContent;
import com.ixredex.suzuki_app.utility.RoutePoint;
import com.ixredex.suzuki_app.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class Endpoints {

    /**
     * Url.get() is read on every call and a new adapter and proxy are built each time, so each
     * request uses whatever base URL Url.get() returns at that moment. Nothing is cached between
     * requests.
     */
    private static RestAdapter getRestAdapter(){
        return new RestAdapter.Builder().setEndpoint(Url.get()).build();
    }

    /**
     * The callback is a raw Callback, so the type it receives is whatever IEndpoints declares for
     * this request. The same applies to the other plain forwarders below.
     */
    public static void getModels(Callback c){
        getRestAdapter().create(IEndpoints.class).getModels(c);
    }

    public static void getDealers(Callback c){
        getRestAdapter().create(IEndpoints.class).getDealers(c);
    }

    public static void getOwnRoutes(String authorization, Callback c){
        getRestAdapter().create(IEndpoints.class).getOwnRoutes(authorization, c);
    }

    /**
     * Forwards to IEndpoints.getGroupRoutes with the group id. The method name here differs from
     * the interface method it calls.
     */
    public static void getAllGroupRoutes(String authorization, int groupId, Callback c){
        getRestAdapter().create(IEndpoints.class).getGroupRoutes(authorization, groupId, c);
    }

    public static void getRouteDetail(String authorization, int routeId, Callback c){
        getRestAdapter().create(IEndpoints.class).getRouteDetail(authorization, routeId, c);
    }

    /**
     * Entry k of every string belongs to tracking point k, in list order, and every entry is
     * followed by a comma, including the last one. For example, points (lng 8.1, lat 50.2, speed
     * 5.0) and (8.3, 50.4, 6.0) give "8.1,50.2,8.3,50.4," and "5.0,6.0,". An empty list sends
     * seven empty strings.
     */
    public static void startRoute(String authorization, List<TrackingPoint> trackingPoints,
                                  Callback<RouteDetail> c){
        StringBuilder longitudeLatitude = new StringBuilder();
        StringBuilder altitudes = new StringBuilder();
        StringBuilder accuracies = new StringBuilder();
        StringBuilder orientations = new StringBuilder();
        StringBuilder satellitesAvailable = new StringBuilder();
        StringBuilder timestamp = new StringBuilder();
        StringBuilder speed = new StringBuilder();
        for(int i=0; i<trackingPoints.size(); i++){
            // The coordinate string holds two values per point, longitude first and latitude
            // second. parseRouteDetailGPX reads pairs back in this same order.
            longitudeLatitude.append(trackingPoints.get(i).getLongitude());
            longitudeLatitude.append(",");
            longitudeLatitude.append(trackingPoints.get(i).getLatitude());
            altitudes.append(trackingPoints.get(i).getAltitude());
            accuracies.append(trackingPoints.get(i).getAccuracy());
            orientations.append(trackingPoints.get(i).getOrientation());
            satellitesAvailable.append(trackingPoints.get(i).getSatellites());
            timestamp.append(trackingPoints.get(i).getDaytimeFormatted());
            speed.append(trackingPoints.get(i).getSpeed());
            // These commas are appended for every point. Unlike appendToRoute, a started route
            // therefore always ends each string with a trailing comma.
            longitudeLatitude.append(",");
            altitudes.append(",");
            accuracies.append(",");
            orientations.append(",");
            satellitesAvailable.append(",");
            timestamp.append(",");
            speed.append(",");
        }

        getRestAdapter().create(IEndpoints.class)
                .startRoute(authorization, longitudeLatitude.toString(), altitudes.toString(),
                            accuracies.toString(), orientations.toString(),
                            satellitesAvailable.toString(), timestamp.toString(),
                            speed.toString(), c);
    }

    /**
     * Flattens points the same way as startRoute, and the finish flag decides both the trailing
     * comma and which appendToRoute overload is called. The context is read only when finishing,
     * to fetch the stored distance and duration.
     */
    public static void appendToRoute(Context context, String authorization, int routeId,
                                     List<TrackingPoint> trackingPoints, boolean finish,
                                     Callback c){

        StringBuilder longitudeLatitude = new StringBuilder();
        StringBuilder altitudes = new StringBuilder();
        StringBuilder accuracies = new StringBuilder();
        StringBuilder orientations = new StringBuilder();
        StringBuilder satellitesAvailable = new StringBuilder();
        StringBuilder timestamp = new StringBuilder();
        StringBuilder speed = new StringBuilder();

        for(int i=0; i<trackingPoints.size(); i++) {
            longitudeLatitude.append(trackingPoints.get(i).getLongitude());
            longitudeLatitude.append(",");
            longitudeLatitude.append(trackingPoints.get(i).getLatitude());
            altitudes.append(trackingPoints.get(i).getAltitude());
            accuracies.append(trackingPoints.get(i).getAccuracy());
            orientations.append(trackingPoints.get(i).getOrientation());
            satellitesAvailable.append(trackingPoints.get(i).getSatellites());
            timestamp.append(trackingPoints.get(i).getDaytimeFormatted());
            speed.append(trackingPoints.get(i).getSpeed());

            // This condition is the same as "not finishing, or not the last point". A non-final
            // batch keeps its trailing comma, so "5.0,6.0," is sent. The finishing batch drops it
            // and sends "5.0,6.0". An empty list produces no commas in either case.
            if((finish && i != trackingPoints.size() - 1) || !finish) {
                longitudeLatitude.append(",");
                altitudes.append(",");
                accuracies.append(",");
                orientations.append(",");
                satellitesAvailable.append(",");
                timestamp.append(",");
                speed.append(",");
            }
        }

        if(finish){

            // Distance is rounded to two decimals by Utility.round. The stored duration is divided
            // by 1000 in long arithmetic, so fractions are cut off: 90500 becomes 90.
            double distance = Utility.round(
                    TrackDistanceStorage.getLastSavedTrackDistance(context), 2);
            long duration = TrackDurationAndTimeStampStorage.getCurrentDuration(context) / 1000;
            // The average is distance per duration unit multiplied by 3600. For example, distance
            // 12.5 over duration 1800 gives 12.5 / 1800 * 3600 = 25.0. Because this is
            // floating-point division, a duration of 0 gives Infinity, or NaN when the distance is
            // also 0.
            double avg = ((distance / (double) duration) * 60) * 60 ;
            // Flag 1 marks the final upload and carries the three summary values.
            getRestAdapter().create(IEndpoints.class)
                    .appendToRoute(authorization, routeId, longitudeLatitude.toString(),
                            altitudes.toString(), accuracies.toString(), orientations.toString(),
                            satellitesAvailable.toString(), timestamp.toString(), speed.toString(),
                            1, distance, duration, avg, c);
        } else {
            // Flag 0 marks an intermediate upload, which uses the overload without distance,
            // duration or average.
            getRestAdapter().create(IEndpoints.class)
                    .appendToRoute(authorization, routeId, longitudeLatitude.toString(),
                            altitudes.toString(), accuracies.toString(), orientations.toString(),
                            satellitesAvailable.toString(), timestamp.toString(), speed.toString(),
                            0, c);
        }
    }

    public static void shareRoute(String authorization, int routeId, int groupId, Callback c){
        getRestAdapter().create(IEndpoints.class).shareRoute(authorization, routeId, groupId, c);
    }

    public static void editRoute(String authorization, int routeId, String name, String description,
                                 Callback c){
        getRestAdapter().create(IEndpoints.class).editRoute(
                authorization, routeId, name, description, c);
    }

    public static void deleteRoute(String authorization, int routeId, Callback c){
        getRestAdapter().create(IEndpoints.class).deleteRoute(authorization, routeId, c);
    }

    public static void removeRoutePicture(String authorization, int routeId, int imageId, Callback c){
        getRestAdapter().create(IEndpoints.class).removeRoutePicture(authorization, routeId, imageId, c);
    }

    /**
     * The image is sent as a Retrofit TypedFile. Its MIME type and file are whatever the caller
     * packed into it.
     */
    public static void uploadRoutePicture(String authorization, int routeId, TypedFile image,
                                          Callback c){
        getRestAdapter().create(IEndpoints.class).uploadRoutePicture(authorization, routeId, image, c);
    }

    /**
     * Wraps the caller's callback so that success receives an ArrayList<RoutePoint> built by
     * parseRouteDetailGPX, not the JSON. A failure is handed on unchanged.
     */
    public static void getRouteDetailGPX(final String authorization, int routeId,
                                         final Callback callback){
        getRestAdapter().create(IEndpoints.class).getRouteDetailGPX(authorization, routeId,
                new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                callback.success(parseRouteDetailGPX(jsonElement, authorization), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Reads the "route" object, joins start_waypoint and waypoints into one flat lng,lat list, and
     * splits each per-point attribute string. It then pairs coordinate pair k with attribute entry
     * k. A null element or a missing "route" key returns an empty list.
     */
    private static ArrayList<RoutePoint> parseRouteDetailGPX(JsonElement jsonElement, String authorization) {
        ArrayList<RoutePoint> points = new ArrayList<>();
        String waypoints = "";

        // Each array defaults to one empty string when its key is absent or its value cannot be
        // read as a string. Point 0 then gets "", and later points hit an out-of-range index,
        // which sends them to the position-only fallback.
        String[] alignmentsArray = {""};
        String[] dispersionsArray = {""};
        String[] availableSatellitesArray = {""};
        String[] altitudesArray = {""};
        String[] timestampsArray = {""};
        String[] speedArray = {""};

        if(jsonElement != null && jsonElement.getAsJsonObject().has("route")){
            String data = "";
            // The start waypoint comes first, so it becomes the first RoutePoint and lines up with
            // attribute index 0.
            if(jsonElement.getAsJsonObject().get("route").getAsJsonObject().has("start_waypoint")){
                data += jsonElement.getAsJsonObject().get("route").
                        getAsJsonObject().get("start_waypoint").getAsString();
            }

            // The comma follows a start waypoint only, so the start waypoint and the remaining
            // waypoints join into one flat lng,lat list.
            if(!data.isEmpty()) {
                data += ",";
            }

            if(jsonElement.getAsJsonObject().get("route").getAsJsonObject().has("waypoints")){
                data += jsonElement.getAsJsonObject().get("route").
                        getAsJsonObject().get("waypoints").getAsString();
            }

            waypoints = data;

            JsonElement item;
            if(jsonElement.getAsJsonObject().get("route").getAsJsonObject().has("altitudes")) {
                item = jsonElement.getAsJsonObject().get("route").getAsJsonObject()
                        .get("altitudes");
                try {
                    // Before splitting, a space is put in front of every comma, so empty entries
                    // survive: String.split drops trailing empty strings, but " " is not empty.
                    // For example, "5,," becomes "5 , ," and splits to ["5 ", " "] instead of
                    // ["5"]. Values keep their trailing space when they are passed to RoutePoint.
                    // A value that getAsString rejects, such as an object or array, throws, and
                    // the array keeps its default.
                    altitudesArray = (item.getAsString().replaceAll(",", " ,")).split("\\,");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(jsonElement.getAsJsonObject().get("route").getAsJsonObject().has("dispersions")) {
                item = jsonElement.getAsJsonObject().get("route").getAsJsonObject()
                        .get("dispersions");
                try {
                    dispersionsArray = (item.getAsString().replaceAll(",", " ,")).split("\\,");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(jsonElement.getAsJsonObject().get("route").getAsJsonObject().has("alignments")) {
                item = jsonElement.getAsJsonObject().get("route").getAsJsonObject()
                        .get("alignments");
                try {
                    alignmentsArray = (item.getAsString().replaceAll(",", " ,")).split("\\,");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(jsonElement.getAsJsonObject().get("route").getAsJsonObject().has(
                    "satellites_available")) {
                item = jsonElement.getAsJsonObject().get("route").getAsJsonObject()
                        .get("satellites_available");
                try {
                    availableSatellitesArray = (item.getAsString().replaceAll(",", " ,")).split("\\,");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(jsonElement.getAsJsonObject().get("route").getAsJsonObject().has("timestamps")) {
                item = jsonElement.getAsJsonObject().get("route").getAsJsonObject()
                        .get("timestamps");
                try {
                    timestampsArray = (item.getAsString().replaceAll(",", " ,")).split("\\,");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(jsonElement.getAsJsonObject().get("route").getAsJsonObject().has("speed")) {
                item = jsonElement.getAsJsonObject().get("route").getAsJsonObject()
                        .get("speed");
                try {
                    speedArray = (item.getAsString().replaceAll(",", " ,")).split("\\,");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A trailing comma in the waypoints adds no extra element, because split removes
            // trailing empties. An empty waypoint string splits to one empty element. Reading
            // coords[1] then throws in both the main path and the fallback, so the result is an
            // empty list.
            String[] coords = waypoints.split("\\,");
            // Speeds are used only when the split gives more than one entry. A route whose speed
            // string yields a single value, such as "4.2", therefore takes the other branch and
            // every point gets speed "0.0".
            if(speedArray.length > 1) {
                for (int i = 0; i < coords.length; i = i + 2) {
                    // Pair k (i = 2k) reads attribute entry k. The third pair (i = 4) reads index 2.
                    int j = i / 2;
                    try {
                        // Latitude is the second value of each pair and longitude the first,
                        // matching the upload order. For example, "8.1,50.2" becomes LatLng(50.2,
                        // 8.1).
                        double lat = Double.parseDouble(coords[i + 1]);
                        double lng = Double.parseDouble(coords[i]);
                        LatLng position = new LatLng(lat, lng);
                        String timestamp = timestampsArray[j];
                        String dispersion = dispersionsArray[j];
                        String alignment = alignmentsArray[j];
                        String availableSatellites = availableSatellitesArray[j];
                        String altitude = altitudesArray[j];
                        String speed = speedArray[j];

                        points.add(new RoutePoint(position, timestamp, dispersion, alignment,
                                                  availableSatellites, altitude, speed));

                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            double lat = Double.parseDouble(coords[i + 1]);
                            double lng = Double.parseDouble(coords[i]);
                            LatLng position = new LatLng(lat, lng);
                            points.add(new RoutePoint(position));
                        } catch (Exception e0) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Same pairing as above, but speed is fixed at "0.0". Every other attribute is
                // still read by index and falls back the same way.
                for (int i = 0; i < coords.length; i = i + 2) {
                    int j = i / 2;
                    try {
                        double lat = Double.parseDouble(coords[i + 1]);
                        double lng = Double.parseDouble(coords[i]);
                        LatLng position = new LatLng(lat, lng);
                        String timestamp = timestampsArray[j];
                        String dispersion = dispersionsArray[j];
                        String alignment = alignmentsArray[j];
                        String availableSatellites = availableSatellitesArray[j];
                        String altitude = altitudesArray[j];
                        String speed = "0.0";

                        points.add(new RoutePoint(position, timestamp, dispersion, alignment,
                                availableSatellites, altitude, speed));

                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            double lat = Double.parseDouble(coords[i + 1]);
                            double lng = Double.parseDouble(coords[i]);
                            LatLng position = new LatLng(lat, lng);
                            points.add(new RoutePoint(position));
                        } catch (Exception e0) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return points;
    }

    public static void getPushSettings(String authorization, Callback c){
        getRestAdapter().create(IEndpoints.class).getPushSettings(authorization, c);
    }

    /**
     * The eight flags are passed positionally, in this order, to postPushSettings. Swapping
     * arguments at a call site silently changes which setting each value updates.
     */
    public static void uploadPushSettings(String authorization, int news,
                                          int events, int chat, int groupActivity,
                                          int tours, int system, int social,
                                          int personal, Callback c){
        getRestAdapter().create(IEndpoints.class)
                .postPushSettings(authorization, news, events, chat, groupActivity,
                        tours, system, social, personal,c);
    }

    /**
     * Success receives a List<GeoEvent> from parseGeoList instead of the JSON, and a failure is
     * forwarded unchanged.
     */
    public static void getGeoList(final Callback callback){
        getRestAdapter().create(IEndpoints.class).getGeoList(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                callback.success(parseGeoList(jsonElement), response);
            }

            @Override
            public void failure(RetrofitError error) { callback.failure(error); }
        });
    }

    /**
     * Success receives a single GeoEvent, or null when the response has no usable "geo" value.
     */
    public static void getGeoDetail(int geoId, final Callback callback){
        getRestAdapter().create(IEndpoints.class).getGeoDetail(geoId, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                callback.success(parseGeoElement(jsonElement), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * A missing "geo" key or a JSON null gives an empty list. An entry for which getGeoEvent
     * returns null is skipped, so the list can be shorter than the array.
     */
    private static List<GeoEvent> parseGeoList(JsonElement jsonElement) {
        List<GeoEvent> list = new ArrayList<>();

        if(jsonElement.getAsJsonObject().has("geo")) {
            if (!jsonElement.getAsJsonObject().get("geo").isJsonNull()) {
                for (JsonElement item : jsonElement.getAsJsonObject().get("geo").getAsJsonArray()) {
                    GeoEvent geoEvent = getGeoEvent(item);
                    if (geoEvent != null) {
                        list.add(geoEvent);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Reads the same "geo" key as parseGeoList, but as one object rather than an array. It returns
     * null when the key is missing or holds JSON null.
     */
    private static GeoEvent parseGeoElement(JsonElement jsonElement){
        if(jsonElement.getAsJsonObject().has("geo")){
            if(!jsonElement.getAsJsonObject().get("geo").isJsonNull()){
                return getGeoEvent(jsonElement.getAsJsonObject().get("geo"));
            }
        }
        return null;
    }

    /**
     * Each field is read in its own try block. A missing key makes get() return null, and the
     * following call throws, so only that field falls back to its default. The defaults are:
     * geo_id -1, on_entry true, dwell and radius 0, coordinates 0.0, start and end dates and
     * action type null, and other action strings empty. It returns null only when building
     * PushContent or GeoEvent throws.
     */
    private static GeoEvent getGeoEvent(JsonElement item) {
        int geo_id;
        try {
            geo_id = item.getAsJsonObject().get("geo_id").getAsInt();
        }catch (Exception e){
            geo_id = -1;
        }

        String name;
        try{
            name = item.getAsJsonObject().get("name").getAsString();
        }catch (Exception e){
            name = "";
        }

        boolean onEntry;
        try{
            onEntry = item.getAsJsonObject().get("on_entry").getAsBoolean();
        }catch (Exception e){
            onEntry = true;
        }

        String startDate;
        try{
            startDate = item.getAsJsonObject().get("start_date").getAsString();
        }catch (Exception e){
            startDate = null;
        }

        String endDate;
        try{
            endDate = item.getAsJsonObject().get("end_date").getAsString();
        }catch (Exception e){
            endDate = null;
        }

        int dwell;
        try{
            dwell = item.getAsJsonObject().get("dwell").getAsInt();
        }catch (Exception e){
            dwell = 0;
        }

        int radius;
        try {
            radius = item.getAsJsonObject().get("radius").getAsInt();
        }catch (Exception e){
            radius = 0;
        }

        double latitude;
        try {
            // A missing "coordinate" object leaves latitude and longitude at 0.0, so the event is
            // still created, placed at 0,0.
            latitude = item.getAsJsonObject().get("coordinate").getAsJsonObject()
                                .get("latitude").getAsDouble();
        }catch (Exception e){
            latitude = 0.0;
        }

        double longitude;
        try {
            longitude = item.getAsJsonObject().get("coordinate").getAsJsonObject()
                                .get("longitude").getAsDouble();
        }catch (Exception e){
            longitude = 0.0;
        }

        String actionType;
        try{
            actionType = item.getAsJsonObject().get("action").getAsJsonObject()
                                .get("type").getAsString();
        }catch (Exception e){
            actionType = null;
        }

        String actionText;
        try {
            actionText = item.getAsJsonObject().get("action").getAsJsonObject()
                                .get("text").getAsString();
        }catch (Exception e){
            actionText = "";
        }

        String actionImageUrl;
        try {
            actionImageUrl = item.getAsJsonObject().get("action").getAsJsonObject()
                                .get("image_url").getAsString();
        }catch (Exception e){
            actionImageUrl = "";
        }

        String actionAddress;
        try {
            actionAddress = item.getAsJsonObject().get("action").getAsJsonObject()
                                .get("address").getAsString();
        }catch (Exception e){
            actionAddress = "";
        }

        String actionTicker;
        try {
            actionTicker = item.getAsJsonObject().get("action").getAsJsonObject()
                                .get("ticker").getAsString();
        }catch (Exception e){
            actionTicker = "";
        }

        String actionButtons;
        try{
            actionButtons = item.getAsJsonObject().get("action").getAsJsonObject().get("buttons").getAsString();
        }catch (Exception e){
            actionButtons = "";
        }

        PushContent pushContent;
        try {
            pushContent = new PushContent(actionType, actionText, actionImageUrl, actionAddress,
                    actionTicker, actionButtons);
            return new GeoEvent(geo_id, name, onEntry, pushContent, startDate, endDate, dwell,
                                radius, latitude, longitude);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logs the raw JSON or the error at debug level, then delivers a List<BeaconEvent> or forwards
     * the failure.
     */
    public static void getBcnList(final Callback callback){
        getRestAdapter().create(IEndpoints.class).getBcnList(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                Log.d("Endpoints", "getBcnList - success\n\t"+jsonElement);
                callback.success(parseBcnList(jsonElement), response);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("Endpoints", "getBcnList - failure\n\t"+error);
                callback.failure(error);
            }
        });
    }

    /**
     * Parses the "beacons" array the same way parseGeoList parses "geo": a missing key or JSON
     * null gives an empty list, and null entries are skipped.
     */
    private static List<BeaconEvent> parseBcnList(JsonElement jsonElement) {
        List<BeaconEvent> list = new ArrayList<>();
        if(jsonElement.getAsJsonObject().has("beacons")) {
            if (!jsonElement.getAsJsonObject().get("beacons").isJsonNull()) {
                for (JsonElement item : jsonElement.getAsJsonObject().get("beacons").getAsJsonArray()) {
                    BeaconEvent result = getBcnEvent(item);
                    if(result != null) {
                        list.add(result);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Each field is read in its own try block, with a default on failure. A missing, non-string or
     * malformed uuid is replaced by a random UUID and an error is logged. The event is still
     * built, but its UUID differs on every parse.
     */
    private static BeaconEvent getBcnEvent(JsonElement item) {
        UUID uuid;
        try {
            uuid = UUID.fromString(item.getAsJsonObject().get("uuid").getAsString());
        } catch (Exception e){
            try {
                Log.e("Estimote", "RandomUUID has been used!");
                uuid = UUID.randomUUID();
            }catch (Exception e1){
                e1.printStackTrace();
                return null;
            }
        }

        // A missing or non-integer major or minor becomes 0, with an error logged for each.
        int major;
        try {
            major = item.getAsJsonObject().get("major").getAsInt();
        } catch (Exception e) {
            major = 0;
            Log.e("Estimote", "major has been set to ZERO!");
        }

        int minor;
        try {
            minor = item.getAsJsonObject().get("minor").getAsInt();
        } catch (Exception e) {
            minor = 0;
            Log.e("Estimote", "minor has been set to ZERO!");
        }

        String namespace;
        try {
            namespace = item.getAsJsonObject().get("namespace")
                    .getAsString();
        } catch (Exception e) {
            namespace = "";
        }

        // A missing beacon_id becomes 0. The same value is used both as the event id and, as text,
        // in the namespace entry.
        int beaconId;
        try {
            beaconId = item.getAsJsonObject().get("beacon_id").getAsInt();
        } catch (Exception e) {
            beaconId = 0;
        }

        boolean onEntry;
        try {
            onEntry = item.getAsJsonObject().get("on_entry").getAsBoolean();
        } catch (Exception e) {
            onEntry = true;
        }

        String type;
        // The action fields use the same defaults as getGeoEvent: type becomes null, and the other
        // fields become empty strings.
        try {
            type = item.getAsJsonObject().get("action").getAsJsonObject()
                    .get("type").getAsString();
        } catch (Exception e) {
            type = null;
        }

        String text;
        try {
            text = item.getAsJsonObject().get("action").getAsJsonObject()
                    .get("text").getAsString();
        } catch (Exception e) {
            text = "";
        }

        String imageUrl;
        try {
            imageUrl = item.getAsJsonObject().get("action").getAsJsonObject()
                    .get("image_url").getAsString();
        } catch (Exception e) {
            imageUrl = "";
        }

        String address;
        try {
            address = item.getAsJsonObject().get("action").getAsJsonObject()
                    .get("address").getAsString();
        } catch (Exception e) {
            address = "";
        }

        String ticker;
        try {
            ticker = item.getAsJsonObject().get("action").getAsJsonObject()
                    .get("ticker").getAsString();
        } catch (Exception e) {
            ticker = "";
        }

        String buttons;
        try{
            buttons = item.getAsJsonObject().get("action").getAsJsonObject().get("buttons").getAsString();
        }catch (Exception e){
            buttons = "";
        }

        try {
            PushContent pushContent = new PushContent(type, text, imageUrl, address, ticker, buttons);
            // Each beacon gets a one-element namespace list that pairs the namespace string with
            // the beacon id as text. For example, namespace "n" and id 42 give ("n", "42").
            List<BeaconNamespaceType> namespaceList = new ArrayList<>();
            namespaceList.add(new BeaconNamespaceType(namespace, Integer.toString(beaconId)));

            return new BeaconEvent(beaconId, uuid, major, minor, namespaceList, onEntry,
                    pushContent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Success receives the update text as a String, which is empty when the response has none. A
     * failure is forwarded unchanged.
     */
    public static void getUpdateNotes(String authorization, String versionName,
                                      String os, final Callback callback){
        getRestAdapter().create(IEndpoints.class).getUpdateNotes(authorization, versionName, os,
                new Callback<JsonElement>() {
                    @Override
                    public void success(JsonElement jsonElement, Response response) {
                        callback.success(parseUpdateNotes(jsonElement), response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    /**
     * Returns the "update_text" string, or an empty string when the key is missing or holds JSON
     * null.
     */
    private static String parseUpdateNotes(JsonElement jsonElement){
        if(jsonElement.getAsJsonObject().has("update_text")){
            if(!jsonElement.getAsJsonObject().get("update_text").isJsonNull()){
                return jsonElement.getAsJsonObject().get("update_text").getAsString();
            }
        }
        return "";
    }
}
