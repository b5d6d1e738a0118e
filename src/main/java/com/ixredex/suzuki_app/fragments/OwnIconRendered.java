package com.ixredex.suzuki_app.fragments;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.ixredex.suzuki_app.R;

/**
 * Cluster renderer for MyItem markers. It gives each single marker the map_pin drawable and its
 * item's title, and draws every cluster in one fixed ARGB color whatever its size.
 */
class OwnIconRendered extends DefaultClusterRenderer<MyItem> {

    public OwnIconRendered(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
        // use this to make your change to the marker option
        // for the marker before it gets rendered on the map

        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
        markerOptions.title(item.getTitle());
        // Runs after the icon and title are set, so the default renderer's setup of markerOptions
        // still happens.
        super.onBeforeClusterItemRendered(item, markerOptions);
    }

    @Override
    protected int getColor(int clusterSize) {
        // The cluster size is ignored, so every cluster gets this same color.
        return 0xffe30613;
    }

}
