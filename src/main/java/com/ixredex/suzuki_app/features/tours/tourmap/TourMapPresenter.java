/*
 * Shows one route on a map screen together with altitude and speed charts. On start it passes the
 * theme colour to the view and fetches the route's GPX points through RequestHelper. On success it
 * stores them in routePoints and hands them to ShinobiChartHelper, which draws both charts and
 * reports back through the crosshair and empty-series callbacks. Map clicks and crosshair moves
 * each resolve to one stored route point, which is then marked on the map and, for clicks, on both
 * charts. Every method that reads routePoints does nothing until a request has succeeded.
 */
package com.ixredex.suzuki_app.features.tours.tourmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.features.tours.tourmap.utilities.ShinobiChartHelper;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.DateTimeUtils;
import com.ixredex.suzuki_app.utility.FormatUtils;
import com.ixredex.suzuki_app.utility.RoutePoint;
import com.rentavan.charts.DataPoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

public class TourMapPresenter implements TourMapContract.Presenter, ShinobiChartHelper.IShinobiChartListener {

    private Route route;
    private TourMapContract.View view;
    /**
     * Null until the route request succeeds; each successful load replaces it as a whole.
     */
    private List<RoutePoint> routePoints;

    private int themeColor;

    public TourMapPresenter(TourMapContract.View view, Route route, int themeColor) {
        this.view = view;
        this.route = route;
        this.themeColor = themeColor;
    }

    @Override
    public void onFragmentStart() {
        view.setCurrentThemeColor(themeColor);
        // Runs on every start, so returning to the fragment fetches the route again.
        loadRoute();
    }

    @Override
    public void onFragmentResume() {

    }

    @Override
    public void onFragmentPause() {

    }

    @Override
    public void onFragmentStop() {

    }

    @Override
    public void onMapClick(LatLng point) {
        RoutePoint clickPoint = new RoutePoint(point);
        RoutePoint closePoint = null;
        // Find the nearest route point within 100 metres of the click
        if (routePoints != null) {
            // Starting at the 100 metre cap means a click farther than that from every point
            // leaves closePoint null, and nothing is marked.
            float minDistance = 100f;
            for (RoutePoint routePoint : routePoints) {
                float distance = clickPoint.distanceTo(routePoint);
                // The comparison is strict, so a point exactly 100 metres away is not picked. On
                // equal distances the earlier point in the list wins.
                if (distance < minDistance) {
                    closePoint = routePoint;
                    minDistance = distance;
                }
            }
        }

        if (closePoint != null) {
            Date date =
                DateTimeUtils.parse(closePoint.getDaytime(), DateTimeUtils.Format.TIME_FULL);
            // A point whose time can't be parsed can't be placed on the time axis, so neither the
            // charts nor the map get a marker.
            if (date != null) {
                // Both chart markers use the point's time as x; an altitude or speed that fails to
                // parse falls back to 0, so the marker sits on the zero line.
                ShinobiChartHelper.showMarker(view.getShinobiChartForAltitudesProfile(),
                    new DataPoint<Date, Double>(new Date(date.getTime()),
                        FormatUtils.Double.tryParse(closePoint.getAltitude(), 0d)));

                ShinobiChartHelper.showMarker(view.getShinobiChartForSpeedProfile(),
                    new DataPoint<Date, Double>(new Date(date.getTime()),
                        FormatUtils.Double.tryParse(closePoint.getSpeed(), 0d)));

                view.showMarker(closePoint.getPoint());
            }
        }
    }

    @Override
    public void onViewReadyForRoutePoints() {
        // Before the route loads there is nothing to draw, so the view's tracking points are left
        // as they are.
        if (routePoints != null) {
            List<LatLng> points = new ArrayList<>();
            for (RoutePoint point : routePoints) {
                points.add(point.getPoint());
            }

            view.setTrackingPoints(points);
        }
    }

    private void loadRoute() {
        // Without an attached fragment there is no activity to run the request, so nothing loads
        // and routePoints stays null.
        if (view.getFragment() != null) {
            RequestHelper.makeRequest(view.getFragment().getActivity(), new RequestHelper.Request() {
                @Override
                public void action(Callback callback) {
                    Endpoints.getRouteDetailGPX(MainActivity.authToken, route.getRouteId(), callback);
                }

                @Override
                public void onSuccess(Object result) {
                    // Stored before the view is told, so anything the view calls back from
                    // onRouteLoadedReady already sees the points; the cast assumes the GPX
                    // endpoint delivers a list of RoutePoint.
                    routePoints = (List<RoutePoint>) result;
                    view.onRouteLoadedReady();
                    // This presenter is the listener, so crosshair moves come back to
                    // onCrosshairChanged and an all-zero series comes back to
                    // onNullSeriesDetected.
                    ShinobiChartHelper.setupChartForAltitudes(
                        view.getContext(),
                        view.getShinobiChartForAltitudesProfile(),
                        routePoints,
                        TourMapPresenter.this
                    );
                    ShinobiChartHelper.setupChartForSpeeds(
                        view.getContext(),
                        view.getShinobiChartForSpeedProfile(),
                        routePoints,
                        TourMapPresenter.this
                    );

                }

                @Override
                public void onFailure(RetrofitError error) {
                    // Expects the error body to be a JSON object shaped { message: { code,
                    // description } }.
                    JsonObject errorObj = (JsonObject) error.getBody();
                    try {
                        Integer codeObj = errorObj.getAsJsonObject("message").get("code").getAsInt();
                        String descriptionObj = errorObj.getAsJsonObject("message").get("description").getAsString();
                        ErrorDialogs.showErrorDialog(view.getContext(), new RequestHelper.ApiException(codeObj, descriptionObj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        }
    }

    @Override
    public void onCrosshairChanged(DataPoint<Date, Double> focus) {
        // Show the first route point at or after the crosshair time
        if (routePoints != null) {
            for (RoutePoint routePoint : routePoints) {
                Date date = DateTimeUtils.parse(routePoint.getDaytime(), DateTimeUtils.Format.TIME_FULL);
                // Points whose time fails to parse are skipped. For example, a focus of 10:00:05
                // with points at 10:00:00 and 10:00:10 marks the second point; a focus later than
                // every point moves no marker. Each call parses all the times again, so its cost
                // grows with route length.
                if (date != null && focus.getX().getTime() <= date.getTime()) {
                    view.showMarker(routePoint.getPoint());
                    break;
                }
            }
        }
    }

    @Override
    public void onNullSeriesDetected(ShinobiChartHelper.ChartDataType dataType) {
        // Each chart gets its own empty state, so an empty altitude series leaves the speed chart
        // untouched.
        switch (dataType) {
            case ALTITUDES:
                view.showEmptyStateForAltitudesProfile();
                break;
            case SPEED:
                view.showEmptyStateForSpeedProfile();
                break;
        }
    }
}
