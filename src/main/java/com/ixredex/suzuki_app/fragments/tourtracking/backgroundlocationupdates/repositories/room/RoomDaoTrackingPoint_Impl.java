/*
 * Stores and reads TrackingPoint rows in the tracking_points table through Room. The constructor
 * builds two reusable statement adapters over the shared RoomDatabase: one inserts all eleven
 * columns and one deletes by id. Each write method runs its whole list inside one transaction, so
 * a batch is stored or removed as a unit. The two load methods run a SELECT ordered by daytime.
 * They map each cursor row back to a TrackingPoint through its full constructor, looking columns
 * up by name so the table's column order does not matter.
 */
package com.ixredex.suzuki_app.fragments.tourtracking.backgroundlocationupdates.repositories.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomDaoTrackingPoint_Impl implements RoomDaoTrackingPoint {
  // Database shared by every method; both adapters compile their statements against it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrackingPoint> __insertionAdapterOfTrackingPoint;

  private final EntityDeletionOrUpdateAdapter<TrackingPoint> __deletionAdapterOfTrackingPoint;

  public RoomDaoTrackingPoint_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Statement text and binding are fixed once here; insert(list) reuses the compiled statement
    // for every element.
    this.__insertionAdapterOfTrackingPoint = new EntityInsertionAdapter<TrackingPoint>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh id; a point built from
        // a Location keeps id 0 and gets a new row, while a point with an existing id replaces
        // that row because of INSERT OR REPLACE.
        return "INSERT OR REPLACE INTO `tracking_points` (`id`,`latitude`,`longitude`,`orientation`,`satellites`,`altitude`,`accuracy`,`daytime`,`speed`,`distance`,`transmittedToServer`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackingPoint value) {
        // Indices follow the placeholder order in createQuery, 1 to 11; changing a column here
        // means changing the column list too.
        stmt.bindLong(1, value.id);
        stmt.bindDouble(2, value.getLatitude());
        stmt.bindDouble(3, value.getLongitude());
        stmt.bindLong(4, value.getOrientation());
        stmt.bindLong(5, value.getSatellites());
        stmt.bindDouble(6, value.getAltitude());
        stmt.bindDouble(7, value.getAccuracy());
        stmt.bindLong(8, value.getDaytime());
        stmt.bindDouble(9, value.getSpeed());
        stmt.bindDouble(10, value.getDistance());
        final int _tmp;
        // The boolean is stored as 1 or 0; the load methods turn any non-zero value back into
        // true.
        _tmp = value.transmittedToServer ? 1 : 0;
        stmt.bindLong(11, _tmp);
      }
    };
    // Only the primary key is bound, so the other fields of the passed point play no part in the
    // delete.
    this.__deletionAdapterOfTrackingPoint = new EntityDeletionOrUpdateAdapter<TrackingPoint>(__db) {
      @Override
      public String createQuery() {
        // A point deletes whatever row has its id; an id with no matching row deletes nothing.
        return "DELETE FROM `tracking_points` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackingPoint value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insertTrackingPoints(List<TrackingPoint> trackingPoints) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls every row of the batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackingPoint.insert(trackingPoints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTrackingPoint(List<TrackingPoint> trackingPoints) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element, all inside the surrounding transaction.
      __deletionAdapterOfTrackingPoint.handleMultiple(trackingPoints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TrackingPoint> loadAllTrackingPoints() {
    // Ascending daytime returns points oldest first in recorded order; an empty table yields an
    // empty list.
    final String _sql = "SELECT * FROM tracking_points ORDER BY daytime ASC";
    // Zero bind arguments; the statement comes from Room's pool and is handed back in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once before the loop; a missing column throws instead of
      // reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfSatellites = CursorUtil.getColumnIndexOrThrow(_cursor, "satellites");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfDaytime = CursorUtil.getColumnIndexOrThrow(_cursor, "daytime");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfTransmittedToServer = CursorUtil.getColumnIndexOrThrow(_cursor, "transmittedToServer");
      // The row count sizes the list up front.
      final List<TrackingPoint> _result = new ArrayList<TrackingPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackingPoint _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        final int _tmpSatellites;
        _tmpSatellites = _cursor.getInt(_cursorIndexOfSatellites);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final float _tmpAccuracy;
        // Accuracy is read as float to match the entity field; the other decimals are doubles.
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final long _tmpDaytime;
        _tmpDaytime = _cursor.getLong(_cursorIndexOfDaytime);
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final boolean _tmpTransmittedToServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTransmittedToServer);
        _tmpTransmittedToServer = _tmp != 0;
        // Arguments follow the full constructor's parameter order, id first, the same layout bound
        // on insert.
        _item = new TrackingPoint(_tmpId,_tmpLatitude,_tmpLongitude,_tmpOrientation,_tmpSatellites,_tmpAltitude,_tmpAccuracy,_tmpDaytime,_tmpSpeed,_tmpDistance,_tmpTransmittedToServer);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrackingPoint> loadAllUntransmittedTrackingPoints() {
    // Because the flag is stored as 0 or 1, comparing with 0 picks points not yet marked as sent;
    // the row mapping below is the same as in loadAllTrackingPoints.
    final String _sql = "SELECT * FROM tracking_points WHERE (transmittedToServer == 0) ORDER BY daytime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfSatellites = CursorUtil.getColumnIndexOrThrow(_cursor, "satellites");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfDaytime = CursorUtil.getColumnIndexOrThrow(_cursor, "daytime");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfTransmittedToServer = CursorUtil.getColumnIndexOrThrow(_cursor, "transmittedToServer");
      final List<TrackingPoint> _result = new ArrayList<TrackingPoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackingPoint _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        final int _tmpSatellites;
        _tmpSatellites = _cursor.getInt(_cursorIndexOfSatellites);
        final double _tmpAltitude;
        _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        final float _tmpAccuracy;
        _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        final long _tmpDaytime;
        _tmpDaytime = _cursor.getLong(_cursorIndexOfDaytime);
        final double _tmpSpeed;
        _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final boolean _tmpTransmittedToServer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTransmittedToServer);
        // Same 0/1 decoding as in loadAllTrackingPoints.
        _tmpTransmittedToServer = _tmp != 0;
        _item = new TrackingPoint(_tmpId,_tmpLatitude,_tmpLongitude,_tmpOrientation,_tmpSatellites,_tmpAltitude,_tmpAccuracy,_tmpDaytime,_tmpSpeed,_tmpDistance,_tmpTransmittedToServer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
