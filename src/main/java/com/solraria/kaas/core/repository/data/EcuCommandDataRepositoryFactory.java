/*
 * Supplies EcuCommandDataRepository instances to the injector by taking the sender provider from a
 * javax.inject Provider.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.EcuCommandSenderProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandDataRepositoryFactory implements Factory<EcuCommandDataRepository> {

    private final Provider<EcuCommandSenderProvider> ecuCommandDataStoreFactoryProvider;

    private EcuCommandDataRepositoryFactory(Provider<EcuCommandSenderProvider> ecuCommandDataStoreFactoryProvider) {
        this.ecuCommandDataStoreFactoryProvider = ecuCommandDataStoreFactoryProvider;
    }

    public static EcuCommandDataRepositoryFactory create(Provider<EcuCommandSenderProvider> ecuCommandDataStoreFactoryProvider) {
        return new EcuCommandDataRepositoryFactory(ecuCommandDataStoreFactoryProvider);
    }

    @Override
    public EcuCommandDataRepository get() {
        // Each call builds a new repository around whatever the provider returns at that moment;
        // nothing is cached between calls.
        return new EcuCommandDataRepository(ecuCommandDataStoreFactoryProvider.get());
    }
}
