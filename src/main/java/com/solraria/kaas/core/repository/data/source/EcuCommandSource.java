package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.entity.SharedDeviceRecord;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Source of ECU messages: the backend merged into the cache, or the cache alone.
 */
public interface EcuCommandSource {

    Flowable<List<SharedDeviceRecord>> getEcuCommands();

    Flowable<List<SharedDeviceRecord>> getEcuCommands(String sharedDeviceId);

    Single<List<SharedDeviceRecord>> getEcuCommands(List<String> sharedDeviceIds);

    void clearEcuCommands();
}
