/*
 * Holds the reusable statement that empties the ecu_command table; EcuCommandDaoImpl.deleteAll
 * acquires and releases it around each run.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class EcuCommandDeleteAllStatement extends SharedSQLiteStatement {

    EcuCommandDeleteAllStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM ecu_command";
    }
}
