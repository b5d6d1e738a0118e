/*
 * Runs as a started service that, if fine location permission is granted, builds a GoogleApiClient
 * with the Awareness API and connects. Once connected, it has AwarenessServiceManager download and
 * register geofences. The manager calls back into registerFence and unregisterFence. The prefix of
 * each fence key picks which receiver's PendingIntent the fence fires. The client is disconnected
 * when the service is destroyed, and the binder hands the instance to bound callers.
 */
package com.ixredex.suzuki_app.fencing.awareness;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ixredex.suzuki_app.fencing.FenceStarter;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconFenceBroadcastReceiver;
import com.ixredex.suzuki_app.fencing.awareness.geofencing.GeofenceBroadcastReceiver;

public class AwarenessService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Fence keys are a prefix followed by the event id, such as "bcn3" or "geo12".
     * getPendingIntent routes by this prefix.
     */
    public static final String prefixBeaconFence = "bcn";

    public static final String prefixGeofence = "geo";

    private static final String TAG = "AwarenessService";

    private IBinder mBinder = new FenceBinder();

    /**
     * Both PendingIntents are created in onCreate and stay null if the service stops for missing
     * permission.
     */
    private PendingIntent mBeaconFencePendingIntent;

    private PendingIntent mGeofencePendingIntent;

    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        // Without fine location permission no fence can work. The service stops before the client
        // is built, so onDestroy finds a null client.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "Permission needed, shut down service");
            stopSelf();
            return;
        }

        Intent beaconFenceIntent = new Intent(this, BeaconFenceBroadcastReceiver.class);
        // Both use request code 0, but they target different receiver classes, so the two
        // PendingIntents stay distinct.
        mBeaconFencePendingIntent = PendingIntent.getBroadcast(this, 0,
                beaconFenceIntent, 0);

        Intent geofenceIntent = new Intent(this, GeofenceBroadcastReceiver.class);
        mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0,
                geofenceIntent, 0);

        // connect is asynchronous; the fences are set up later, from onConnected.
        buildGoogleApiClient();
        googleApiClientConnect();
    }

    private void initFences() {
        // Only geofences are set up from this service, and only when FenceStarter selects
        // Awareness for them.
        if (FenceStarter.useAwarenessForGeofences) {
            new AwarenessServiceManager().setupGeofences(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy______");

        googleApiClientDisconnect();
    }

    /**
     * The synchronized null check keeps a single client per service instance.
     */
    private synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            Log.d(TAG, "build...");

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApiIfAvailable(LocationServices.API)
                    .addApi(Awareness.API)
                    .build();
        }
        Log.d(TAG, "build");
    }

    private void googleApiClientConnect() {
        Log.d(TAG, "connect...");
        mGoogleApiClient.connect();
    }

    private void googleApiClientDisconnect() {
        Log.d(TAG, "disconnect...");
        // The check covers the early stop in onCreate, where the client was never built.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "connected");
        initFences();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "failed to connect: " + connectionResult);
    }

    /**
     * Registration is asynchronous and only logs its outcome. A key without a known prefix gets no
     * PendingIntent and is skipped.
     */
    public void registerFence(String fenceKey, AwarenessFence fence) {
        PendingIntent pendingIntent = getPendingIntent(fenceKey);

        if (pendingIntent != null) {
            Awareness.getFenceClient(getApplicationContext()).updateFences(
                    new FenceUpdateRequest.Builder()
                            .addFence(fenceKey, fence, pendingIntent)
                            .build())
                    .addOnSuccessListener(result -> Log.i(TAG, "Fence was successfully registered.\n\t" + fenceKey))
                    .addOnFailureListener(error -> Log.e(TAG, "Fence could not be registered.\n\t" + fenceKey));
        }
    }

    /**
     * Maps "bcn" keys to the beacon receiver and "geo" keys to the geofence receiver; any other
     * key gives null.
     */
    private PendingIntent getPendingIntent(String key) {
        if (key.startsWith(prefixBeaconFence)) {
            return mBeaconFencePendingIntent;
        } else if (key.startsWith(prefixGeofence)) {
            return mGeofencePendingIntent;
        }
        Log.e(TAG, "Heavy bug encountered - Fence without valid prefix");
        return null;
    }

    /**
     * Called by the manager's sweep for ids missing from the latest list. The request is
     * asynchronous and its outcome is only logged.
     */
    public void unregisterFence(String fenceKey) {
        Awareness.getFenceClient(getApplicationContext()).updateFences(
                new FenceUpdateRequest.Builder()
                        .removeFence(fenceKey)
                        .build())
                .addOnSuccessListener(result -> Log.i(TAG, "Fence was successfully unregistered.\n\t" + fenceKey))
                .addOnFailureListener(error -> Log.e(TAG, "Fence could not be unregistered.\n\t" + fenceKey));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets a bound client reach this service instance to call registerFence or unregisterFence.
     */
    public class FenceBinder extends Binder {
        public AwarenessService getService() {
            return AwarenessService.this;
        }
    }
}
