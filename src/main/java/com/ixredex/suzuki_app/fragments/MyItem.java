/*
 * Map cluster item with a fixed position and title set once in the constructor; its snippet is
 * always null, so markers carry no snippet text.
 */
package com.ixredex.suzuki_app.fragments;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

class MyItem implements ClusterItem {
    private final LatLng mPosition;
    private final String mtitle;

    public MyItem(double lat, double lng,String text) {
        mPosition = new LatLng(lat, lng);
        mtitle = text;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return mtitle;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
