/*
 * Room access interface for tracking_points. It inserts batches, reads all rows or only those with
 * transmittedToServer = 0, and deletes a list of rows matched by primary key.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RoomDaoTrackingPoint {

    @Insert
    void insertTrackingPoints(List<TrackingPoint> trackingPoints);

    @Query("SELECT * FROM tracking_points")
    List<TrackingPoint> loadAllTrackingPoints();

    @Query("SELECT * FROM tracking_points WHERE transmittedToServer = 0")
    List<TrackingPoint> loadAllUntransmittedTrackingPoints();

    /**
     * Rows whose primary key is absent from the table are skipped without error.
     */
    @Delete
    void deleteTrackingPoint(List<TrackingPoint> trackingPoints);
}
