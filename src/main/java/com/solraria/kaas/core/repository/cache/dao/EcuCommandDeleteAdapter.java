/*
 * Binds a SharedDeviceCommand to a DELETE that matches on both shared_device_id and
 * encoded_command, so a row is removed only when both columns equal the entity's values.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.SharedDeviceCommand;

final class EcuCommandDeleteAdapter extends EntityDeletionOrUpdateAdapter<SharedDeviceCommand> {


    EcuCommandDeleteAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `ecu_command` WHERE `shared_device_id` = ? AND `encoded_command` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, SharedDeviceCommand value) {
        // A null field is bound as SQL NULL, and because = never matches NULL, an entity with
        // either field null deletes no row.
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
