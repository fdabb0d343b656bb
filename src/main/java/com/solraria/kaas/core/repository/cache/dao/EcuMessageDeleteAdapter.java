/*
 * Binds a SharedDeviceRecord to a DELETE keyed only on its id, which EcuMessageDaoImpl.delete runs
 * once per record.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

final class EcuMessageDeleteAdapter extends EntityDeletionOrUpdateAdapter<SharedDeviceRecord> {

    EcuMessageDeleteAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `ecu_message` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, SharedDeviceRecord value) {
        // Only the id matters, so a record whose other fields differ from the stored row is still
        // deleted when the id matches.
        stmt.bindLong(1, value.getId());
    }
}
