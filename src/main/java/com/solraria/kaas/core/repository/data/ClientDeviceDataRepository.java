/*
 * Forwards client-device update requests to an updater from an injected
 * ClientDeviceUpdaterProvider and returns the updater's Single<Boolean> unchanged. The provider is
 * the only state.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdater;
import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdaterProvider;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ClientDeviceDataRepository implements ClientDeviceRepository {

    private final ClientDeviceUpdaterProvider clientDeviceDataStoreFactory;

    @Inject
    public ClientDeviceDataRepository(ClientDeviceUpdaterProvider clientDeviceDataStoreFactory) {
        this.clientDeviceDataStoreFactory = clientDeviceDataStoreFactory;
    }

    @Override
    public Single<Boolean> updateClientDevice(UpdateClientDeviceJsonRequest request) {
        // A fresh updater is requested on every call instead of being held in a field. The lookup
        // runs when this method is called, not at subscription, so an exception from
        // createClientDeviceUpdater() reaches the caller directly.
        final ClientDeviceUpdater clientDeviceDataStore = this.clientDeviceDataStoreFactory.createClientDeviceUpdater();
        return clientDeviceDataStore.updateClientDevice(request);
    }

}
