/*
 * Singleton gateway from the tracking code to the Room tracking-point table. Each DataPersistence
 * call runs its DAO work through AsyncTask.execute on a background thread and calls
 * Result.onSuccess on that same thread, so callbacks must not touch views directly. One optional
 * listener is told about each batch before it is written, which lets another component react to
 * new points without querying the database.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories;

import android.content.Context;
import android.os.AsyncTask;

import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.ApplicationRoomDatabase;
import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;

import java.util.List;

public class DataPersistenceClient implements DataPersistence {

    /**
     * Created lazily by get; every caller shares this one client and so one database handle.
     */
    private static DataPersistenceClient instance;

    private ApplicationRoomDatabase database;

    private SaveTrackingPointsListener saveTrackingPointsListener;

    private DataPersistenceClient(ApplicationRoomDatabase database) {

        this.database = database;
    }

    /**
     * The outer null test skips the lock on the common path. The inner test stops two threads that
     * both saw null from each building a client.
     */
    public static DataPersistenceClient get(Context context) {

        if (instance == null) {

            synchronized (DataPersistenceClient.class) {

                if (instance == null) {

                    instance = new DataPersistenceClient(ApplicationRoomDatabase.getDatabase(context));
                }
            }
        }

        return instance;
    }

    @Override
    public void saveTrackingPoints(final List<TrackingPoint> trackingPoints, final Result<String> result) {

        // The listener runs synchronously on the caller's thread before the insert, so it can see
        // points that are not yet in the table.
        if (saveTrackingPointsListener != null) {

            saveTrackingPointsListener.onSaveTrackingPoints(trackingPoints);
        }

        AsyncTask.execute(() -> {

            database.getTrackingPointDao().insertTrackingPoints(trackingPoints);

            result.onSuccess(trackingPoints.size() + " Points saved");
        });
    }

    @Override
    public void getTrackingPoints(final Result<List<TrackingPoint>> result) {

        AsyncTask.execute(() -> result.onSuccess(

                database.getTrackingPointDao().loadAllTrackingPoints()

        ));
    }

    @Override
    public void getUntransmittedTrackingPoints(final Result<List<TrackingPoint>> result) {

        AsyncTask.execute(() -> result.onSuccess(

                database.getTrackingPointDao().loadAllUntransmittedTrackingPoints()

        ));
    }

    @Override
    public void deleteTrack(final Result<String> result) {

        AsyncTask.execute(() -> {

            // Loads every row and then deletes that list; Room's @Delete matches rows by primary
            // key, so this removes every stored point.
            database.getTrackingPointDao().deleteTrackingPoint(database.getTrackingPointDao().loadAllTrackingPoints());

            result.onSuccess("Track deleted");
        });
    }

    public void registerSaveTrackingPointsListener(final SaveTrackingPointsListener saveTrackingPointsListener) {
        this.saveTrackingPointsListener = saveTrackingPointsListener;
    }

    public void unregisterSaveTrackingPointsListener() {
        this.saveTrackingPointsListener = null;
    }

    public interface SaveTrackingPointsListener {
        void onSaveTrackingPoints(List<TrackingPoint> result);
    }
}
