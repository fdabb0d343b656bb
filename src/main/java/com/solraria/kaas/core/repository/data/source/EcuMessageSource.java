package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Source of ECU messages: the backend merged into the cache, or the cache alone.
 */
public interface EcuMessageSource {

    /**
     * Unfiltered stream. RemoteEcuMessageSource throws UnsupportedOperationException here.
     */
    Flowable<List<SharedDeviceRecord>> getEcuMessages();

    Flowable<List<SharedDeviceRecord>> getEcuMessages(String sharedDeviceId);

    Single<List<SharedDeviceRecord>> getEcuMessages(List<String> sharedDeviceIds);

    /**
     * Only the local source supports this. The remote one throws.
     */
    void clearEcuMessages();
}
