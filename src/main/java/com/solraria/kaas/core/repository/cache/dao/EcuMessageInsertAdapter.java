/*
 * Binds every SharedDeviceRecord field into an INSERT OR REPLACE on ecu_message, which
 * EcuMessageDaoImpl.insert runs once per record.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

final class EcuMessageInsertAdapter extends EntityInsertionAdapter<SharedDeviceRecord> {

    EcuMessageInsertAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "INSERT OR REPLACE INTO `ecu_message` (`id`,`shared_device_id`,`serial_number`,`encoded_message`) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, SharedDeviceRecord value) {
        // The id is bound directly with bindLong and never as NULL, so an id of 0 is written as 0
        // rather than left for SQLite to assign.
        stmt.bindLong(1, value.getId());
        // Strings take SQL NULL when null; positions 1 to 4 follow the column order in the query.
        if (value.getSharedDeviceId() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getSharedDeviceId());
        }
        stmt.bindLong(3, value.getSerialNumber());
        if (value.getEncodedMessage() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getEncodedMessage());
        }
    }
}
