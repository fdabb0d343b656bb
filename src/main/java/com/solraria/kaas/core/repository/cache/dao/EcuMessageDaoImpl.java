/*
 * Implements EcuMessageDao over a RoomDatabase, reusing one insert adapter, one delete adapter and
 * one delete-all statement built in the constructor. Each write method runs in its own
 * transaction, so a varargs batch commits as a whole or not at all. The reads do not query when
 * called; they return an RxRoom Flowable that runs its query on subscription and again whenever
 * ecu_message is invalidated, as after a write through this database. Both reads map rows to
 * SharedDeviceRecord the same way and differ only in their WHERE filter.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class EcuMessageDaoImpl implements EcuMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SharedDeviceRecord> __insertionAdapterOfEcuMessage;

  private final EntityDeletionOrUpdateAdapter<SharedDeviceRecord> __deletionAdapterOfEcuMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EcuMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEcuMessage = new EcuMessageInsertAdapter(__db);
    this.__deletionAdapterOfEcuMessage = new EcuMessageDeleteAdapter(__db);
    this.__preparedStmtOfDeleteAll = new EcuMessageDeleteAllStatement(__db);
  }

  @Override
  public void insert(SharedDeviceRecord... ecuMessages) {
    // Throws if called inside a Room suspending transaction; endTransaction in finally commits
    // only if setTransactionSuccessful was reached, and otherwise rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each record is bound and executed in turn; records that collide on a uniqueness constraint
      // replace the stored rows.
      __insertionAdapterOfEcuMessage.insert(ecuMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SharedDeviceRecord... ecuMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by id only; the record's other fields are ignored, and an id with no row changes
      // nothing.
      __deletionAdapterOfEcuMessage.handleMultiple(ecuMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after endTransaction in finally, so the shared
    // statement is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<SharedDeviceRecord>> getAll() {
    final String _sql = "SELECT * FROM ecu_message";
    // This query object lives as long as the callable, because every re-emission reuses it; it
    // goes back to the pool in finalize rather than after each call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching ecu_message means any committed change to that table makes the Flowable re-run call
    // and emit a fresh full list.
    return RxRoom.createFlowable(__db, new String[]{"ecu_message"}, new Callable<List<SharedDeviceRecord>>() {
      @Override
      public List<SharedDeviceRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfEncodedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_message");
          // Presized to the row count; when no rows match, an empty list is emitted.
          final List<SharedDeviceRecord> _result = new ArrayList<SharedDeviceRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SharedDeviceRecord _item;
            _item = new SharedDeviceRecord();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _item.setSharedDeviceId(_cursor.getString(_cursorIndexOfSharedDeviceId));
            _item.setSerialNumber(_cursor.getLong(_cursorIndexOfSerialNumber));
            _item.setEncodedMessage(_cursor.getString(_cursorIndexOfEncodedMessage));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<SharedDeviceRecord>> getBySharedDeviceId(String sharedDeviceId) {
    final String _sql = "SELECT * FROM ecu_message WHERE shared_device_id = ?";
    // One bind slot, filled once here; every re-run of the Flowable reuses this binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and since = never matches NULL, the stream then emits only empty
    // lists.
    if (sharedDeviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sharedDeviceId);
    }
    // Uses the same table watch and row mapping as getAll; only the WHERE clause and the bound id
    // differ.
    return RxRoom.createFlowable(__db, new String[]{"ecu_message"}, new Callable<List<SharedDeviceRecord>>() {
      @Override
      public List<SharedDeviceRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfEncodedMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_message");
          final List<SharedDeviceRecord> _result = new ArrayList<SharedDeviceRecord>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SharedDeviceRecord _item;
            _item = new SharedDeviceRecord();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _item.setSharedDeviceId(_cursor.getString(_cursorIndexOfSharedDeviceId));
            _item.setSerialNumber(_cursor.getLong(_cursorIndexOfSerialNumber));
            _item.setEncodedMessage(_cursor.getString(_cursorIndexOfEncodedMessage));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releasing here rather than after each call keeps the bound id available to every
      // re-emission.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
