/*
 * Runs tour recording for the fragment. Start, pause, resume, stop and abort events switch the
 * location-request flag in LocationRequestHelper, start or pause the persisted duration, run a
 * display timer and set the view state. Route points come from DataPersistenceClient: the full
 * list when the view is ready, and new batches through onSaveTrackingPoints while the listener is
 * registered. A SharedPreferences listener mirrors changes of the requesting flag into the UI.
 * onFragmentResume registers the listeners and onFragmentPause removes them and stops the timer,
 * so the two calls must stay paired.
 */
package com.ixredex.suzuki_app.fragments.tourtracking;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.SaveTourActivity;
import com.ixredex.suzuki_app.dialogs.ErrorDialogs;
import com.ixredex.suzuki_app.fragments.ToursFragment;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.LocationRequestHelper;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.LocationUpdateHandler;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.DataPersistenceClient;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.LastTrackingPointStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.Result;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackDistanceStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.TrackDurationAndTimeStampStorage;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.utility.LocationUpdateHandlerResult;
import com.ixredex.suzuki_app.utility.LayoutUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TourTrackingFragmentPresenter implements
        TourTrackingFragmentContract.Presenter,
        SharedPreferences.OnSharedPreferenceChangeListener,
    DataPersistenceClient.SaveTrackingPointsListener {
    private MainActivity activity;
    private TourTrackingFragmentContract.View view;
    /**
     * At most one timer and task pair exists, because startTimerTask cancels the previous pair
     * before creating a new one.
     */
    private Timer timer;
    private TimerTask timerTask;

    public TourTrackingFragmentPresenter(MainActivity activity, TourTrackingFragmentContract.View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onFragmentStart() {
        MainActivity.activity.setToolbarTitle(activity.getString(R.string.tour_tracking));

        // The toolbar back arrow is enabled only on phones, not on tablets.
        if (!LayoutUtility.isTablet(activity)) {
            MainActivity.activity.setToolbarBackEnabled(true);
        }

        // Every start shows the not-started state first. onFragmentResume and
        // onViewReadyForTrackingPoints then restore the actual state from the stored flag and
        // points.
        view.setViewState(TourTrackingFragmentContract.ViewState.TRACKING_NOT_STARTED);
    }

    @Override
    public void onFragmentResume() {
        // Listens on both the default preferences and LastTrackingPointStorage.
        // onSharedPreferenceChanged reacts only to KEY_LOCATION_UPDATES_REQUESTED.
        PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
        LastTrackingPointStorage.registerOnSharedPreferenceChangeListener(activity, this);

        view.setDistance(TrackDistanceStorage.getLastSavedTrackDistance(activity));

        // This flag is false while the fragment is resumed and is set back to true in
        // onFragmentPause.
        LocationRequestHelper.setInBackground(activity, false);
        // If tracking was still requested while away, the timer restarts from the stored duration
        // and the view shows the resumed state.
        if (LocationRequestHelper.getRequesting(activity)) {
            onTrackingResumed();
        }

        DataPersistenceClient.get(activity).registerSaveTrackingPointsListener(this);
    }

    @Override
    public void onFragmentPause() {
        PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
        LastTrackingPointStorage.unregisterOnSharedPreferenceChangeListener(activity, this);

        LocationRequestHelper.setInBackground(activity, true);

        DataPersistenceClient.get(activity).unregisterSaveTrackingPointsListener();

        stopTimerTask();
    }

    @Override
    public void onViewReadyForTrackingPoints() {
        DataPersistenceClient.get(activity).getTrackingPoints(new Result<List<TrackingPoint>>() {
            @Override
            public void onSuccess(List<TrackingPoint> result) {
                List<LatLng> points = new ArrayList<>();
                for (TrackingPoint trackingPoint : result) {
                    points.add(new LatLng(trackingPoint.getLatitude(), trackingPoint.getLongitude()));
                }

                // The view is updated only on the UI thread. Non-empty points with requesting on
                // give RESUMED, and non-empty points with requesting off give PAUSED. An empty
                // list leaves the state unchanged but still clears the route, because
                // setTrackingPoints replaces the list.
                activity.runOnUiThread(() -> {
                    if (!points.isEmpty() && LocationRequestHelper.getRequesting(activity)) {
                        view.setViewState(TourTrackingFragmentContract.ViewState.TRACKING_RESUMED);
                    } else if (!points.isEmpty()) {
                        view.setViewState(TourTrackingFragmentContract.ViewState.TRACKING_PAUSED);
                    }
                    view.setTrackingPoints(points);
                });
            }

            @Override
            public void onFail(Error error) {
            }
        });
    }

    @Override
    public void onSaveTrackingPoints(List<TrackingPoint> points) {
        List<LatLng> latLngs = new ArrayList<>();
        for (TrackingPoint trackingPoint : points) {
            latLngs.add(new LatLng(trackingPoint.getLatitude(), trackingPoint.getLongitude()));
            view.setDistance(trackingPoint.getDistance());
        }
        view.appendTrackingPoints(latLngs);
    }

    @Override
    public void onStartTrackingClicked() {
        onTrackingResumed();
    }

    @Override
    public void onPauseTrackingClicked() {
        onTrackingPaused();
    }

    @Override
    public void onResumeTrackingClicked() {
        onTrackingResumed();
    }

    @Override
    public void onStopTrackingClicked() {
        // Pausing first turns requesting off, stores the duration and stops the timer before the
        // track is sent.
        onTrackingPaused();

        view.setViewState(TourTrackingFragmentContract.ViewState.TRACKING_STOPPED);
        LocationUpdateHandler.transmitToServer(activity, MainActivity.authToken, true, new LocationUpdateHandlerResult() {
            @Override
            public void onSuccess(int routeId) {
                // Without a route (-1 after an empty track) there is nothing to save, so the user is
                // asked whether to discard instead.
                if (routeId > 0) {
                    activity.startActivityForResult(SaveTourActivity.launcherIntent(activity, routeId), MainActivity.REQUESTCODE_SAVETOUR);
                } else {
                    onAbortTrackingClicked(R.string.ask_abort_tour_paused);
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure only an error dialog appears, and the view stays in TRACKING_STOPPED.
                ErrorDialogs.showAlertDialog(activity, activity.getString(R.string.ErrorHandling_Error), message);
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // When requesting becomes true, the timer and resumed state start; when it becomes false,
        // they pause. This keeps the UI in step when the flag is written elsewhere.
        if (key.equals(LocationRequestHelper.KEY_LOCATION_UPDATES_REQUESTED)) {
            if (LocationRequestHelper.getRequesting(activity)) {
                onTrackingResumed();
            } else {
                onTrackingPaused();
            }
        }
    }

    @Override
    public void onAbortTrackingClicked() {
        onAbortTrackingClicked(R.string.ask_abort_tour);
    }

    /**
     * If tracking never started, the user goes straight back to the tours list. Otherwise a dialog
     * offers two choices. Delete pauses tracking, calls stopAndDelete and leaves. Keep only
     * leaves, so the stored track and the requesting flag stay as they were.
     */
    private void onAbortTrackingClicked(int messageId) {
        if (view.getViewState() == TourTrackingFragmentContract.ViewState.TRACKING_NOT_STARTED) {
            activity.changeFragment(new ToursFragment());
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(R.string.attention);
        alertDialog.setMessage(messageId);
        alertDialog.setNegativeButton(R.string.ask_abort_tour_delete, (dialog, which) -> {
            dialog.dismiss();

            // Pausing before stopAndDelete sets requesting to false and stops the timer, so the
            // deleted track gets no more points or time updates.
            onTrackingPaused();

            LocationUpdateHandler.stopAndDelete(activity, MainActivity.authToken);

            activity.changeFragment(new ToursFragment());
        });
        alertDialog.setPositiveButton(R.string.ask_abort_tour_keep, (dialog, which) -> {
            dialog.dismiss();

            activity.changeFragment(new ToursFragment());
        });
        alertDialog.show();
    }

    private void onTrackingResumed() {
        LocationRequestHelper.setRequesting(activity, true);

        // startOrResume returns the duration recorded up to the last pause, and the timer adds the
        // time elapsed since now on top of it.
        long duration = TrackDurationAndTimeStampStorage.startOrResume(activity);
        startTimerTask(duration);

        view.setViewState(TourTrackingFragmentContract.ViewState.TRACKING_RESUMED);
    }

    private void startTimerTask(long durationUntilLastPause) {
        stopTimerTask();

        // Example: with 60000 ms stored, a tick 5000 ms after this timestamp shows 65000 ms.
        final long referenceTimestampInMillis = System.currentTimeMillis();
        try {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    activity.runOnUiThread(() ->
                            view.setTime(durationUntilLastPause + System.currentTimeMillis() - referenceTimestampInMillis)
                    );
                }
            };
            // The first tick runs immediately, then one follows every 999 ms, and each tick posts
            // setTime to the UI thread.
            timer.schedule(timerTask, 0, 999);
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    private void onTrackingPaused() {
        // Order: turn the flag off, persist the duration, stop the ticks, then show the paused
        // state.
        LocationRequestHelper.setRequesting(activity, false);
        TrackDurationAndTimeStampStorage.pauseOrStop(activity);

        stopTimerTask();

        view.setViewState(TourTrackingFragmentContract.ViewState.TRACKING_PAUSED);
    }

    /**
     * Works when nothing is running, and afterwards both fields are null.
     */
    private void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void onFragmentStop() {
    }
}
