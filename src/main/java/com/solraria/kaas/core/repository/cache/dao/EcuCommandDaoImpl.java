/*
 * Implements EcuCommandDao on a RoomDatabase, reusing three helpers built once in the constructor:
 * the insert adapter, the delete adapter and the shared delete-all statement. Each write runs in
 * its own transaction, so if any element of a varargs batch fails, the whole call rolls back.
 * getAll queries synchronously on the calling thread and builds a new SharedDeviceCommand for each
 * row.
 */
package com.solraria.kaas.core.repository.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EcuCommandDaoImpl implements EcuCommandDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SharedDeviceCommand> __insertionAdapterOfEcuCommand;

  private final EntityDeletionOrUpdateAdapter<SharedDeviceCommand> __deletionAdapterOfEcuCommand;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EcuCommandDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEcuCommand = new EcuCommandInsertAdapter(__db);
    this.__deletionAdapterOfEcuCommand = new EcuCommandDeleteAdapter(__db);
    this.__preparedStmtOfDeleteAll = new EcuCommandDeleteAllStatement(__db);
  }

  @Override
  public void insert(SharedDeviceCommand... ecuCommands) {
    // Throws if called inside a Room suspending transaction; endTransaction in finally commits
    // only when setTransactionSuccessful was reached, and otherwise rolls back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the INSERT OR REPLACE once per element; an empty array commits an empty transaction.
      __insertionAdapterOfEcuCommand.insert(ecuCommands);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SharedDeviceCommand... ecuCommands) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count is dropped, so a command that is not stored is silently skipped.
      __deletionAdapterOfEcuCommand.handleMultiple(ecuCommands);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Released after endTransaction in finally, so the shared statement returns for reuse even if
    // the delete throws.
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
  public List<SharedDeviceCommand> getAll() {
    final String _sql = "SELECT * FROM ecu_command";
    // Released in finally, since this single read is finished before the method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
      final int _cursorIndexOfEncodedCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_command");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<SharedDeviceCommand> _result = new ArrayList<SharedDeviceCommand>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SharedDeviceCommand _item;
        _item = new SharedDeviceCommand();
        _item.setSharedDeviceId(_cursor.getString(_cursorIndexOfSharedDeviceId));
        _item.setEncodedCommand(_cursor.getString(_cursorIndexOfEncodedCommand));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
