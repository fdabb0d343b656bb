/*
 * Defines access to cached SharedDeviceRecord rows: plain writes, plus reads returned as Flowable
 * streams that EcuMessageDaoImpl builds over the ecu_message table.
 */
package com.solraria.kaas.core.repository.cache.dao;

import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

import io.reactivex.Flowable;

import java.util.List;

public interface EcuMessageDao {

    void deleteAll();

    void delete(SharedDeviceRecord... ecuMessages);

    void insert(SharedDeviceRecord... ecuMessages);

    Flowable<List<SharedDeviceRecord>> getAll();

    Flowable<List<SharedDeviceRecord>> getBySharedDeviceId(String sharedDeviceId);
}
