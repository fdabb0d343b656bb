package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Cache of ECU message entities; it is Parcelable so it can be passed in a Parcel, though it
 * writes no state.
 */
public interface EcuMessageCache extends Parcelable {

    void insert(List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> ecuMessages);

    void delete(List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> ecuMessages);

    Flowable<List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord>> getAll();

    void deleteAll();

    /**
     * A null id yields only empty lists, since the DAO binds NULL and equality never matches it.
     */
    Flowable<List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord>> getBySharedDeviceId(String sharedDeviceId);
}
