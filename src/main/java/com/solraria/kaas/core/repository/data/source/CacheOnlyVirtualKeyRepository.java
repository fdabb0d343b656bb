/*
 * Serves virtual keys from the local VirtualKeyCache alone, with no network access. Observing,
 * lookups, clearing and saving all delegate directly to the cache. Fetching, creating, updating
 * and revoking throw UnsupportedOperationException, since they need a server round trip that only
 * CombinedVirtualKeyRepository performs. The class is package-private, and
 * VirtualKeyDataSource.getLocalStore builds a new instance over the shared cache each time it is
 * called.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

final class CacheOnlyVirtualKeyRepository implements VirtualKeyDataStore {

    private final VirtualKeyCache cacheRepository;

    CacheOnlyVirtualKeyRepository(VirtualKeyCache cacheRepository) {
        this.cacheRepository = cacheRepository;
    }

    @Override
    public final Single<List<VirtualKeyEntity>> fetchVirtualKeys() {
        // With no REST client here, a fetch cannot happen, so the call fails immediately instead
        // of returning a Single that errors.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Flowable<List<VirtualKeyEntity>> observeVirtualKeys() {
        // The cache's Flowable is returned as is, so every change the cache emits reaches
        // subscribers without any sharing or replay added here.
        return cacheRepository.getAll();
    }

    @Override
    public final void clearVirtualKeys() {
        // Unlike the Single-returning methods, this runs synchronously on the caller's thread at
        // the moment of the call.
        cacheRepository.deleteAll();
    }

    @Override
    public final Single<List<VirtualKeyEntity>> findVirtualKeys(String id) {
        return cacheRepository.getVirtualKeys(id);
    }

    @Override
    public final Single<VirtualKeyEntity> findVirtualKey(
            String id, boolean clientDevicePublicKeyOnline) {
        return cacheRepository.getVirtualKey(id, clientDevicePublicKeyOnline);
    }

    @Override
    public final Single<List<VirtualKeyEntity>> saveVirtualKeys(List<VirtualKeyEntity> virtualKeys) {
        // fromCallable defers saveAll until subscription, so nothing is written unless the Single
        // is subscribed. An exception from saveAll becomes onError, and on success the very list
        // passed in is emitted.
        return Single.fromCallable(() -> {
            cacheRepository.saveAll(virtualKeys);

            return virtualKeys;
        });
    }

    @Override
    public final Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest request) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
