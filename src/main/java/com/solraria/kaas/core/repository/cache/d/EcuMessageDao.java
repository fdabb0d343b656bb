package com.solraria.kaas.core.repository.cache.d;

import com.solraria.kaas.core.repository.entity.EcuMessage;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Room-backed access to the ecu_message table; the read queries return Flowables that emit again
 * whenever the table changes.
 */
public interface EcuMessageDao {

    void deleteAll();

    void delete(EcuMessage... ecuMessages);

    void insert(EcuMessage... ecuMessages);

    Flowable<List<EcuMessage>> getAll();

    Flowable<List<EcuMessage>> getBySharedDeviceId(String sharedDeviceId);
}
