/*
 * Declares the storage operations for tracking points. None returns a value; each one hands its
 * outcome to a Result callback, so an implementation can do the work off the caller's thread.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories;

import com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint;

import java.util.List;

interface DataPersistence {
    void saveTrackingPoints(List<TrackingPoint> trackingPoints, Result<String> result);
    void getTrackingPoints(Result<List<TrackingPoint>> result);
    void getUntransmittedTrackingPoints(Result<List<TrackingPoint>> result);
    void deleteTrack(Result<String> result);
}
