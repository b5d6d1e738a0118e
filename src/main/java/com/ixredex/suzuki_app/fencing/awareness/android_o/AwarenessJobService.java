/*
 * Schedules nothing itself: when the job starts it connects a GoogleApiClient with the Location
 * and Awareness APIs, and once connected it hands itself to AwarenessJobServiceManager. The
 * manager downloads the fence list and calls back into registerFence, unregisterFence and finally
 * finishJob. mJobParameters is saved in onStartJob so that finishJob can end that same run, and a
 * failed connect ends it at once. A fence key's "geo" or "bcn" prefix picks which of the two
 * broadcast PendingIntents built in onCreate the fence fires.
 */
package com.ixredex.suzuki_app.fencing.awareness.android_o;

import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.fence.AwarenessFence;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ixredex.suzuki_app.fencing.awareness.beaconfencing.BeaconFenceBroadcastReceiver;
import com.ixredex.suzuki_app.fencing.awareness.geofencing.GeofenceBroadcastReceiver;

public class AwarenessJobService extends JobService
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "AwarenessJobService";

    /**
     * Created once per service instance and reused by later jobs, because buildGoogleApiClient
     * only builds it while it is null.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Both PendingIntents use request code 0, but their Intents target different receiver classes,
     * so the system treats them as two separate PendingIntents.
     */
    private PendingIntent mBeaconFencePendingIntent;
    private PendingIntent mGeofencePendingIntent;
    /**
     * Set in onStartJob and read by finishJob, so finishJob relies on a job having started first.
     */
    private JobParameters mJobParameters;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");

        // Location and beacon fences need fine location access, so the service checks it before
        // anything else.
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted, so shut down the Service
            Log.e(TAG, "Permission needed, shut down service");
            stopSelf();
        }

        //Get PendingIntent for Fence trigger
        mBeaconFencePendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, BeaconFenceBroadcastReceiver.class),0);
        mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, GeofenceBroadcastReceiver.class),0);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mJobParameters = params;
        buildGoogleApiClient();
        googleApiClientConnect();
        // Returning true keeps the job running while the connect, download and fence registration
        // carry on asynchronously; finishJob ends it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        googleApiClientDisconnect();
        // False tells the scheduler not to reschedule the run that was stopped.
        return false;
    }

    /**
     * Tells the scheduler the job is done, once the fence list is handled or the connect failed.
     */
    public void finishJob() {
        // The false argument asks the scheduler not to retry this run.
        jobFinished(mJobParameters, false);
    }

    private void initFences(){
        AwarenessJobServiceManager manager = new AwarenessJobServiceManager();
        manager.setupGeofences(this);
    }

    /**
     * The null check keeps one client per service instance. addApiIfAvailable lets the client
     * connect even where the Location API is missing, while Awareness is added as a required API.
     */
    private synchronized void buildGoogleApiClient() {
        if(mGoogleApiClient == null) {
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
        // Only a connected client is disconnected; a client that is still connecting is left as it
        // is.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "connected");
        // Only geofences are set up here; the job ends later, inside the manager's download
        // callback.
        initFences();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension is only logged and does not end the job.
        Log.d(TAG, "suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "failed to connect: "+connectionResult);
        // A failed connect ends the job without downloading or registering any fences.
        finishJob();
    }

    /**
     * Returns before the fence client answers; success or failure is only logged from the task
     * listeners. A key with an unknown prefix is dropped without a request.
     */
    public void registerFence(final String fenceKey, final AwarenessFence ownFence) {
        PendingIntent pendingIntent = getPendingIntent(fenceKey);
        if(pendingIntent != null) {
            Awareness.getFenceClient(getApplicationContext()).updateFences(new FenceUpdateRequest.Builder()
                    .addFence(fenceKey, ownFence, pendingIntent)
                    .build())
                    .addOnSuccessListener(aVoid -> Log.i(TAG, "Fence was successfully registered.\n\t" + fenceKey))
                    .addOnFailureListener(e -> Log.e(TAG, "Fence could not be registered.\n\t" + fenceKey));
        }
    }

    private PendingIntent getPendingIntent(String fenceKey) {
        // For example, "geo12" fires the geofence receiver, "bcn3" fires the beacon receiver and
        // "x1" returns null.
        if(fenceKey.startsWith("bcn")) return mBeaconFencePendingIntent;
        else if(fenceKey.startsWith("geo")) return mGeofencePendingIntent;
        else {
            Log.e(TAG,"Heavy bug encountered - Fence without valid prefix");
            return null;
        }
    }

    public void unregisterFence(String fenceKey) {
        // Removal goes by key alone, with no prefix check, so any key can be passed.
        Awareness.getFenceClient(getApplicationContext())
                .updateFences(new FenceUpdateRequest.Builder()
                        .removeFence(fenceKey)
                        .build())
                .addOnSuccessListener(aVoid -> Log.i(TAG, "Fence was successfully unregistered.\n\t" + fenceKey))
                .addOnFailureListener(e -> Log.e(TAG, "Fence could not be unregistered.\n\t" + fenceKey));
    }
}
