/*
 * Shows a recorded route on a Google map with start and finish markers and a coloured polyline,
 * plus an altitude or speed chart picked by tabs on phones or a button switch on tablets. The
 * MapView and both ChartViews get the fragment's lifecycle forwarded by hand. Once the map is
 * ready the fragment asks the presenter for points, and the presenter answers through
 * setTrackingPoints. Map taps go to the presenter, which can place, move or remove one marker
 * through showMarker. selectedTabPosition and the two empty-state flags together decide whether
 * the altitude chart, the speed chart or the fallback text is visible.
 */
package com.ixredex.suzuki_app.features.tours.tourmap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.tabs.TabLayout;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.fragmentpattern.BaseContractFragment;
import com.ixredex.suzuki_app.utility.LayoutUtility;
import com.ixredex.suzuki_app.utility.view.PaintableButtonSwitch;
import com.rentavan.charts.ChartView;
import com.rentavan.charts.ShinobiChart;

import java.util.ArrayList;
import java.util.List;

public class TourMapFragment extends BaseContractFragment<TourMapContract.Presenter>
        implements
        TourMapContract.View,
        TabLayout.OnTabSelectedListener,
        OnMapReadyCallback,
        GoogleMap.OnMapClickListener {

    /**
     * chartType is found only on phones and buttonSwitch only on tablets, so on each device one of
     * them stays null.
     */
    private MapView      mapView;
    private TabLayout chartType;

    /**
     * Null until onMapReady; every method that draws on the map checks it first.
     */
    private GoogleMap map;
    /**
     * Replaced by a fresh list on each setTrackingPoints, so points never accumulate across calls.
     */
    private List<LatLng> waypoints;

    private ChartView  altitudeProfileChartView;
    private ChartView  speedProfileChartView;
    private TextView   noChartFallbackTextView;
    /**
     * The single marker managed by showMarker; it is removed and cleared on pause, so the next
     * showMarker creates a new one.
     */
    private Marker     movableMapMarker;
    private PaintableButtonSwitch buttonSwitch;

    /**
     * 0 selects the altitude chart and 1 the speed chart; any other value leaves the visibilities
     * unchanged.
     */
    private int selectedTabPosition;

    /**
     * Condition if there is no altitude profile information available
     */
    private boolean showEmptyStateForAltitudesProfile;

    /**
     * Condition if these is no speed profile information available
     */
    private boolean showEmptyStateForSpeedProfile;

    public static TourMapFragment newInstance() {
        Bundle arguments = new Bundle();

        TourMapFragment fragment = new TourMapFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public TourMapFragment() {
        waypoints                      = new ArrayList<>();
        selectedTabPosition            = 0;
        showEmptyStateForAltitudesProfile = false;
        showEmptyStateForSpeedProfile     = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tour_map, container, false);

        // init views
        mapView = view.findViewById(R.id.mapview);
        // The same tablet check in onViewCreated must agree with this one, or a listener would be
        // attached to a null control.
        if (LayoutUtility.isTablet(getContext())) {
            buttonSwitch = view.findViewById(R.id.tour_diagram_switch);
            buttonSwitch.setText(R.string.altitude_profile, R.string.velocity);
        } else {
            chartType = view.findViewById(R.id.tab_layout_info);
        }
        altitudeProfileChartView   = view.findViewById(R.id.altitude_profile);
        speedProfileChartView      = view.findViewById(R.id.speed_profile);
        noChartFallbackTextView = view.findViewById(R.id.textview_no_such_profile);

        // MapView needs onCreate before getMapAsync; onMapReady then arrives later,
        // asynchronously.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        altitudeProfileChartView.onCreate(savedInstanceState);
        speedProfileChartView.onCreate(savedInstanceState);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Make the chart backgrounds transparent and style the fallback TextView
        altitudeProfileChartView.getShinobiChart().getStyle().setBackgroundColor(
                view.getContext().getResources().getColor(android.R.color.transparent));
        altitudeProfileChartView.getShinobiChart().getStyle().setPlotAreaBackgroundColor(
                view.getContext().getResources().getColor(android.R.color.transparent));
        speedProfileChartView.getShinobiChart().getStyle().setBackgroundColor(
                view.getContext().getResources().getColor(android.R.color.transparent));
        speedProfileChartView.getShinobiChart().getStyle().setPlotAreaBackgroundColor(
                view.getContext().getResources().getColor(android.R.color.transparent));
        noChartFallbackTextView.setTypeface(MainActivity.activity.midFace);

        // Listen to choices of the tabbed views
        if (LayoutUtility.isTablet(getContext())) {
            buttonSwitch.setOnButtonSelectedListener(new PaintableButtonSwitch.OnButtonSelectedListener() {
                @Override
                public void onLeftTabSelected() {
                    // The left button maps to position 0 (altitude) and the right to 1 (speed),
                    // matching the phone tab positions.
                    setTabSelection(0);
                }

                @Override
                public void onRightTabSelected() {
                    setTabSelection(1);
                }
            });
        } else {
            chartType.addOnTabSelectedListener(this);
        }
        // Applies the current position and flags once, so the correct chart shows before any user
        // selection.
        updateTabSelection();

        MapsInitializer.initialize(view.getContext());
    }

    private void setTabSelection(int selectedTabPosition) {
        TourMapFragment.this.selectedTabPosition = selectedTabPosition;
        updateTabSelection();
    }

    private void updateTabSelection() {
        // When a profile is empty the fallback text replaces both charts. For example, position 1
        // with the speed flag set shows no_speed_profile_available. INVISIBLE rather than GONE
        // keeps the hidden charts' layout space.
        switch (selectedTabPosition) {
            case 0:
                if (showEmptyStateForAltitudesProfile) {
                    noChartFallbackTextView.setVisibility(View.VISIBLE);
                    noChartFallbackTextView.setText(R.string.no_altitude_profile_available);
                    altitudeProfileChartView   .setVisibility(View.INVISIBLE);
                    speedProfileChartView      .setVisibility(View.INVISIBLE);
                } else {
                    noChartFallbackTextView.setVisibility(View.INVISIBLE);
                    altitudeProfileChartView   .setVisibility(View.VISIBLE);
                    speedProfileChartView      .setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (showEmptyStateForSpeedProfile) {
                    noChartFallbackTextView.setVisibility(View.VISIBLE);
                    noChartFallbackTextView.setText(R.string.no_speed_profile_available);
                    altitudeProfileChartView   .setVisibility(View.INVISIBLE);
                    speedProfileChartView      .setVisibility(View.INVISIBLE);
                } else {
                    noChartFallbackTextView.setVisibility(View.INVISIBLE);
                    altitudeProfileChartView   .setVisibility(View.INVISIBLE);
                    speedProfileChartView      .setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        altitudeProfileChartView.onResume();
        speedProfileChartView.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        altitudeProfileChartView.onPause();
        speedProfileChartView.onPause();
        mapView.onPause();

        // The marker is dropped on pause, and showMarker's null check then creates a new one when
        // the map is used again.
        if (movableMapMarker != null) {
            movableMapMarker.remove();
            movableMapMarker = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are torn down with the fragment's view because onCreateView builds new ones each
        // time.
        altitudeProfileChartView.onDestroy();
        speedProfileChartView.onDestroy();
        mapView.onDestroy();
    }

    // TabLayout.OnTabSelectedListener

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions map directly onto selectedTabPosition.
        setTabSelection(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    // TourMapContract.View

    @Override
    public void setTrackingPoints(List<LatLng> latLngs) {
        // Start with a new list of points
        this.waypoints = new ArrayList<>();
        addPoints(latLngs);
    }

    private void addPoints(List<LatLng> latLngs) {
        waypoints.addAll(latLngs);

        if (map != null) {
            // With the map not ready nothing is drawn, and the points stay stored. With two or
            // fewer points the map is left untouched. Otherwise it is cleared and redrawn, with
            // the start marker on the first point and the finish marker on the last.
            if (waypoints.size() > 2) {
                map.clear();
                map.addMarker(new MarkerOptions().position(waypoints.get(0)).title(getString(R.string.start)));
                map.addMarker(new MarkerOptions().position(waypoints.get(waypoints.size() - 1)).title(getString
                        (R.string.finish)));
                PolylineOptions options = new PolylineOptions();
                // The line takes the activity's current theme colour and a width of 10.
                options.color(MainActivity.activity.getCurrentTheme());
                options.width(10);
                CameraUpdate center;

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng point : waypoints) {
                    options.add(point);
                    builder.include(point);
                }

                map.addPolyline(options);
                // The camera fits the bounds of every waypoint with 50 pixels of padding.
                center = CameraUpdateFactory.newLatLngBounds(builder.build(), 50);
                map.animateCamera(center);
            }
        }
    }

    @Override
    public void setCurrentThemeColor(int currentTheme) {
        if (chartType != null) {
            chartType.setBackgroundColor(currentTheme);
        }
    }

    // OnMapReadyCallback

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setAllGesturesEnabled(true);

        try {
            // Turning off the my-location layer can throw SecurityException when location
            // permission is missing; it is caught so that map setup continues.
            map.setMyLocationEnabled(false);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        map.setOnMapClickListener(this);

        // Issue a request to load route points
        presenter.onViewReadyForRoutePoints();
    }

    // GoogleMap.OnMapClickListener

    @Override
    public void onMapClick(LatLng position) {
        presenter.onMapClick(position);
    }

    // TourMapContract.View

    @Override
    public void onRouteLoadedReady() {
        // Without a map the request is skipped; onMapReady makes it later.
        if (map != null) {
            presenter.onViewReadyForRoutePoints();
        }
    }

    @Override
    public ShinobiChart getShinobiChartForAltitudesProfile() {
        return altitudeProfileChartView.getShinobiChart();
    }

    @Override
    public ShinobiChart getShinobiChartForSpeedProfile() {
        return speedProfileChartView.getShinobiChart();
    }

    @Override
    public void showMarker(LatLng latlng) {
        // A non-null position creates the marker if none exists or else moves it; null removes an
        // existing marker; null with no marker does nothing.
        if (map == null) {
            return;
        }

        if (latlng != null && movableMapMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.position(latlng);
            markerOptions.draggable(false);
            markerOptions.visible(true);
            movableMapMarker = map.addMarker(markerOptions);
        } else if (latlng == null && movableMapMarker != null) {
            movableMapMarker.remove();
            movableMapMarker = null;
        } else if (latlng != null) {
            movableMapMarker.setPosition(latlng);
        }
    }

    @Override
    public void showEmptyStateForAltitudesProfile() {
        // Within this class the flags are only ever set to true after construction, so once a
        // profile is marked empty it stays that way while the fragment lives.
        showEmptyStateForAltitudesProfile = true;
        updateTabSelection();
    }

    @Override
    public void showEmptyStateForSpeedProfile() {
        showEmptyStateForSpeedProfile = true;
        updateTabSelection();
    }

    @Override
    public Fragment getFragment() {
        // Lets the presenter reach this fragment as a Fragment through the contract.
        return this;
    }
}
