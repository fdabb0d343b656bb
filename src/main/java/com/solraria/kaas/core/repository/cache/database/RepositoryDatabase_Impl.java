/*
 * Implements RepositoryDatabase on top of Room. createOpenHelper supplies a delegate that creates,
 * drops and validates the ecu_message, virtual_key and ecu_command tables at schema version 10,
 * and wraps it in an open helper built by the configured factory. Room calls that delegate when
 * the file is created, opened or migrated, and validation compares each live table with the
 * expected column list. createInvalidationTracker registers the same three tables for change
 * notification. clearAllTables empties all three in one transaction, and each DAO accessor builds
 * its DAO once and then returns the cached instance.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.dao.EcuCommandDaoImpl;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDaoImpl;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RepositoryDatabase_Impl extends RepositoryDatabase {

  // Each DAO field starts null and is set once by its accessor; volatile lets the unlocked first
  // check see an instance that another thread has fully built.
  private volatile EcuMessageDao _ecuMessageDao;

  private volatile EcuCommandDao _ecuCommandDao;

  private volatile VirtualKeyDao _virtualKeyDao;

  // The callback carried by the returned helper decides whether to create, migrate or reject the
  // file, based on the stored version and identity hash.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 10 passed to the delegate is the schema version, and the two strings after the delegate
    // are the identity hash and a legacy hash, which are compared with the value kept in
    // room_master_table. The first string must equal the hash that createAllTables writes, or an
    // existing file is treated as a different schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // createAllTables runs only for a new file; IF NOT EXISTS keeps it from failing when a
        // table is already present.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ecu_message` (`id` INTEGER NOT NULL, `shared_device_id` TEXT, `serial_number` INTEGER NOT NULL, `encoded_message` TEXT, PRIMARY KEY(`id`))");
        // The key is the pair (id, flag_client_device_public_key_online), so the same id can
        // appear in more than one row, once for each flag value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `virtual_key` (`id` TEXT NOT NULL, `shared_device_id` TEXT, `bluetooth_name` TEXT, `ecu_message_version` INTEGER NOT NULL, `vk_version` INTEGER NOT NULL, `serial_number` INTEGER NOT NULL, `validity_start_date` INTEGER, `validity_end_date` INTEGER, `interval_start_date` INTEGER, `interval_end_date` INTEGER, `flag_client_device_public_key_online` INTEGER NOT NULL, `client_device_actions_allowed` TEXT, `client_device_number_of_actions_allowed` INTEGER NOT NULL, `shared_device_public_key` TEXT, `shared_device_module_type` TEXT, `signature_middleware` TEXT, `service_uuid` TEXT, `device_filter_key` TEXT, `slotId` INTEGER, PRIMARY KEY(`id`, `flag_client_device_public_key_online`))");
        // Both columns form the key, so a second insert with the same device id and encoded
        // command conflicts instead of adding a duplicate row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ecu_command` (`shared_device_id` TEXT NOT NULL, `encoded_command` TEXT NOT NULL, PRIMARY KEY(`shared_device_id`, `encoded_command`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at a single row with a fixed id, and that row
        // holds the identity hash checked on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f40b9e3de457443eb15aa069ef76a852')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // dropAllTables is used when Room discards data instead of migrating; after the drops,
        // every registered callback is told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `ecu_message`");
        _db.execSQL("DROP TABLE IF EXISTS `virtual_key`");
        _db.execSQL("DROP TABLE IF EXISTS `ecu_command`");
        // mCallbacks may be null, so each callback loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs for a new file only and simply forwards to the registered callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker initialised on it before user
        // callbacks run, so those callbacks see a ready database.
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
        // Drops any FTS content sync triggers before migrations alter the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called after creation or migration. Each table is described as an expected TableInfo and
      // compared with what TableInfo.read finds in the file, and the method returns at the first
      // mismatch.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsEcuMessage = new HashMap<String, TableInfo.Column>(4);
        // In each Column the boolean is notNull and the int is the column's position in the
        // primary key, where 0 means it is not part of the key; here id is key column 1.
        _columnsEcuMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEcuMessage.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEcuMessage.put("serial_number", new TableInfo.Column("serial_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEcuMessage.put("encoded_message", new TableInfo.Column("encoded_message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEcuMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEcuMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEcuMessage = new TableInfo("ecu_message", _columnsEcuMessage, _foreignKeysEcuMessage, _indicesEcuMessage);
        final TableInfo _existingEcuMessage = TableInfo.read(_db, "ecu_message");
        // Equality covers columns, foreign keys and indices, so a missing column or a changed
        // type, nullability or key position fails here. The message lists both the expected and
        // the found table for diagnosis.
        if (! _infoEcuMessage.equals(_existingEcuMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "ecu_message(com.solraria.kaas.core.repository.entity.EcuMessageEntity).\n"
                  + " Expected:\n" + _infoEcuMessage + "\n"
                  + " Found:\n" + _existingEcuMessage);
        }
        // Nineteen columns are expected; id and flag_client_device_public_key_online carry key
        // positions 1 and 2, matching the composite key created for a new file.
        final HashMap<String, TableInfo.Column> _columnsVirtualKey = new HashMap<String, TableInfo.Column>(19);
        _columnsVirtualKey.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("bluetooth_name", new TableInfo.Column("bluetooth_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("ecu_message_version", new TableInfo.Column("ecu_message_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("vk_version", new TableInfo.Column("vk_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("serial_number", new TableInfo.Column("serial_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("validity_start_date", new TableInfo.Column("validity_start_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("validity_end_date", new TableInfo.Column("validity_end_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("interval_start_date", new TableInfo.Column("interval_start_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("interval_end_date", new TableInfo.Column("interval_end_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("flag_client_device_public_key_online", new TableInfo.Column("flag_client_device_public_key_online", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("client_device_actions_allowed", new TableInfo.Column("client_device_actions_allowed", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("client_device_number_of_actions_allowed", new TableInfo.Column("client_device_number_of_actions_allowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("shared_device_public_key", new TableInfo.Column("shared_device_public_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("shared_device_module_type", new TableInfo.Column("shared_device_module_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("signature_middleware", new TableInfo.Column("signature_middleware", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("service_uuid", new TableInfo.Column("service_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("device_filter_key", new TableInfo.Column("device_filter_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVirtualKey.put("slotId", new TableInfo.Column("slotId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVirtualKey = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVirtualKey = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVirtualKey = new TableInfo("virtual_key", _columnsVirtualKey, _foreignKeysVirtualKey, _indicesVirtualKey);
        final TableInfo _existingVirtualKey = TableInfo.read(_db, "virtual_key");
        // For example, a virtual_key table still lacking interval_start_date and
        // interval_end_date, as it was before VIRTUAL_KEY_MIGRATION_8_9, reads back two columns
        // short and fails this check.
        if (! _infoVirtualKey.equals(_existingVirtualKey)) {
          return new RoomOpenHelper.ValidationResult(false, "virtual_key(com.solraria.kaas.core.repository.entity.VirtualKeyEntity).\n"
                  + " Expected:\n" + _infoVirtualKey + "\n"
                  + " Found:\n" + _existingVirtualKey);
        }
        final HashMap<String, TableInfo.Column> _columnsEcuCommand = new HashMap<String, TableInfo.Column>(2);
        // Both columns are NOT NULL and take key positions 1 and 2, matching the two-column
        // primary key.
        _columnsEcuCommand.put("shared_device_id", new TableInfo.Column("shared_device_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEcuCommand.put("encoded_command", new TableInfo.Column("encoded_command", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEcuCommand = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEcuCommand = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEcuCommand = new TableInfo("ecu_command", _columnsEcuCommand, _foreignKeysEcuCommand, _indicesEcuCommand);
        final TableInfo _existingEcuCommand = TableInfo.read(_db, "ecu_command");
        if (! _infoEcuCommand.equals(_existingEcuCommand)) {
          return new RoomOpenHelper.ValidationResult(false, "ecu_command(com.solraria.kaas.core.repository.entity.EcuCommandEntity).\n"
                  + " Expected:\n" + _infoEcuCommand + "\n"
                  + " Found:\n" + _existingEcuCommand);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f40b9e3de457443eb15aa069ef76a852", "2b6a521dc29ff247da6a9cc40241a171");
    // Passes the configured file name and the delegate callback to whichever
    // SupportSQLiteOpenHelper factory the configuration carries.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: there are no FTS shadow tables and no views to map onto base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can be notified only about changes to these three tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ecu_message","virtual_key","ecu_command");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, because the deletes, checkpoint and VACUUM below block
    // on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together or not at all; if one throws, setTransactionSuccessful
      // is skipped and endTransaction rolls them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ecu_message`");
      _db.execSQL("DELETE FROM `virtual_key`");
      _db.execSQL("DELETE FROM `ecu_command`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the committed deletions into the main database file before it
      // is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public EcuCommandDao ecuCommandDao() {
    // The fast path returns the cached DAO without locking; inside the lock the check repeats, so
    // two threads racing here build only one instance.
    if (_ecuCommandDao != null) {
      return _ecuCommandDao;
    } else {
      synchronized(this) {
        if(_ecuCommandDao == null) {
          _ecuCommandDao = new EcuCommandDaoImpl(this);
        }
        return _ecuCommandDao;
      }
    }
  }

  @Override
  public VirtualKeyDao virtualKeyDao() {
    // Follows the same lazy single-instance pattern as ecuCommandDao.
    if (_virtualKeyDao != null) {
      return _virtualKeyDao;
    } else {
      synchronized(this) {
        if(_virtualKeyDao == null) {
          _virtualKeyDao = new VirtualKeyDaoImpl(this);
        }
        return _virtualKeyDao;
      }
    }
  }

  @Override
  public EcuMessageDao ecuMessageDao() {
    // Follows the same lazy single-instance pattern as ecuCommandDao.
    if (_ecuMessageDao != null) {
      return _ecuMessageDao;
    } else {
      synchronized(this) {
        if(_ecuMessageDao == null) {
          _ecuMessageDao = new EcuMessageDaoImpl(this);
        }
        return _ecuMessageDao;
      }
    }
  }
}
