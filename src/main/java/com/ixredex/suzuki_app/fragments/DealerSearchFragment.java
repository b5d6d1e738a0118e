/*
 * Lets the user find dealers: it loads the dealer list from the server (or a locally stored copy
 * when offline), narrows it by GPS position, by a typed place or zip code, by vehicle-type flags
 * or by a bike model in rent or probe mode, and shows the result as a list and as clustered map
 * markers. Each filter path ends in found(), which installs a new list adapter and asks for the
 * map; onMapReady then reads that adapter back to draw markers. The static type flags, gpsSearch
 * and the geocoded address locAd are shared state that decides both which dealers pass and which
 * origin distances are measured from. When the fragment is started with type "RentOrProbe", the
 * map and filter button are hidden and the map lifecycle calls are skipped.
 */
package com.ixredex.suzuki_app.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;
import com.ixredex.suzuki_app.Adapters.DealersAdapter;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.Coordinate;
import com.ixredex.suzuki_app.constants.Dealer;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.dialogs.ProgressDialogs;
import com.ixredex.suzuki_app.http.Endpoints;
import com.ixredex.suzuki_app.http.Network;
import com.ixredex.suzuki_app.http.RequestHelper;
import com.ixredex.suzuki_app.utility.ColorUtility;
import com.ixredex.suzuki_app.utility.FilterDialog;
import com.ixredex.suzuki_app.utility.GPSTracker;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;

@SuppressWarnings("MissingPermission")
public class DealerSearchFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Vehicle-type flags are static, so all instances share them. Each flag that is true requires
     * the dealer's vehicle types to contain the matching string. Location and text searches reset
     * all four to false.
     */
    public static Boolean rad = false;
    public static Boolean cross = false;
    public static Boolean sctooter = false;
    public static Boolean atv = false;

    /**
     * One-element output buffer for Location.distanceBetween, which writes the distance in meters
     * into index 0.
     */
    private static float[] distanceInMeters = new float[1];

    View view;
    SearchView searchView;
    ImageView location;
    ListView listView;
    GoogleMap map;
    public MapView mapview;
    Bundle state;
    ClusterManager<MyItem> manager;
    /**
     * Chooses the origin used by distance(): the GPS tracker when true, the geocoded locAd when
     * false.
     */
    Boolean gpsSearch = false;
    GPSTracker gps;
    ArrayList<Dealer> dealers;
    /**
     * Model name taken from the arguments. When empty, no model filter applies and only dealers
     * within 100 of the origin pass.
     */
    String bikeFilter ="";
    String type ="";
    /**
     * Set in initView when the type argument is "RentOrProbe". While true, the map and filter
     * button stay hidden and the MapView gets no lifecycle calls.
     */
    private boolean isStartedFromProbeAndRent = false;
    /**
     * When false, filterByLocation skips the GPS-disabled dialog once and then sets this back to
     * true.
     */
    private boolean askForLocation = true;
    RelativeLayout filterButton;
    LinearLayout rentButtonGroup;

    private DealersAdapter adapter;

    /**
     * First geocoder result of the last text search. It is the distance origin whenever gpsSearch
     * is false and the network is available.
     */
    private Address locAd;

    private ProgressDialog progressDialog;

    public DealerSearchFragment() {
    }

    /**
     * If all four flags are equal (all false or all true), every dealer is visible. Otherwise each
     * set flag must match, so rad and cross both true keeps only dealers listing both "bike" and
     * "cross".
     */
    private static boolean visible(Dealer s) {

        List<String> types = s.getVehicleTypes();

        if (rad == cross && cross == sctooter && sctooter == atv)
            return true;

        boolean showRad = !rad || types.contains("bike"),
                showCross = !cross || types.contains("cross"),
                showScooter = !sctooter || types.contains("scooter"),
                showATV = !atv || types.contains("atv");
        return showRad && showCross && showScooter && showATV;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // With setRetainInstance the fields survive, so a second call reuses the inflated view and
        // only re-creates the map.
        if (view != null) {
            // retained view: only the map has to be set up again
            mapview.onCreate(null);
            mapview.getMapAsync(this);
            return view;
        } else {
            setRetainInstance(true);
            view = inflater.inflate(R.layout.fragment_dealersearch, parent, false);
            state = savedInstanceState;


            // Offline, the list cached by the last successful load is used, or an empty list if
            // none exists.
            if (Network.isInternetAvailable(getActivity())) {
                loadDealer();
            }else {
                if (MainActivity.activity.user.getLocalDealerList() != null){
                  dealers = MainActivity.activity.user.getLocalDealerList();
                }else {
                    dealers = new ArrayList<>();
                }

            }

            // initView must run first because it assigns searchView. The click fires the listener
            // set there, which expands the search view.
            initView();
            searchView.callOnClick();
            return view;
        }
    }




    public void loadDealer() {

        // The field gets a fresh empty list before the request starts. onSuccess fills this same
        // list object later, so anything reading dealers in the meantime sees it empty.
        dealers = new ArrayList<>();
        RequestHelper.makeRequest(this.getActivity(), new RequestHelper.Request() {
            @Override
            public void action(Callback callback) {

                Endpoints.getDealers(callback);
            }

            @Override
            public void onSuccess(Object data) {

                List<Dealer> list = (List<Dealer>) data;
                dealers.addAll(list);

                // Marks every dealer as shown, the state filterSearch and the map drawing start
                // from.
                for (Dealer mdealer:dealers
                     ) {
                    mdealer.setShowItem(true);
                }

                // Stores the loaded list so the offline branch of onCreateView can use it.
                MainActivity.activity.user.setLocalDealerList(dealers);

                // In RentOrProbe mode, initView ran before the data arrived and skipped filtering
                // an empty list, so the model filter is applied here.
                if (!bikeFilter.equals("") && isStartedFromProbeAndRent) {

                    filterDealerByBikeType();
                }
            }

            @Override
            public void onFailure(RetrofitError error) {

            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the location permission was granted, clicking the location icon reruns
        // filterByLocation.
        if (Utility.permissions(this, -1, getString(R.string.Error_Permission_Map_Location_needed), permissions))
            location.performClick();
    }

    public void initButtons(View v) {

        Button button_probe = (Button)v.findViewById(R.id.probebutton);
        Button button_rent = (Button)v.findViewById(R.id.rentbutton);

        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/SuzukiPROHeadline.otf");
        button_probe.setTypeface(typeface);
        button_rent.setTypeface(typeface);

        // In RentOrProbe mode this replaces the "RentOrProbe" argument value with "probe", so the
        // filters check test models until the rent button is pressed.
        type = "probe";
        setButtonsColors(button_probe, button_rent);


        button_probe.setOnClickListener(v1 -> {
            type = "probe";
            setButtonsColors(button_probe, button_rent);
            manuelFilter();
        });

        button_rent.setOnClickListener(v1 -> {
            type = "rent";
            setButtonsColors(button_rent, button_probe);
            manuelFilter();
        });

    }

    /**
     * With an empty query, it reruns the location search without the GPS-disabled dialog.
     * Otherwise it resubmits the current query so the text search runs again with the new type.
     */
    public void manuelFilter() {
        if (searchView.getQuery().toString().equals("")) {
            askForLocation = false;
            filterByLocation();
        }
        else
            searchView.setQuery(searchView.getQuery(), true);
    }

    /**
     * The selected button gets the theme color and the other gets white. The probe button always
     * carries the left-border drawables.
     */
    public void setButtonsColors(Button s_button, Button n_button) {
        s_button.setTextColor(MainActivity.activity.getCurrentTheme());
        n_button.setTextColor(Color.WHITE);
        // Relies on type having been set before the call, since the selected button is the probe
        // button exactly when type is "probe".
        if (type.equals("probe")) {
            s_button.setBackground(getResources().getDrawable(R.drawable.customleftborder2));
            n_button.setBackground(getResources().getDrawable(R.drawable.customrightborder));
        }else {
            n_button.setBackground(getResources().getDrawable(R.drawable.customleftborder));
            s_button.setBackground(getResources().getDrawable(R.drawable.customrightborder2));
        }
    }

    /**
     * Keeps dealers offering bikeFilter for either rent or test. It overwrites the dealers field
     * itself, so all later searches only see this subset.
     */
    public void filterDealerByBikeType() {

        ArrayList<Dealer> list = new ArrayList<>();

        for (Dealer d:dealers
             ) {

            if (d.getRentModels().contains(bikeFilter) || d.getTestModels().contains(bikeFilter)) {
                list.add(d);
            }
        }

        dealers = list;

        found(dealers);
    }

    public void initView() {

        if (!LayoutUtility.isTablet(getActivity())) {
            MainActivity.activity.setToolbarBackEnabled(true);
        }

        rentButtonGroup = (LinearLayout) view.findViewById(R.id.rent_button_group);
        rentButtonGroup.setVisibility(View.GONE);

        mapview = (MapView) view.findViewById(R.id.mapview);
        filterButton = view.findViewById(R.id.filterbutton);
        listView = (ListView) view.findViewById(R.id.dealerlist);

        // The arguments carry the bike model and the start mode.
        if (getArguments() != null) {

            bikeFilter = getArguments().getString("bike");
            type = getArguments().getString("type");

            if ( type != null && type.equals("RentOrProbe")) {
                if (dealers.size() > 0) {
                    filterDealerByBikeType();
                }
                isStartedFromProbeAndRent = true;
                rentButtonGroup.setVisibility(View.VISIBLE);
                mapview.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                initButtons(view);
            }

        }

        // The MapView is only created when the map is in use, matching the guarded lifecycle calls
        // at the end of the class.
        if (!isStartedFromProbeAndRent) {
            mapview.onCreate(state);
        }

        searchView = (SearchView) view.findViewById(R.id.searchview);
        location = view.findViewById(R.id.location);


        TextView fText = filterButton.findViewById(R.id.filtertext);
        fText.setTypeface(MainActivity.activity.headFace);

        if (LayoutUtility.isTablet(getActivity())) {
            ((TextView) filterButton.findViewById(R.id.filtertext)).setTypeface(MainActivity.activity.headFace);
            ((TextView) filterButton.findViewById(R.id.search_count)).setTypeface(MainActivity.activity.headFace);

            view.findViewById(R.id.backbtn).setOnClickListener((v) -> MainActivity.activity.onBackPressed());
            // The filter view or its background may be missing, and the resulting
            // NullPointerException is only logged.
            try {
                ColorUtility.tint(view.findViewById(R.id.filter).getBackground(), MainActivity.activity.getCurrentTheme());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }


        location.setOnClickListener((v) -> filterByLocation());
        searchView.setOnClickListener((v) -> searchView.onActionViewExpanded());

        // Created once here, shown on each query submit and dismissed in onPostExecute.
        progressDialog = ProgressDialogs.createProgressDialog(MainActivity.activity, null);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A text search measures from the geocoded address, so GPS mode and all type flags
                // are cleared first.
                gpsSearch = false;
                rad = false;
                cross = false;
                sctooter = false;
                atv = false;
                searchView.clearFocus();
                progressDialog.show();
                new searchDealer().execute(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

        });


        // Phones show the dealer as a dialog. Tablets switch fragments and pass the dealer through
        // a static field.
        listView.setOnItemClickListener((parent, view, p, l) -> {

            if (!LayoutUtility.isTablet(getActivity())) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DealerDetailFragment dialog = new DealerDetailFragment();
                dialog.dealer = (Dealer) parent.getItemAtPosition(p);
                dialog.show(fm, "");
            } else {
                DealerDetailNoDialogFragment fragment = new DealerDetailNoDialogFragment();
                DealerDetailNoDialogFragment.dealer = (Dealer) parent.getItemAtPosition(p);
                MainActivity.activity.changeFragment(fragment);
            }
        });
        // The dialog starts from the current flag values.
        if (!isStartedFromProbeAndRent) {
            filterButton.setOnClickListener((v) -> {
                new FilterDialog(getActivity(), rad, cross, sctooter, atv).show();
                searchView.clearFocus();
            });
        }
    }

    public void filterByLocation() {

        // Clears the query without submitting, so no text search starts.
        searchView.setQuery("", false);

        // Requests both location permissions with request code 0. If they are not granted yet, it
        // returns, and the result comes back through onRequestPermissionsResult.
        if (!Utility.permissions(this, 0, null, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            return;

        rad = false;
        cross = false;
        sctooter = false;
        atv = false;

        searchView.clearFocus();
        gps = new GPSTracker(getActivity());

        if (gps.canGetLocation()) {
            gpsSearch = true;
            try {
                ArrayList<Dealer> list = new ArrayList<>();

                for (Dealer d : dealers
                        ) {
                    double distance = distance(d);
                    // without a bike filter only dealers within 100 km are shown
                    if (!bikeFilter.equals("") || distance<100.0) {
                        d.setEntfernung(Utility.round(distance, 2));
                        // With a bike model set, type "rent" checks rent models and "probe" checks
                        // test models. Any other type adds nothing.
                        if (!bikeFilter.equals("") && type.equals("rent")) {
                            if (d.getRentModels().contains(bikeFilter)) {
                                list.add(d);
                            }
                        } else if (!bikeFilter.equals("") && type.equals("probe")) {
                            if (d.getTestModels().contains(bikeFilter)) {
                                list.add(d);
                            }
                        } else if (bikeFilter.equals("")){
                            list.add(d);
                        }
                    }
                }
                // Called even with an empty list. The map callback then shows the no-results
                // dialog.
                found(list);

            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // The dialog opens the system location settings. Choosing no just closes it.
            if (askForLocation) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage(R.string.gps_disabled_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, (d, i) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                        .setNegativeButton(R.string.no, (d, i) -> d.cancel());
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            } else
                askForLocation = true;
        }
    }

    /**
     * Marks each dealer in the current adapter with the current flags, then redraws the existing
     * map using only the marked dealers.
     */
    public void filterSearch() {
        DealersAdapter adapter = this.adapter;

        for (int i = 0; i < adapter.getCount(); i++) {
            Dealer d= (Dealer) adapter.getItem(i);
            d.setShowItem(visible(d));
        }

        // The rebuilt list recomputes distances and holds only visible dealers, taken from the
        // full dealer list.
        if (adapter.getShownCount() == 0 || (cross || atv)) { //nothing found in current list (maybe because it`s empty) or filter needs different list
            ArrayList<Dealer> l = new ArrayList<>();

            for (Dealer d: this.dealers) {
                d.setEntfernung(Utility.round(distance(d), 2));
                if (visible(d)) l.add(d);
            }

            adapter = new DealersAdapter(l, getActivity());
        }

        listView.setAdapter(adapter);

        if (LayoutUtility.isTablet(getActivity())) {

            ((TextView)filterButton.findViewById(R.id.search_count)).setText(String.format(getString(R.string.search_results), adapter.getCount()));
        }

        // A null map means redraw on the stored map, or rerun initView if no map has arrived yet.
        onMapReady(null);

    }


    /**
     * Returns kilometres from the current origin for the 100 limit and the list. For example,
     * 25300 m from distanceBetween becomes 25.3.
     */
    private double distance(Dealer d) {
        if (d == null)
            return 0;

        Coordinate c = d.getCoordinate();
        double lng = Double.parseDouble(c.getLongitude()),
                lat = Double.parseDouble(c.getLatitude());

        // GPS mode measures from the tracker's last position.
        if (gpsSearch)
            return Utility.distance(gps.getLatitude(), gps.getLongitude(), lat, lng);
        else {
            // Offline, every dealer is at distance 0, so all of them pass the 100 limit.
            if (Network.isInternetAvailable(getActivity())) {
                Location.distanceBetween(locAd.getLatitude(), locAd.getLongitude(), lat, lng, distanceInMeters);
                return distanceInMeters[0] / 1000;
            } else
                return 0.0;
        }
    }

    /**
     * Hides the list and tells the user that nothing was found.
     */
    private void noneFound() {

        listView.setVisibility(View.GONE);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(R.string.search_no_results);
        alertDialogBuilder.setPositiveButton(R.string.ok, (d, p) -> d.dismiss());
        alertDialogBuilder.show();

    }

    /**
     * Every successful filter ends here. The new adapter is what onMapReady reads back to place
     * markers.
     */
    private void found(List<Dealer> list) {

        adapter = new DealersAdapter(list, getActivity());
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        if (!isStartedFromProbeAndRent) {
            mapview.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
        }
        if (LayoutUtility.isTablet(getActivity())) {

            ((TextView)filterButton.findViewById(R.id.search_count)).setText(String.format(getString(R.string.search_results), adapter.getCount()));
        }

        // The map is redrawn asynchronously through onMapReady with a non-null map.
        mapview.getMapAsync(this);

    }

    /**
     * Runs the text search off the main thread. It returns "done", "error" (no address found) or
     * "geocoder" (geocoder I/O failure) for onPostExecute.
     */
    private class searchDealer extends AsyncTask<String, Void, String> {

        ArrayList<Dealer> showList;

        @Override
        protected String doInBackground(String... params) {
            showList = new ArrayList<>();

            String query = params[0];
            // Spaces are removed and the text lowercased before matching city, street and zip.
            // zipSearch starts equal to this.
            String search = query.replace(" ", "").toLowerCase();
            String zipSearch = search;
            boolean query_exist = true;

            // Queries of two characters or fewer skip both the two-digit zip prefix and the
            // widening pass below.
            if (query == null || query.isEmpty() || query.length() <= 2)
                query_exist = false;

            if (Network.isInternetAvailable(getActivity())) {

                try {
                    String q = query;

                    // An all-digit query is treated as a German zip code, so "80331" is geocoded
                    // as "80331, Deutschland".
                    if (q.matches("^-?\\d+$"))
                        q = q.concat(", Deutschland");

                    // bounding box around Germany
                    List<Address> addresses = new Geocoder(getActivity()).getFromLocationName(q, 1,
                            46.52471, 4.437904, 55.118273, 15.827281);

                    // Only the first address is used. None at all ends the search with the
                    // no-results dialog.
                    if (addresses.size() > 0)
                        locAd = addresses.get(0);
                    else
                        return "error";

                    // For longer queries the zip match uses just the first two characters, so
                    // "80331" matches any zip containing "80".
                    if (query_exist)
                        zipSearch = search.substring(0, 2);

                } catch (IOException e) {
                    return "geocoder";
                }
            }

            // First pass: dealers within range whose city, street or zip matches the query,
            // filtered by model and type like filterByLocation.
            for (Dealer d : dealers) {

                double distance = Utility.round(distance(d), 2);
                // without a bike filter only dealers within 100 km are shown
                if (!bikeFilter.equals("") || distance<100.0) {

                    if (d.getCity().toLowerCase().contains(search)
                            || d.getZipCode().contains(zipSearch) || d.getStreet().toLowerCase().contains(search)) {

                        d.setEntfernung(distance);

                        if (!bikeFilter.equals("") && type.equals("rent")) {
                            if(d.getRentModels().contains(bikeFilter)) {
                                showList.add(d);
                            }
                        }else if(!bikeFilter.equals("") && type.equals("probe")) {
                            if(d.getTestModels().contains(bikeFilter)) {
                                showList.add(d);
                            }
                        }else if(bikeFilter.equals("")){

                            showList.add(d);
                        }
                    }
                }
            }


            // The zip prefix comes from the first match's zip, or else from the query's first two
            // characters if they are digits. Otherwise it stays 0.
            int zip = 0;
            if (showList.size() > 0)
                zip = Integer.parseInt(showList.get(0).getZipCode().substring(0, 2));
            else if (query_exist && query.substring(0, 2).matches("\\d+$"))
                zip = Integer.parseInt(query.substring(0, 2));
            int min_zip = zip;
            int max_zip = zip;
            // widen the zip code prefix range step by step around the found one
            while (zip - min_zip < 9 && max_zip - zip < 9) {
                min_zip -= 1;
                max_zip += 1;
                for (Dealer d : dealers) {

                    double distance = Utility.round(distance(d), 2);
                    // without a bike filter only dealers within 100 km are shown
                    if (!bikeFilter.equals("") || distance<100.0) {


                        if (query_exist)
                            if (d.getZipCode().substring(0, 2).contains(Integer.toString(min_zip)) || d.getZipCode().substring(0, 2).contains(Integer.toString(max_zip))) {
                                // Dealers already added in an earlier pass are skipped, so no
                                // dealer appears twice.
                                if (!showList.contains(d)) {

                                    d.setEntfernung(distance);

                                    if (!bikeFilter.equals("") && type.equals("rent")) {
                                        if(d.getRentModels().contains(bikeFilter)) {
                                            showList.add(d);
                                        }
                                    }else if(!bikeFilter.equals("") && type.equals("probe")) {
                                        if(d.getTestModels().contains(bikeFilter)) {
                                            showList.add(d);
                                        }
                                    }else if(bikeFilter.equals("")){

                                        showList.add(d);
                                    }
                                }
                            }
                    }
                }
            }

            // "done" is also returned when nothing matched, and found() with an empty list then
            // leads to the no-results dialog.
            return "done";
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog closes before any result dialog opens.
            progressDialog.dismiss();
            switch (result) {
                case "done":
                    found(showList);
                    break;
                case "error":
                    noneFound();
                    break;
                case "geocoder":
                    ErrorDialogs.showAlertDialog(MainActivity.activity, getResources().getString(R.string.ErrorHandling_Error), getResources().getString(R.string.ErrorHandling_UnknownError));
                    break;
            }
        }
    }

    /**
     * Called by getMapAsync with a real map, which means a full redraw with listeners and camera
     * fit over every listed dealer. Called from filterSearch with null, it redraws on the stored
     * map using only dealers marked as shown.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (googleMap != null) {
            map = googleMap;
            map.clear();
            map.getUiSettings().setMyLocationButtonEnabled(true);

            try {
                map.setMyLocationEnabled(false);
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            MapsInitializer.initialize(MainActivity.activity);
            // A new cluster manager is created for each map delivered, replacing any earlier one.
            manager = new ClusterManager<>(getActivity(), map);

        } else {
            // No map has arrived yet, so initView runs again instead of drawing.
            if (map == null) {
                initView();
                return;
            }
            map.clear();
        }



        DealersAdapter adapter = (DealersAdapter) listView.getAdapter();
        // Before the first search the list has no adapter and there is nothing to draw.
        if (adapter == null)
            return;

        // An empty result on a real map shows the no-results dialog and hides the map unless the
        // search was GPS-based.
        if (googleMap != null && adapter.getCount() <= 0) {
            if (!gpsSearch) mapview.setVisibility(View.GONE);
            noneFound();
            return;
        }

        manager.clearItems();

        ArrayList<MyItem> all = new ArrayList<>();

        Coordinate c;
        Dealer d;

        for (int i = 0; i < adapter.getCount(); i++) {
            d = (Dealer) adapter.getItem(i);
            // On the null path, dealers hidden by the type flags get no marker.
            if (googleMap != null || d.isShowItem()) {
                c = d.getCoordinate();
                MyItem item = new MyItem(Double.parseDouble(c.getLatitude()),
                        Double.parseDouble(c.getLongitude()),
                        d.getName());
                all.add(item);
            }
        }

        manager.addItems(all);
        manager.setRenderer(new OwnIconRendered(getActivity(), map, manager));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (MyItem item : all) {
            builder.include(item.getPosition());
        }

        // The check above guarantees at least one marker on the real-map path, so build() always
        // has a point to include.
        if (googleMap != null || all.size() > 0) {
            LatLngBounds bounds = builder.build();
            CameraUpdate cu;
            // A filter redraw with one or two markers zooms to the first one at level 15.
            // Otherwise the camera fits the bounds with no padding.
            if (googleMap == null && all.size() <= 2) {
                cu = CameraUpdateFactory.newLatLngZoom(new LatLng(all.get(0).getPosition().latitude, all.get(0).getPosition().longitude), 15);
            } else {
                cu = CameraUpdateFactory.newLatLngBounds(bounds, 0);
            }
            // The cluster manager is hooked to marker clicks and camera idle only when it was
            // newly created for this map.
            if (googleMap != null) {
                map.setOnMarkerClickListener(manager);
                map.setOnCameraIdleListener(() -> manager.onCameraIdle());
            }
            map.animateCamera(cu);
        }

        // After a GPS search the keyboard is hidden so the map is not covered.
        if (googleMap != null && gpsSearch) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls go to the MapView only when it was created in initView.
        if (!isStartedFromProbeAndRent) {
            mapview.onResume();
        }
    }

    @Override
    public void onPause() {
        if (!isStartedFromProbeAndRent) {
            mapview.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (!isStartedFromProbeAndRent) {
            mapview.onDestroy();
        }
        super.onDestroyView();
    }
}
