/*
 * Binds a SharedDeviceCommand into an INSERT OR REPLACE on ecu_command, which
 * EcuCommandDaoImpl.insert runs once per entity.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;

final class EcuCommandInsertAdapter extends EntityInsertionAdapter<SharedDeviceCommand> {

    EcuCommandInsertAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        // OR REPLACE makes a row that breaks a uniqueness constraint overwrite the stored row
        // instead of aborting the batch.
        return "INSERT OR REPLACE INTO `ecu_command` (`shared_device_id`,`encoded_command`) VALUES (?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, SharedDeviceCommand value) {
        // Null fields are stored as SQL NULL rather than throwing.
        if (value.getSharedDeviceId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getSharedDeviceId());
        }
        if (value.getEncodedCommand() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getEncodedCommand());
        }
    }
}
