/*
 * Declares the Room database contract: three abstract accessors hand out the DAOs, and two public
 * Migration constants upgrade an existing file from schema version 7 to 8 and from 8 to 9. Each
 * migration runs raw SQL against the open database.
 */
package com.solraria.kaas.core.repository.cache.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.solraria.kaas.core.repository.cache.dao.EcuCommandDao;
import com.solraria.kaas.core.repository.cache.dao.EcuMessageDao;
import com.solraria.kaas.core.repository.cache.dao.VirtualKeyDao;

public abstract class RepositoryDatabase extends RoomDatabase {

    /**
     * The accessors are abstract so the concrete database class can build each DAO and cache it.
     */
    public abstract EcuMessageDao ecuMessageDao();
    public abstract VirtualKeyDao virtualKeyDao();
    public abstract EcuCommandDao ecuCommandDao();

    // Rebuilds ecu_message through a temporary table, keeping its rows
    public static final Migration ECU_MESSAGE_MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Renaming first keeps the old rows in place while a table with the new definition is
            // created under the original name.
            db.execSQL("ALTER TABLE ecu_message RENAME TO temp_ecu_message");
            db.execSQL("CREATE TABLE ecu_message(id INTEGER PRIMARY KEY NOT NULL, shared_device_id TEXT, serial_number INTEGER NOT NULL, encoded_message TEXT)");
            // Columns are named on both sides, so the copy does not depend on the column order of
            // the old table.
            db.execSQL("INSERT INTO ecu_message(id, shared_device_id, serial_number, encoded_message) SELECT id, shared_device_id, serial_number, encoded_message FROM temp_ecu_message");
            db.execSQL("DROP TABLE temp_ecu_message");
        }
    };

    /**
     * Adds two nullable integer columns; existing rows get NULL in both, and no rows are copied or
     * rebuilt.
     */
    public static final Migration VIRTUAL_KEY_MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE virtual_key ADD COLUMN interval_start_date INTEGER");
            db.execSQL("ALTER TABLE virtual_key ADD COLUMN interval_end_date INTEGER");
        }
    };

}
