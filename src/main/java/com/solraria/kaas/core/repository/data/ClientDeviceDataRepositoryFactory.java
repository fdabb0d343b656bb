/*
 * Builds ClientDeviceDataRepository instances for the injector by pulling the one constructor
 * dependency from a javax.inject Provider.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.ClientDeviceUpdaterProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientDeviceDataRepositoryFactory implements Factory<ClientDeviceDataRepository> {

    private final Provider<ClientDeviceUpdaterProvider> clientDeviceDataStoreFactoryProvider;

    /**
     * Private, so instances come only through create(), which just wraps the given provider.
     */
    private ClientDeviceDataRepositoryFactory(Provider<ClientDeviceUpdaterProvider> clientDeviceDataStoreFactoryProvider) {
        this.clientDeviceDataStoreFactoryProvider = clientDeviceDataStoreFactoryProvider;
    }

    public static ClientDeviceDataRepositoryFactory create(Provider<ClientDeviceUpdaterProvider> clientDeviceDataStoreFactoryProvider) {
        return new ClientDeviceDataRepositoryFactory(clientDeviceDataStoreFactoryProvider);
    }

    @Override
    public ClientDeviceDataRepository get() {

        // Nothing is cached here: each get() asks the provider for its dependency again and
        // returns a newly constructed repository.
        return new ClientDeviceDataRepository(clientDeviceDataStoreFactoryProvider.get());

    }
}
