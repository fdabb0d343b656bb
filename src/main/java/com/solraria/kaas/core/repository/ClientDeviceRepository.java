package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

/**
 * Updates this client device at the backend.
 */
public interface ClientDeviceRepository {

    /**
     * Emits one Boolean per subscription, or an error.
     */
    Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request);
}
