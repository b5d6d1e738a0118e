/*
 * Declares the app's Room database, which holds one table of TrackingPoint rows, and hands out a
 * single process-wide instance of it.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Version 1 with no migrations declared; changing the entity requires bumping this version.
 */
@Database(entities = {TrackingPoint.class}, version = 1, exportSchema = false)
public abstract class ApplicationRoomDatabase extends RoomDatabase {

    /*
      Dao for accessing the local sqlite tracking point database
     */
    public abstract RoomDaoTrackingPoint getTrackingPointDao();

    // Volatile so that a fully built database is visible to threads that read it outside the lock.
    private static volatile ApplicationRoomDatabase INSTANCE;

    public static ApplicationRoomDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (ApplicationRoomDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the long-lived singleton does not keep a
                    // shorter-lived Context alive.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            ApplicationRoomDatabase.class, "tracking-db")
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
