/*
 * Room's generated implementation of ApplicationRoomDatabase. Its open helper creates the
 * tracking_points table and Room's master table on first open, checks the table against the
 * expected columns on later opens, and forwards create, open and destructive-migration events to
 * registered callbacks. It also tells Room which table to watch for changes, can empty that table,
 * and lazily builds the single DAO instance.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ApplicationRoomDatabase_Impl extends ApplicationRoomDatabase {
  // Volatile so a DAO created under the lock is visible to threads that take the lock-free path.
  private volatile RoomDaoTrackingPoint _roomDaoTrackingPoint;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must equal the @Database version; the two hashes passed at the end are
    // the identity hash RoomOpenHelper expects and its legacy form.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo built in onValidateSchema,
        // or validation fails on the next open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_points` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `orientation` INTEGER NOT NULL, `satellites` INTEGER NOT NULL, `altitude` REAL NOT NULL, `accuracy` REAL NOT NULL, `daytime` INTEGER NOT NULL, `speed` REAL NOT NULL, `distance` REAL NOT NULL, `transmittedToServer` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the first hash given to RoomOpenHelper; otherwise the
        // integrity check on open fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'edd8bd6abbe53940e587b4234abc2627')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration; afterwards each registered callback is told the data was
        // dropped.
        _db.execSQL("DROP TABLE IF EXISTS `tracking_points`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle before the invalidation tracker is initialised, because the
        // tracker sets itself up on this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout of 11 columns. In each Column, true means NOT NULL and the fourth
        // argument is the primary-key position, so only id has 1.
        final HashMap<String, TableInfo.Column> _columnsTrackingPoints = new HashMap<String, TableInfo.Column>(11);
        _columnsTrackingPoints.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("satellites", new TableInfo.Column("satellites", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("daytime", new TableInfo.Column("daytime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("speed", new TableInfo.Column("speed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingPoints.put("transmittedToServer", new TableInfo.Column("transmittedToServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrackingPoints = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrackingPoints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrackingPoints = new TableInfo("tracking_points", _columnsTrackingPoints, _foreignKeysTrackingPoints, _indicesTrackingPoints);
        // Reads the table as it exists on disk; any difference in columns, types, nullability,
        // keys or indices gives an invalid result that lists both layouts.
        final TableInfo _existingTrackingPoints = TableInfo.read(_db, "tracking_points");
        if (! _infoTrackingPoints.equals(_existingTrackingPoints)) {
          return new RoomOpenHelper.ValidationResult(false, "tracking_points(com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room.TrackingPoint).\n"
                  + " Expected:\n" + _infoTrackingPoints + "\n"
                  + " Found:\n" + _existingTrackingPoints);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "edd8bd6abbe53940e587b4234abc2627", "dbd5dc321eff5195dac47e18f616fb14");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder configuration chooses the SQLite implementation and receives
    // only the file name and this callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views; only tracking_points is observed, so its observers are
    // notified after writes to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tracking_points");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming can block, so main-thread calls are rejected unless main-thread
    // queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tracking_points`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if the delete failed. The checkpoint flushes the write-ahead log into the main
      // file, and VACUUM, which SQLite refuses inside a transaction, runs only when no enclosing
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RoomDaoTrackingPoint getTrackingPointDao() {
    // Fast path without locking; the synchronized block repeats the null check so two threads
    // can't create two DAOs.
    if (_roomDaoTrackingPoint != null) {
      return _roomDaoTrackingPoint;
    } else {
      synchronized(this) {
        if(_roomDaoTrackingPoint == null) {
          _roomDaoTrackingPoint = new RoomDaoTrackingPoint_Impl(this);
        }
        return _roomDaoTrackingPoint;
      }
    }
  }
}
