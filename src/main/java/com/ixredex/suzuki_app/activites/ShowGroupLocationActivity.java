/*
 * Places a pin for each group member that has a location on a Google map and frames them. onCreate
 * reads the two serialised extras and asks the MapView for its map; onMapReady adds the markers,
 * opens the chosen member's info window and moves the camera. The lifecycle overrides forward the
 * activity's callbacks to the MapView, which needs them to draw and to release its resources.
 */
package com.ixredex.suzuki_app.activites;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.User;

import java.util.ArrayList;

/**
 * Map of the group members that share their location. Extras: "users" (ArrayList of User) and
 * "chosenOne" (the tapped User, whose name is shown on its marker).
 */
public class ShowGroupLocationActivity extends BaseActivity implements OnMapReadyCallback {

    private MapView mapView;
    private ArrayList<User> users;
    private User chosenOne;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_group_location);

        // Both extras arrive as separate serialised copies; onMapReady expects users to be
        // non-null, as it iterates the list.
        users = (ArrayList<User>) getIntent().getSerializableExtra("users");
        chosenOne = (User) getIntent().getSerializableExtra("chosenOne");

        mapView = findViewById(R.id.mapview);
        // The MapView needs onCreate before getMapAsync and gets every lifecycle call below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Prepares the Maps factories so BitmapDescriptorFactory and CameraUpdateFactory can be
        // used below.
        MapsInitializer.initialize(this);

        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        LatLng single = null;
        // count decides the camera move: 0 leaves the camera where it is, 1 centres on single, and
        // more fit all pins.
        int count = 0;
        Marker chosenMarker = null;
        for (User user : users) {
            if (user.getLocation() == null)
                continue;
            // Coordinates are stored as text and must parse as decimal numbers, e.g. "48.1" to
            // 48.1; parseDouble throws on anything else.
            LatLng position = new LatLng(Double.parseDouble(user.getLocation().getLatitude()),
                    Double.parseDouble(user.getLocation().getLongitude()));
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
                    .title(user.getName()));
            // The extras are deserialised separately, so the tapped member is found by id.
            if (chosenOne != null && user.getUserID() == chosenOne.getUserID())
                chosenMarker = marker;
            bounds.include(position);
            // single ends as the last placed position, which is the only one when count is 1.
            single = position;
            count++;
        }
        if (chosenMarker != null)
            chosenMarker.showInfoWindow();

        // One point gives bounds without extent, so a fixed zoom of 14 is used instead.
        if (count == 1) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(single, 14));
        } else if (count > 1) {
            // Bounds need the map's size, which is known once the map has loaded.
            final LatLngBounds all = bounds.build();
            // 48 dp in pixels, e.g. 96 px at density 2.0, kept clear around the outer pins.
            final int padding = (int) (48 * getResources().getDisplayMetrics().density);
            map.setOnMapLoadedCallback(() -> map.moveCamera(CameraUpdateFactory.newLatLngBounds(all, padding)));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // On the way down the MapView is told before super, on the way up after it, following the
        // activity's own order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
