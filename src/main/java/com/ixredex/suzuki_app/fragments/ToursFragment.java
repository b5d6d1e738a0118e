/*
 * Lists the signed-in user's own tours, fetched with the stored auth token, and lets the user
 * search them by text, narrow them by tour length and by distance from the current position, open
 * one, or start recording a new one. initView wires the views and starts the fetch, and its
 * success callback builds the RouteAdapter that both search and filterSearch work from. Filter
 * settings live in static fields shared by every instance, and filterSearch switches the list
 * between the full adapter and a newly built filtered one. When no location is available, the user
 * is sent to the system settings, and a delayed check reruns the filter after they return.
 */
package com.ixredex.suzuki_app.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixredex.suzuki_app.Adapters.RouteAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Route;
import com.ixredex.suzuki_app.constants.Routes;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.GPSTracker;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.RouteFilterDialog;
import com.ixredex.suzuki_app.utility.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;

public class ToursFragment extends BaseFragment {

    ArrayList<Route> ownRoutes;
    RouteAdapter ownAdapter;
    RelativeLayout recordTour;
    public ListView ownList;
    SearchView searchView;
    View view;
    ProgressDialog pb;
    GPSTracker gps;
    /**
     * Saved instance state from onCreateView, handed to every RouteAdapter this fragment builds.
     */
    Bundle state;
    /**
     * Request code that marks the return from location settings in onActivityResult.
     */
    private static final int REQUEST_CODE_SETTINGS = 514;
    /**
     * Static filter values kept across instances. filterSearch keeps a route when from <= its
     * length <= to, and for the distance filter when Utility.distance from the current position to
     * its start is at most max.
     */
    public static int from, to, max;
    /**
     * Static flags for the length filter and the distance filter. onCreateView passes their
     * current values to RouteFilterDialog, and locationNotAvailable clears the distance flag.
     */
    public static boolean tourlaengeChecked, maxdistanceChecked;

    public ToursFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tours, container, false);
        state = savedInstanceState;
        gps = new GPSTracker(getActivity());
        initView();

        // The popup appears only when the logged-in state is known and false. A null state shows
        // nothing.
        if (MainActivity.activity.user.getLoggedIn() != null && !MainActivity.activity.user.getLoggedIn()) {
            MainActivity.activity.user.showLoginRegisterPopup(getActivity(), getContext());
        }
        view.findViewById(R.id.location).setOnClickListener(v -> new RouteFilterDialog(getActivity(), tourlaengeChecked, maxdistanceChecked).show());
        return view;
    }

    public void initView() {
        MainActivity.activity.setToolbarTitle(getString(R.string.suzuki_tours));
        if(!LayoutUtility.isTablet(getActivity())){
            MainActivity.activity.setToolbarBackEnabled(false);
        }
        ownRoutes = new ArrayList<>();
        searchView = (SearchView) view.findViewById(R.id.searchview);
        recordTour = (RelativeLayout) view.findViewById(R.id.new_tour_button);

        ((TextView) recordTour.findViewById(R.id.tour_new_txt)).setTypeface(MainActivity.activity.headFace);

        recordTour.setOnClickListener(v -> {
            // Without fine location permission the click stops here. Utility.permissions is called
            // with this fragment and request code 0.
            if (!Utility.permissions(this, 0, null, Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
            SensorManager sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
            boolean hasGps = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

            // Only tablets are checked for a GPS receiver, an orientation sensor and mobile data.
            // On other devices the click goes straight to tracking in the outer else branch.
            if (LayoutUtility.isTablet(getActivity())) {
                if (hasGps && sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null) {
                    final ConnectivityManager conman = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
                    boolean mobileDataEnabled = false; // Assume disabled
                    try {
                        // Reads the mobile data state by reflection through the hidden
                        // getMobileDataEnabled method. If the method is missing or the call
                        // throws, the flag stays false and the user gets the warning dialog.
                        Class conmanClass = Class.forName(conman.getClass().getName());
                        Method iConnectivityManagerField = conmanClass.getDeclaredMethod("getMobileDataEnabled");
                        iConnectivityManagerField.setAccessible(true);
                        mobileDataEnabled = (Boolean) iConnectivityManagerField.invoke(conman);
                        Log.d("MOBILEDATA", "Is mobile Data enabled? " + mobileDataEnabled);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.activity);
                    // Once the user picks the neutral button, Skip_Tour_Warning is stored as true,
                    // and later clicks go straight to tracking whatever the mobile data state.
                    if (!sp.getBoolean("Skip_Tour_Warning", false)) {
                        if (mobileDataEnabled) {
                            MainActivity.activity.changeFragmentToTourTrackingFragment();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.attention);
                            builder.setMessage(getResources().getString(R.string.popup_text_mobile_data));
                            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                            builder.setPositiveButton(R.string.ok, (dialog, which) -> MainActivity.activity.changeFragmentToTourTrackingFragment());
                            builder.setNeutralButton(R.string.dont_show_message_again, (dialog, which) -> {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("Skip_Tour_Warning", true);
                                editor.apply();
                                MainActivity.activity.changeFragmentToTourTrackingFragment();
                            });
                            builder.show();
                        }
                    } else
                        MainActivity.activity.changeFragmentToTourTrackingFragment();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.attention);
                    builder.setMessage(getResources().getString(R.string.popup_text_no_gps));
                    builder.setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                    builder.show();
                }
            } else {
                MainActivity.activity.changeFragmentToTourTrackingFragment();
            }

        });
        ownList = (ListView) this.view.findViewById(R.id.ownList);

        // Fetches the user's own routes with the auth token from MainActivity. ownAdapter is
        // assigned only in onSuccess, so search and filterSearch depend on this request having
        // succeeded.
        RequestHelper.makeRequest(getActivity(), new RequestHelper.Request() {
            @Override
            public void action(Callback callback) {
                Endpoints.getOwnRoutes(MainActivity.authToken, callback);
            }

            @Override
            public void onSuccess(Object object) {
                // Replaces the empty list created above with the fetched one, which also becomes
                // the list that add appends to.
                ownRoutes = ((Routes) object).getRoutes();
                ownAdapter = new RouteAdapter(ownRoutes, getActivity(), state);
                ownList.setAdapter(ownAdapter);

                if(!LayoutUtility.isTablet(getActivity())){
                    LayoutUtility.setListViewHeightBasedOnChildren(ownList);
                }

            }

            @Override
            public void onFailure(RetrofitError retrofitError) {
                // A failed fetch is only logged. The list then has no adapter, and the search
                // handlers fall into their NullPointerException catch.
                Log.d("tourlog", "fail");
            }
        }, null);

        // The route is taken from whichever adapter is currently set, so after a search or filter
        // the tapped position maps to the route shown, not to ownRoutes.
        ownList.setOnItemClickListener((parent, view1, position, id) ->
                MainActivity.activity.changeFragmentToTourDetailFragment((Route) parent.getItemAtPosition(position)));
        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // getAdapter returns null until onSuccess has set one, so this cast-and-filter
                // throws a NullPointerException, which is caught and printed. Returning false
                // leaves the SearchView's default handling in place.
                try {
                    ((RouteAdapter) ownList.getAdapter()).getFilter().filter(query);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    ((RouteAdapter) ownList.getAdapter()).getFilter().filter(newText);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Runs an empty query on ownAdapter. If onSuccess has not run yet, ownAdapter is null and
        // the exception is caught.
        try {
            ownAdapter.getFilter().filter("");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends to ownRoutes only. No adapter is notified here.
     */
    public void add(Route route) {
        ownRoutes.add(route);
    }

    /**
     * Rebuilds the list from the static filter settings, reading ownAdapter.routes, so onSuccess
     * must have run first. It filters by length only when distance is off or no location is
     * available, by distance only when length is off, and by both when both are on.
     */
    public void filterSearch() {
        ArrayList<Route> filteredArray = new ArrayList<Route>();
        RouteAdapter filteredadp;

        for (Route r : ownAdapter.routes) {
            // Length-only case, also taken when the distance filter is on but no location can be
            // read. Example with from = 50 and to = 200: a route of 120 is kept, one of 250 is
            // dropped, and the ends 50 and 200 are both kept.
            if(tourlaengeChecked && (!maxdistanceChecked || !gps.canGetLocation())){
                if (from <= r.getDistance() && r.getDistance() <= to) {
                    filteredArray.add(r);
                }
            } else if (gps.canGetLocation()) {

                // start waypoint is stored as "longitude,latitude"
                String[] startW = r.getStartWaypoint().split(",");
                // For a start waypoint "8.5,47.3" this gives latitude 47.3 and longitude 8.5.
                double wayolat = Double.parseDouble(startW[1]);
                double wayolong = Double.parseDouble(startW[0]);
                double currentlat = gps.getLatitude();
                double currentlong = gps.getLongitude();

                    // Distance-only case: keeps routes whose start lies within max of the current
                    // position. The else branch, taken when both flags are set or neither is,
                    // needs both the distance and the length range to match.
                    if (maxdistanceChecked && !tourlaengeChecked) {
                        if (Utility.distance(wayolat, wayolong, currentlat, currentlong) <= max)
                            filteredArray.add(r);
                    }else if (Utility.distance(wayolat, wayolong, currentlat, currentlong) <= max) {
                        if (from <= r.getDistance() && r.getDistance() <= to)
                            filteredArray.add(r);
                    }

            }
        }

        // With no filter in effect, the full ownAdapter is put back and filteredArray is
        // discarded. This includes distance-only with no location, which shows the settings dialog
        // below instead.
        if(!tourlaengeChecked && (!maxdistanceChecked || !gps.canGetLocation())){
            ownList.setAdapter(ownAdapter);
        }else{
            filteredadp = new RouteAdapter(filteredArray, getActivity(), state);
            ownList.setAdapter(filteredadp);
        }


        if(!LayoutUtility.isTablet(getActivity())){
            LayoutUtility.setListViewHeightBasedOnChildren(ownList);
        }
        // Asking for distance without a location offers the system location settings. The user's
        // return comes back through onActivityResult with REQUEST_CODE_SETTINGS.
        if (!gps.canGetLocation() && maxdistanceChecked) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder
                    .setMessage(R.string.gps_disabled_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            (dialog, id) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_SETTINGS))
                    .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();

        }
        // A provider that reports availability but gives 0.0 for both coordinates is treated as
        // having no fix.
        if(maxdistanceChecked && gps.canGetLocation() && gps.getLatitude() == 0.0 && gps.getLongitude() == 0.0){
            locationNotAvailable();
        }
    }

    /**
     * Dialog for a missing fix. It cannot be cancelled, and OK turns the distance filter off and
     * reruns filterSearch, so the list falls back to the length filter or the full list.
     */
    public void locationNotAvailable() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder
                .setMessage(R.string.Error_No_Location)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    maxdistanceChecked = false;
                    filterSearch();
                    dialog.dismiss();
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SETTINGS) {
            // The check is scheduled before pb is created. This works because the delayed task
            // runs 5 seconds later, by which time pb has been assigned and shown here.
            waitForLocation();
            pb = new ProgressDialog(getActivity());
            pb.setCancelable(false);
            pb.setCanceledOnTouchOutside(false);
            pb.setMessage(getResources().getString(R.string.get_location));
            pb.show();
        }


    }

    /**
     * After 5000 ms on the calling thread's looper, retries the location. GPSTracker is recreated
     * when it is missing or unavailable, and the progress dialog is closed. When a location is
     * available, a value of exactly 0.0 in either coordinate counts as no fix. If location is
     * still unavailable, only the dialog is closed.
     */
    public void waitForLocation() {
        new Handler().postDelayed(() -> {
            // Nothing to do once the screen is gone.
            if (!isAdded())
                return;
            if (gps == null || !gps.canGetLocation()) {
                gps = new GPSTracker(getActivity());

            }
            if(pb != null && pb.isShowing())
                pb.dismiss();
            if (gps.canGetLocation()) {

                if (gps.getLongitude() == 0.0 || gps.getLatitude() == 0.0)
                    locationNotAvailable();
                else
                    filterSearch();

            }

        }, 5000);

    }

}
