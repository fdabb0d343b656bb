/*
 * Room adapter that deletes a VirtualKeyEntity's row only when both its id and its online flag
 * match the stored values. Parameter 1 gets the id and parameter 2 gets the flag.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;

final class DeleteAdapter extends EntityDeletionOrUpdateAdapter<VirtualKeyEntity> {
    DeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `virtual_key` WHERE `id` = ? AND `flag_client_device_public_key_online` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, VirtualKeyEntity virtualKey) {
        if (virtualKey.getId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, virtualKey.getId());
        }
        // The boolean is written as 1 or 0, so it must match the integer stored in the flag
        // column.
        statement.bindLong(2, virtualKey.isClientDevicePublicKeyOnline() ? 1 : 0);
    }
}
