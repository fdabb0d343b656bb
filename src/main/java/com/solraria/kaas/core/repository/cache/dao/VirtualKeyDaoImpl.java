/*
 * Stores and reads virtual key rows in the virtual_key SQLite table through Room. Each write runs
 * inside a database transaction that commits only when its work finishes without an exception, so
 * a failing batch leaves the table as it was. The constructor builds the statement helpers once,
 * and every later call reuses them. The insert and update helpers map each entity field to a
 * numbered parameter, turning dates into epoch milliseconds and the online flag into 1 or 0. Reads
 * run SELECT * and reverse those conversions, and getAll returns a Flowable that re-queries
 * whenever the table changes.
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

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All reads and writes share the one RoomDatabase passed to the constructor. The adapter fields
 * each wrap one reusable SQLite statement, so a query is not prepared again on every call.
 */
public final class VirtualKeyDaoImpl extends VirtualKeyDao {
  /**
   * Every statement and transaction runs against this database. It also reports the table changes
   * that make the getAll Flowable re-run.
   */
  private final androidx.room.RoomDatabase __db;

  /**
   * Acquired per deleteAll call and released after the transaction, so the next call can reuse the
   * same statement.
   */
  private final androidx.room.SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Binds each entity into the INSERT OR REPLACE built below. A row that collides with an existing
   * key removes the old row and stores the new one instead of failing.
   */
  private final androidx.room.EntityInsertionAdapter<VirtualKeyEntity> __insertionAdapterOfInsert;

  /**
   * Handles delete. Its query and bindings are defined in DeleteAdapter.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<VirtualKeyEntity> __deletionAdapterOfDelete;

  /**
   * Binds each entity into the UPDATE built below, both for the new column values and for the
   * WHERE match.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<VirtualKeyEntity> __updateAdapterOfUpdate;

  private final com.solraria.kaas.core.repository.cache.database.DateConverter __dateConverter = new com.solraria.kaas.core.repository.cache.database.DateConverter();

  /**
   * Builds all four statement helpers from the same database, so every write joins that database's
   * transactions.
   */
  public VirtualKeyDaoImpl(final androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInsert = new androidx.room.EntityInsertionAdapter<VirtualKeyEntity>(__db) {
      @Override
      public String createQuery() {
        // The 19 column names match the 19 placeholders in order. Adding a column means adding it
        // here, in both bind methods, in the UPDATE text and in all three readers.
        return "INSERT OR REPLACE INTO `virtual_key` (`id`,`shared_device_id`,`bluetooth_name`,`ecu_message_version`,`vk_version`,`serial_number`,`validity_start_date`,`validity_end_date`,`interval_start_date`,`interval_end_date`,`flag_client_device_public_key_online`,`client_device_actions_allowed`,`client_device_number_of_actions_allowed`,`shared_device_public_key`,`shared_device_module_type`,`signature_middleware`,`service_uuid`,`device_filter_key`,`slotId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final VirtualKeyEntity value) {
        // A nullable String column binds NULL when the getter returns null, because bindString
        // does not accept a null value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSharedDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSharedDeviceId());
        }
        if (value.getBluetoothName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBluetoothName());
        }
        // Versions and serial number come from primitive getters, so these three columns never
        // bind NULL.
        stmt.bindLong(4, value.getEcuMessageVersion());
        stmt.bindLong(5, value.getVkVersion());
        stmt.bindLong(6, value.getSerialNumber());
        // Each date is stored as epoch milliseconds from getTime, or as NULL when the entity has
        // none. For example, a Date 1000 ms after the epoch binds 1000 into parameter 7.
        final Long _tmp;
        final Date _date = value.getValidityStartDate();
        _tmp = _date == null ? null : _date.getTime();
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Long _tmp_1;
        final Date _date_1 = value.getValidityEndDate();
        _tmp_1 = _date_1 == null ? null : _date_1.getTime();
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Long _tmp_2;
        final Date _date_2 = value.getIntervalStartDate();
        _tmp_2 = _date_2 == null ? null : _date_2.getTime();
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        final Long _tmp_3;
        final Date _date_3 = value.getIntervalEndDate();
        _tmp_3 = _date_3 == null ? null : _date_3.getTime();
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        // SQLite has no boolean type, so the online flag binds 1 for true and 0 for false.
        final int _tmp_4;
        _tmp_4 = value.isClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        if (value.getClientDeviceActionsAllowed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClientDeviceActionsAllowed());
        }
        // The allowed-action count is a primitive int, widened to long for binding, and it is
        // never NULL.
        stmt.bindLong(13, value.getClientDeviceNumberOfActionsAllowed());
        if (value.getSharedDevicePublicKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSharedDevicePublicKey());
        }
        if (value.getSharedDeviceModuleType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSharedDeviceModuleType());
        }
        if (value.getSignatureMiddleware() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSignatureMiddleware());
        }
        if (value.getServiceUuid() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getServiceUuid());
        }
        if (value.getDeviceFilterKey() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDeviceFilterKey());
        }
        // slotId is a nullable Integer, unlike the primitive numbers above. Among the numeric
        // columns, only it and the dates can bind NULL.
        if (value.getSlotId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getSlotId());
        }
      }
    };
    // The deletion helper is a named class rather than an inline one, and its query lives there.
    this.__deletionAdapterOfDelete = new DeleteAdapter(__db);
    this.__updateAdapterOfUpdate = new androidx.room.EntityDeletionOrUpdateAdapter<VirtualKeyEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 19 set every column. Parameters 20 and 21 pick the row by id and online
        // flag together, so a key with the same id but the other flag value is left untouched. OR
        // ABORT stops the statement on a constraint conflict instead of replacing rows.
        return "UPDATE OR ABORT `virtual_key` SET `id` = ?,`shared_device_id` = ?,`bluetooth_name` = ?,`ecu_message_version` = ?,`vk_version` = ?,`serial_number` = ?,`validity_start_date` = ?,`validity_end_date` = ?,`interval_start_date` = ?,`interval_end_date` = ?,`flag_client_device_public_key_online` = ?,`client_device_actions_allowed` = ?,`client_device_number_of_actions_allowed` = ?,`shared_device_public_key` = ?,`shared_device_module_type` = ?,`signature_middleware` = ?,`service_uuid` = ?,`device_filter_key` = ?,`slotId` = ? WHERE `id` = ? AND `flag_client_device_public_key_online` = ?";
      }

      // Binds the first 19 parameters exactly as the insert helper does. Keep both in step when a
      // column changes.
      @Override
      public void bind(final SupportSQLiteStatement stmt, final VirtualKeyEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getSharedDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSharedDeviceId());
        }
        if (value.getBluetoothName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBluetoothName());
        }
        stmt.bindLong(4, value.getEcuMessageVersion());
        stmt.bindLong(5, value.getVkVersion());
        stmt.bindLong(6, value.getSerialNumber());
        final Long _tmp;
        final Date _date = value.getValidityStartDate();
        _tmp = _date == null ? null : _date.getTime();
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Long _tmp_1;
        final Date _date_1 = value.getValidityEndDate();
        _tmp_1 = _date_1 == null ? null : _date_1.getTime();
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        final Long _tmp_2;
        final Date _date_2 = value.getIntervalStartDate();
        _tmp_2 = _date_2 == null ? null : _date_2.getTime();
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        final Long _tmp_3;
        final Date _date_3 = value.getIntervalEndDate();
        _tmp_3 = _date_3 == null ? null : _date_3.getTime();
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.isClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        if (value.getClientDeviceActionsAllowed() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getClientDeviceActionsAllowed());
        }
        stmt.bindLong(13, value.getClientDeviceNumberOfActionsAllowed());
        if (value.getSharedDevicePublicKey() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSharedDevicePublicKey());
        }
        if (value.getSharedDeviceModuleType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSharedDeviceModuleType());
        }
        if (value.getSignatureMiddleware() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSignatureMiddleware());
        }
        if (value.getServiceUuid() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getServiceUuid());
        }
        if (value.getDeviceFilterKey() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getDeviceFilterKey());
        }
        if (value.getSlotId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getSlotId());
        }
        // Parameters 20 and 21 repeat the entity's own id and flag, so the WHERE finds the row
        // being overwritten. An update therefore cannot change either of these two columns. An
        // entity whose row is missing changes nothing, and a null id binds NULL, which matches no
        // row.
        if (value.getId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getId());
        }
        final int _tmp_5;
        _tmp_5 = value.isClientDevicePublicKeyOnline() ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
      }
    };
    // Wraps the deleteAll query, which DeleteAllStatement defines.
    this.__preparedStmtOfDeleteAll = new DeleteAllStatement(__db);
  }

  /**
   * Writes every given key in one transaction. If any row throws, setTransactionSuccessful is
   * never reached, and endTransaction rolls back the earlier rows of the batch. Called with no
   * arguments, nothing is bound and the empty transaction commits.
   */
  @Override
  public final void insert(final VirtualKeyEntity... virtualKeys) {
    // Fails fast when called from inside a suspending Room transaction, which this blocking call
    // cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInsert.insert(virtualKeys);
      // Marks the transaction for commit only after every row was written.
      __db.setTransactionSuccessful();
    } finally {
      // Commits if marked successful, otherwise rolls back. It runs even when insert throws, so
      // the transaction is never left open.
      __db.endTransaction();
    }
  }

  /**
   * Deletes every given entity in one transaction, matched by whatever key DeleteAdapter binds. An
   * entity with no stored row affects nothing and raises no error.
   */
  @Override
  public final void delete(final VirtualKeyEntity... virtualKeys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the delete once per entity on the same reused statement.
      __deletionAdapterOfDelete.handleMultiple(virtualKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies the update helper to each entity in one transaction. Entities with no matching row
   * change nothing, and a constraint failure aborts and rolls back the whole batch.
   */
  @Override
  public final void update(final VirtualKeyEntity... virtualKeys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUpdate.handleMultiple(virtualKeys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the base implementation inside a single transaction.
  @Override
  public final void deleteAndInsert(final List<VirtualKeyEntity> toDelete,
      final List<VirtualKeyEntity> toInsert) {
    // Any transaction the base implementation begins nests inside this one. If it throws partway,
    // whatever it wrote before the exception is rolled back along with the rest.
    __db.beginTransaction();
    try {
      super.deleteAndInsert(toDelete, toInsert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally after endTransaction, so it goes
    // back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Runs the query held by DeleteAllStatement. The count of affected rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns a Flowable that runs the query on subscription and again each time Room reports a
   * write to virtual_key, emitting a fresh list each time. An empty table emits an empty list, not
   * null.
   */
  @Override
  public final Flowable<List<VirtualKeyEntity>> getAll() {
    final String _sql = "SELECT * FROM virtual_key";
    // The query takes no parameters and is acquired once for the life of the Flowable, because
    // every re-run reuses it. It is released in finalize below rather than after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name listed here is the only one watched. Writes to other tables do not trigger a
    // re-run.
    return RxRoom.createFlowable(__db, new String[]{"virtual_key"}, new Callable<List<VirtualKeyEntity>>() {
      @Override
      public List<VirtualKeyEntity> call() throws
          Exception {
        // Runs the query without a cancellation signal and without copying the cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, so the mapping does not depend on
          // the column order in the table. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
          final int _cursorIndexOfBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
          final int _cursorIndexOfEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
          final int _cursorIndexOfVkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
          final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
          final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
          final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
          final int _cursorIndexOfClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
          final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
          final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
          final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
          final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
          final int _cursorIndexOfSignatureMiddleware = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
          final int _cursorIndexOfServiceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
          final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
          final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
          // Sized to the row count up front, so adding rows never grows the list.
          final List<VirtualKeyEntity> _result = new ArrayList<VirtualKeyEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VirtualKeyEntity _item;
            _item = new VirtualKeyEntity();
            final String _tmpId;
            // String columns are read as they are, so a stored NULL stays null on the entity.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpSharedDeviceId;
            _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
            _item.setSharedDeviceId(_tmpSharedDeviceId);
            final String _tmpBluetoothName;
            _tmpBluetoothName = _cursor.getString(_cursorIndexOfBluetoothName);
            _item.setBluetoothName(_tmpBluetoothName);
            final long _tmpEcuMessageVersion;
            // The version, serial number and action count columns are read as primitives, with no
            // NULL check.
            _tmpEcuMessageVersion = _cursor.getLong(_cursorIndexOfEcuMessageVersion);
            _item.setEcuMessageVersion(_tmpEcuMessageVersion);
            final long _tmpVkVersion;
            _tmpVkVersion = _cursor.getLong(_cursorIndexOfVkVersion);
            _item.setVkVersion(_tmpVkVersion);
            final long _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
            _item.setSerialNumber(_tmpSerialNumber);
            // Each date goes through a boxed Long so that NULL becomes a null Date. A stored 1000
            // becomes new Date(1000).
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfValidityStartDate);
            }
            final Date _tmpValidityStartDate;
            _tmpValidityStartDate = _tmp == null ? null : new Date(_tmp);
            _item.setValidityStartDate(_tmpValidityStartDate);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfValidityEndDate);
            }
            final Date _tmpValidityEndDate;
            _tmpValidityEndDate = _tmp_1 == null ? null : new Date(_tmp_1);
            _item.setValidityEndDate(_tmpValidityEndDate);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfIntervalStartDate);
            }
            final Date _tmpIntervalStartDate;
            _tmpIntervalStartDate = _tmp_2 == null ? null : new Date(_tmp_2);
            _item.setIntervalStartDate(_tmpIntervalStartDate);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfIntervalEndDate);
            }
            final Date _tmpIntervalEndDate;
            _tmpIntervalEndDate = _tmp_3 == null ? null : new Date(_tmp_3);
            _item.setIntervalEndDate(_tmpIntervalEndDate);
            final boolean _tmpClientDevicePublicKeyOnline;
            final int _tmp_4;
            // Any nonzero integer reads as true, and 0 reads as false, matching the 1 or 0 the
            // insert binds.
            _tmp_4 = _cursor.getInt(_cursorIndexOfClientDevicePublicKeyOnline);
            _tmpClientDevicePublicKeyOnline = _tmp_4 != 0;
            _item.setClientDevicePublicKeyOnline(_tmpClientDevicePublicKeyOnline);
            final String _tmpClientDeviceActionsAllowed;
            _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
            _item.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
            final int _tmpClientDeviceNumberOfActionsAllowed;
            _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
            _item.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
            final String _tmpSharedDevicePublicKey;
            _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
            _item.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
            final String _tmpSharedDeviceModuleType;
            _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
            _item.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
            final String _tmpSignatureMiddleware;
            _tmpSignatureMiddleware = _cursor.getString(_cursorIndexOfSignatureMiddleware);
            _item.setSignatureMiddleware(_tmpSignatureMiddleware);
            final String _tmpServiceUuid;
            _tmpServiceUuid = _cursor.getString(_cursorIndexOfServiceUuid);
            _item.setServiceUuid(_tmpServiceUuid);
            final String _tmpDeviceFilterKey;
            _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
            _item.setDeviceFilterKey(_tmpDeviceFilterKey);
            // slotId is checked for NULL before getInt. Otherwise a missing slot would come back
            // as 0, the value a cursor gives for NULL.
            final Integer _tmpSlotId;
            if (_cursor.isNull(_cursorIndexOfSlotId)) {
              _tmpSlotId = null;
            } else {
              _tmpSlotId = _cursor.getInt(_cursorIndexOfSlotId);
            }
            _item.setSlotId(_tmpSlotId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, while the statement stays available for the next
          // one.
          _cursor.close();
        }
      }

      // Releases the shared query only when the callable is garbage-collected, because the
      // Flowable may re-run it any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads every row whose id equals the argument, blocking the calling thread. No match gives an
   * empty list, and so does a null id, because id = NULL is never true in SQL. More than one row
   * can match, for instance one with the online flag set and one without.
   */
  @Override
  public final List<VirtualKeyEntity> getById(
      final String id) {
    final String _sql = "SELECT * FROM virtual_key WHERE id = ?";
    // Taken from Room's pool with room for one parameter. It is released in the finally after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Checked only after binding, but still before any database access.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same name-based column lookup as in getAll. A change to the row mapping must be
      // repeated in all three readers.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
      final int _cursorIndexOfBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
      final int _cursorIndexOfEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
      final int _cursorIndexOfVkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
      final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
      final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
      final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
      final int _cursorIndexOfClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
      final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
      final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
      final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
      final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
      final int _cursorIndexOfSignatureMiddleware = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
      final int _cursorIndexOfServiceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
      final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
      final List<VirtualKeyEntity> _result = new ArrayList<VirtualKeyEntity>(_cursor.getCount());
      // One entity per row, in the order the database returns them. No ORDER BY is given, so that
      // order is not fixed.
      while (_cursor.moveToNext()) {
        final VirtualKeyEntity _item;
        _item = new VirtualKeyEntity();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpSharedDeviceId;
        _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
        _item.setSharedDeviceId(_tmpSharedDeviceId);
        final String _tmpBluetoothName;
        _tmpBluetoothName = _cursor.getString(_cursorIndexOfBluetoothName);
        _item.setBluetoothName(_tmpBluetoothName);
        final long _tmpEcuMessageVersion;
        _tmpEcuMessageVersion = _cursor.getLong(_cursorIndexOfEcuMessageVersion);
        _item.setEcuMessageVersion(_tmpEcuMessageVersion);
        final long _tmpVkVersion;
        _tmpVkVersion = _cursor.getLong(_cursorIndexOfVkVersion);
        _item.setVkVersion(_tmpVkVersion);
        final long _tmpSerialNumber;
        _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
        _item.setSerialNumber(_tmpSerialNumber);
        // Dates are unboxed through a nullable Long, so NULL stays a null Date rather than the
        // epoch.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfValidityStartDate);
        }
        final Date _tmpValidityStartDate;
        _tmpValidityStartDate = _tmp == null ? null : new Date(_tmp);
        _item.setValidityStartDate(_tmpValidityStartDate);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidityEndDate);
        }
        final Date _tmpValidityEndDate;
        _tmpValidityEndDate = _tmp_1 == null ? null : new Date(_tmp_1);
        _item.setValidityEndDate(_tmpValidityEndDate);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfIntervalStartDate);
        }
        final Date _tmpIntervalStartDate;
        _tmpIntervalStartDate = _tmp_2 == null ? null : new Date(_tmp_2);
        _item.setIntervalStartDate(_tmpIntervalStartDate);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfIntervalEndDate);
        }
        final Date _tmpIntervalEndDate;
        _tmpIntervalEndDate = _tmp_3 == null ? null : new Date(_tmp_3);
        _item.setIntervalEndDate(_tmpIntervalEndDate);
        final boolean _tmpClientDevicePublicKeyOnline;
        final int _tmp_4;
        // A nonzero stored value reads as true.
        _tmp_4 = _cursor.getInt(_cursorIndexOfClientDevicePublicKeyOnline);
        _tmpClientDevicePublicKeyOnline = _tmp_4 != 0;
        _item.setClientDevicePublicKeyOnline(_tmpClientDevicePublicKeyOnline);
        final String _tmpClientDeviceActionsAllowed;
        _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
        _item.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
        final int _tmpClientDeviceNumberOfActionsAllowed;
        _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
        _item.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
        final String _tmpSharedDevicePublicKey;
        _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
        _item.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
        final String _tmpSharedDeviceModuleType;
        _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
        _item.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
        final String _tmpSignatureMiddleware;
        _tmpSignatureMiddleware = _cursor.getString(_cursorIndexOfSignatureMiddleware);
        _item.setSignatureMiddleware(_tmpSignatureMiddleware);
        final String _tmpServiceUuid;
        _tmpServiceUuid = _cursor.getString(_cursorIndexOfServiceUuid);
        _item.setServiceUuid(_tmpServiceUuid);
        final String _tmpDeviceFilterKey;
        _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
        _item.setDeviceFilterKey(_tmpDeviceFilterKey);
        final Integer _tmpSlotId;
        // A NULL slotId stays null instead of becoming 0.
        if (_cursor.isNull(_cursorIndexOfSlotId)) {
          _tmpSlotId = null;
        } else {
          _tmpSlotId = _cursor.getInt(_cursorIndexOfSlotId);
        }
        _item.setSlotId(_tmpSlotId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released, so the statement is returned
      // only once nothing reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up the single key with this id and flag state, blocking the calling thread. It returns
   * null, not an exception, when nothing matches or when the id is null. If several rows matched,
   * LIMIT 1 with moveToFirst maps only the first one the database returns.
   */
  @Override
  public final VirtualKeyEntity getByIdAndKeyActivationState(
      final String id, final boolean keyActivationState) {
    // The flag condition lets the same id exist once with the flag set and once without, and picks
    // between them.
    final String _sql = "SELECT * FROM virtual_key WHERE id = ? AND flag_client_device_public_key_online = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    final int _tmp;
    // The boolean binds as 1 or 0 to compare with the stored flag, so true matches only rows
    // stored with 1.
    _tmp = keyActivationState ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Checked after binding but before the query touches the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSharedDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_id");
      final int _cursorIndexOfBluetoothName = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetooth_name");
      final int _cursorIndexOfEcuMessageVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ecu_message_version");
      final int _cursorIndexOfVkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "vk_version");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfValidityStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_start_date");
      final int _cursorIndexOfValidityEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "validity_end_date");
      final int _cursorIndexOfIntervalStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_start_date");
      final int _cursorIndexOfIntervalEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "interval_end_date");
      final int _cursorIndexOfClientDevicePublicKeyOnline = CursorUtil.getColumnIndexOrThrow(_cursor, "flag_client_device_public_key_online");
      final int _cursorIndexOfClientDeviceActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_actions_allowed");
      final int _cursorIndexOfClientDeviceNumberOfActionsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "client_device_number_of_actions_allowed");
      final int _cursorIndexOfSharedDevicePublicKey = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_public_key");
      final int _cursorIndexOfSharedDeviceModuleType = CursorUtil.getColumnIndexOrThrow(_cursor, "shared_device_module_type");
      final int _cursorIndexOfSignatureMiddleware = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_middleware");
      final int _cursorIndexOfServiceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "service_uuid");
      final int _cursorIndexOfDeviceFilterKey = CursorUtil.getColumnIndexOrThrow(_cursor, "device_filter_key");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slotId");
      // Assigned exactly once on either branch below, which keeps the final local valid.
      final VirtualKeyEntity _result;
      // Only the first row is read. With LIMIT 1 there is at most one.
      if (_cursor.moveToFirst()) {
        _result = new VirtualKeyEntity();
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpSharedDeviceId;
        _tmpSharedDeviceId = _cursor.getString(_cursorIndexOfSharedDeviceId);
        _result.setSharedDeviceId(_tmpSharedDeviceId);
        final String _tmpBluetoothName;
        _tmpBluetoothName = _cursor.getString(_cursorIndexOfBluetoothName);
        _result.setBluetoothName(_tmpBluetoothName);
        final long _tmpEcuMessageVersion;
        _tmpEcuMessageVersion = _cursor.getLong(_cursorIndexOfEcuMessageVersion);
        _result.setEcuMessageVersion(_tmpEcuMessageVersion);
        final long _tmpVkVersion;
        _tmpVkVersion = _cursor.getLong(_cursorIndexOfVkVersion);
        _result.setVkVersion(_tmpVkVersion);
        final long _tmpSerialNumber;
        _tmpSerialNumber = _cursor.getLong(_cursorIndexOfSerialNumber);
        _result.setSerialNumber(_tmpSerialNumber);
        // The temporaries here are numbered one higher than in the list readers (_tmp_1 holds the
        // first date) because _tmp already holds the bound flag parameter.
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfValidityStartDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfValidityStartDate);
        }
        final Date _tmpValidityStartDate;
        _tmpValidityStartDate = _tmp_1 == null ? null : new Date(_tmp_1);
        _result.setValidityStartDate(_tmpValidityStartDate);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfValidityEndDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfValidityEndDate);
        }
        final Date _tmpValidityEndDate;
        _tmpValidityEndDate = _tmp_2 == null ? null : new Date(_tmp_2);
        _result.setValidityEndDate(_tmpValidityEndDate);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIntervalStartDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfIntervalStartDate);
        }
        final Date _tmpIntervalStartDate;
        _tmpIntervalStartDate = _tmp_3 == null ? null : new Date(_tmp_3);
        _result.setIntervalStartDate(_tmpIntervalStartDate);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIntervalEndDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfIntervalEndDate);
        }
        final Date _tmpIntervalEndDate;
        _tmpIntervalEndDate = _tmp_4 == null ? null : new Date(_tmp_4);
        _result.setIntervalEndDate(_tmpIntervalEndDate);
        final boolean _tmpClientDevicePublicKeyOnline;
        // The stored flag maps back to true when nonzero.
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfClientDevicePublicKeyOnline);
        _tmpClientDevicePublicKeyOnline = _tmp_5 != 0;
        _result.setClientDevicePublicKeyOnline(_tmpClientDevicePublicKeyOnline);
        final String _tmpClientDeviceActionsAllowed;
        _tmpClientDeviceActionsAllowed = _cursor.getString(_cursorIndexOfClientDeviceActionsAllowed);
        _result.setClientDeviceActionsAllowed(_tmpClientDeviceActionsAllowed);
        final int _tmpClientDeviceNumberOfActionsAllowed;
        _tmpClientDeviceNumberOfActionsAllowed = _cursor.getInt(_cursorIndexOfClientDeviceNumberOfActionsAllowed);
        _result.setClientDeviceNumberOfActionsAllowed(_tmpClientDeviceNumberOfActionsAllowed);
        final String _tmpSharedDevicePublicKey;
        _tmpSharedDevicePublicKey = _cursor.getString(_cursorIndexOfSharedDevicePublicKey);
        _result.setSharedDevicePublicKey(_tmpSharedDevicePublicKey);
        final String _tmpSharedDeviceModuleType;
        _tmpSharedDeviceModuleType = _cursor.getString(_cursorIndexOfSharedDeviceModuleType);
        _result.setSharedDeviceModuleType(_tmpSharedDeviceModuleType);
        final String _tmpSignatureMiddleware;
        _tmpSignatureMiddleware = _cursor.getString(_cursorIndexOfSignatureMiddleware);
        _result.setSignatureMiddleware(_tmpSignatureMiddleware);
        final String _tmpServiceUuid;
        _tmpServiceUuid = _cursor.getString(_cursorIndexOfServiceUuid);
        _result.setServiceUuid(_tmpServiceUuid);
        final String _tmpDeviceFilterKey;
        _tmpDeviceFilterKey = _cursor.getString(_cursorIndexOfDeviceFilterKey);
        _result.setDeviceFilterKey(_tmpDeviceFilterKey);
        final Integer _tmpSlotId;
        if (_cursor.isNull(_cursorIndexOfSlotId)) {
          _tmpSlotId = null;
        } else {
          _tmpSlotId = _cursor.getInt(_cursorIndexOfSlotId);
        }
        _result.setSlotId(_tmpSlotId);
      } else {
        // With no row, null is returned rather than an empty entity.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
