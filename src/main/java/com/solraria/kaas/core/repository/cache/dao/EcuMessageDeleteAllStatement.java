/*
 * Holds the reusable statement that empties ecu_message; EcuMessageDaoImpl.deleteAll acquires it
 * and releases it after each run.
 */
package com.solraria.kaas.core.repository.cache.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class EcuMessageDeleteAllStatement extends SharedSQLiteStatement {

    EcuMessageDeleteAllStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM ecu_message";
    }
}
