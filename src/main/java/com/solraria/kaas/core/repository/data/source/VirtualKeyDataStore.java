package com.solraria.kaas.core.repository.data.source;

import com.solraria.kaas.core.repository.entity.VirtualKeyEntity;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.RevokeVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.request.UpdateVirtualKeyJsonRequest;
import com.solraria.kaas.core.repository.net.response.RevokeVirtualKeyJsonResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

/**
 * Repository for creating, updating and revoking virtual keys
 */
public interface VirtualKeyDataStore {

        /**
         * Revoke a virtual key
         *
         * @param request INPUT json request
         * @return Revoke response
         */
        Single<RevokeVirtualKeyJsonResponse> revokeVirtualKey(final RevokeVirtualKeyJsonRequest request);
        
        /**
         * Create virtual key
         *
         * @param request INPUT request
         * @return Created virtual key
         */
        Single<VirtualKeyEntity> createVirtualKey(final CreateVirtualKeyJsonRequest request);

        /**
         * Synchronize the given virtual keys
         *
         * @param virtualKeys Virtual keys
         * @return Synchronized virtual keys
         */
        Single<List<VirtualKeyEntity>> saveVirtualKeys(final List<VirtualKeyEntity> virtualKeys);

        /**
         * Get all virtual keys
         *
         * @return Virtual keys
         */
        Flowable<List<VirtualKeyEntity>> observeVirtualKeys();

        /**
         * Get specific virtual key
         *
         * @param id                          Virtual key ID
         * @param clientDevicePublicKeyOnline The key's client device public key online flag
         * @return Virtual key
         */
        Single<VirtualKeyEntity> findVirtualKey(final String id, final boolean clientDevicePublicKeyOnline);


        /**
         * Get all virtual keys with the given ID
         *
         * @param id Virtual key ID
         * @return Virtual keys
         */
        Single<List<VirtualKeyEntity>> findVirtualKeys(final String id);

        /**
         * Delete all virtual keys
         */
        void clearVirtualKeys();

        /**
         * Fetch all virtual keys
         *
         * @return Virtual keys
         */
        Single<List<VirtualKeyEntity>> fetchVirtualKeys();

        /**
         * Update specific virtual key
         *
         * @param request INPUT request
         * @return Updated virtual key
         */
        Single<VirtualKeyEntity> updateVirtualKey(final UpdateVirtualKeyJsonRequest request);

}
