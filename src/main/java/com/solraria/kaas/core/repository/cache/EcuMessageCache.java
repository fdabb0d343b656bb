package com.solraria.kaas.core.repository.cache;

import android.os.Parcelable;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Repository for ECU command entities; it is Parcelable so it can be passed in a Parcel, though it
 * writes no state.
 */
public interface EcuMessageCache extends Parcelable {

    void insert(List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> requestEntity);

    void delete(List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord> requestEntity);

    Flowable<List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord>> getAll();

    void deleteAll();

    Flowable<List<com.solraria.kaas.core.repository.entity.SharedDeviceRecord>> getByEncodedCommand(String encodedCommand);
}
