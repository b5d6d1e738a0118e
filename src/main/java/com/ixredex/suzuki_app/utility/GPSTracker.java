package com.ixredex.suzuki_app.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.ixredex.suzuki_app.http.Auth;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Current position from the GPS and network providers of the LocationManager. It starts with the
 * newest last known location and keeps listening for updates until stopUsingGPS. Latitude and
 * longitude are 0 while no location is known.
 *
 * The tracker of MainActivity (setMainActivity(true)) sends every new location with authToken to
 * the server, so that the members of the groups the user shares the location with see it.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";
    private static final long MIN_TIME_BETWEEN_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_BETWEEN_UPDATES = 10;

    public String authToken;

    private final LocationManager locationManager;
    private Location location;
    private boolean canGetLocation;
    private boolean mainActivity;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        canGetLocation = isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        try {
            requestUpdates(LocationManager.GPS_PROVIDER);
            requestUpdates(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // Without location permission the tracker has no location.
            canGetLocation = false;
            e.printStackTrace();
        }
        getLocation();
    }

    private boolean isProviderEnabled(String provider) {
        return locationManager != null && locationManager.isProviderEnabled(provider);
    }

    private void requestUpdates(String provider) {
        if (isProviderEnabled(provider)) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, this);
        }
    }

    /**
     * @return the newest location known so far, or null when there is none
     */
    public Location getLocation() {
        if (canGetLocation) {
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location lastKnown = isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
                    if (lastKnown != null && (location == null || lastKnown.getTime() > location.getTime())) {
                        location = lastKnown;
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return location;
    }

    /**
     * @return whether the GPS or the network provider is enabled and may be used
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public void setMainActivity(boolean mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (mainActivity && authToken != null) {
            // Same text as the upload of GroupDetailsFragment: "lat,lng".
            String address = location.getLatitude() + "," + location.getLongitude();
            Auth.location(authToken, location.getLatitude(), location.getLongitude(), address, new Callback() {
                @Override
                public void success(Object o, Response response) {
                    Log.d(TAG, "location sent");
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.d(TAG, "location not sent");
                }
            });
        }
    }

    // Abstract in LocationListener below API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
