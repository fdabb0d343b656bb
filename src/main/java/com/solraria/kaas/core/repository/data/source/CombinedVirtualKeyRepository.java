/*
 * Keeps the virtual-key cache in step with the server. The two list methods zip a REST fetch with
 * the first cache snapshot and collect the cached keys the server no longer returns at the same
 * version. They pass that list and the response to VirtualKeyCache.replace, then read results back
 * from the cache rather than from the response. Create and update store the server's entity in the
 * cache on success, and revoke removes cached matches. Lookups, saving and clearing throw
 * UnsupportedOperationException.
 */
package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.cache.VirtualKeyCache;
import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;
import com.jakewharton.rx.ReplayingShare;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public final class CombinedVirtualKeyRepository implements VirtualKeyDataStore {

    private final RestApi restApi;
    private final VirtualKeyCache cacheRepository;

    public CombinedVirtualKeyRepository(RestApi restApi, VirtualKeyCache cacheRepository) {
        this.restApi = restApi;
        this.cacheRepository = cacheRepository;
    }

    @Override
    public final Flowable<List<VirtualKeyEntity>> observeVirtualKeys() {
        // Both sources must succeed. If the REST call fails, or getAll completes without emitting
        // (firstOrError then signals NoSuchElementException), zip errors and replace is never
        // called.
        return Single.zip(restApi.getVirtualKeys(), cacheRepository.getAll().firstOrError(),
                (response, cache) -> {
                    // Cached keys without a matching id and version in the server response are dropped
                    List<VirtualKeyEntity> forDeletion = new ArrayList<>();
                    for (VirtualKeyEntity data : cache) {
                        boolean shouldDelete = true;
                        for (VirtualKeyEntity entity : response) {
                            // A cached key is kept only if both its id and its version match. For
                            // example, if the cache holds id "a" at version 2 and the server
                            // returns "a" at version 3, the cached entry goes into forDeletion and
                            // version 3 arrives through response.
                            if (entity.getId().equals(data.getId())
                                    && entity.getVkVersion() == data.getVkVersion()) {
                                shouldDelete = false;

                                break;
                            }
                        }

                        if (shouldDelete) {
                            forDeletion.add(data);
                        }
                    }
                    // replace runs synchronously inside the zipper, on whichever thread completes
                    // the zip.
                    cacheRepository.replace(forDeletion, response);

                    return response;
                })
                .toFlowable()
                .flatMap(list -> cacheRepository.getAll())
                .compose(ReplayingShare.instance());
    }

    @Override
    public final Single<List<VirtualKeyEntity>> fetchVirtualKeys() {
        return Single.zip(restApi.getVirtualKeys(), cacheRepository.getAll().firstOrError(),
                (response, cache) -> {
                    // Cached keys without a matching id and version in the server response are dropped
                    List<VirtualKeyEntity> forDeletion = new ArrayList<>();
                    for (VirtualKeyEntity data : cache) {
                        boolean shouldDelete = true;
                        for (VirtualKeyEntity entity : response) {
                            if (entity.getId().equals(data.getId())
                                    && entity.getVkVersion() == data.getVkVersion()) {
                                shouldDelete = false;

                                break;
                            }
                        }

                        if (shouldDelete) {
                            forDeletion.add(data);
                        }
                    }
                    cacheRepository.replace(forDeletion, response);

                    return response;
                })
                .flatMap(list -> cacheRepository.getAll().firstOrError());
    }

    @Override
    public final void clearVirtualKeys() {
        // Clearing, lookups and saving are served by CacheOnlyVirtualKeyRepository, and this store
        // rejects them.
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<VirtualKeyEntity>> findVirtualKeys(String id) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<VirtualKeyEntity> findVirtualKey(
            String id, boolean clientDevicePublicKeyOnline) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<List<VirtualKeyEntity>> saveVirtualKeys(List<VirtualKeyEntity> virtualKeys) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public final Single<VirtualKeyEntity> createVirtualKey(CreateVirtualKeyJsonRequest createRequest) {
        // The server's returned entity is saved into the cache before it is delivered downstream.
        // If the request fails, nothing is cached.
        return restApi.createVirtualKey(createRequest)
                .doOnSuccess(cacheRepository::save);
    }

    @Override
    public final Single<VirtualKeyEntity> updateVirtualKey(UpdateVirtualKeyJsonRequest updateRequest) {
        return restApi.updateVirtualKey(updateRequest)
                .doOnSuccess(cacheRepository::save);
    }

    @Override
    public final Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(RevokeVirtualKeyJsonRequest revokeRequest) {
        // After a successful revoke, cached keys matching the request id are looked up and
        // removed; the server response is what is returned.
        return restApi.revokeVirtualKey(revokeRequest)
                .flatMap(response -> cacheRepository.getVirtualKeys(revokeRequest.getId())
                        .doOnSuccess(cacheRepository::delete)
                        .map(attrs -> response));
    }
}
