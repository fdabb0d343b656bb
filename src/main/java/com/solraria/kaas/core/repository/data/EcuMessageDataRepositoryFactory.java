/*
 * Creates EcuMessageDataRepository instances for the injector from two javax.inject Providers, one
 * for the message holder and one for the mapper.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.EcuMessageDataHolder;
import com.solraria.kaas.core.repository.mapper.EcuMessageMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuMessageDataRepositoryFactory implements Factory<EcuMessageDataRepository> {

    private final Provider<EcuMessageDataHolder> ecuMessageDataStoreFactoryProvider;
    private final Provider<EcuMessageMapper> ecuMessageEntityDataMapperProvider;

    /**
     * Reachable only through create(), which passes both providers straight through.
     */
    private EcuMessageDataRepositoryFactory(
            Provider<EcuMessageDataHolder> ecuMessageDataStoreFactoryProvider,
            Provider<EcuMessageMapper> ecuMessageEntityDataMapperProvider) {
        this.ecuMessageDataStoreFactoryProvider = ecuMessageDataStoreFactoryProvider;
        this.ecuMessageEntityDataMapperProvider = ecuMessageEntityDataMapperProvider;
    }

    public static EcuMessageDataRepositoryFactory create(
                            Provider<EcuMessageDataHolder> ecuMessageDataStoreFactoryProvider,
                            Provider<EcuMessageMapper> ecuMessageEntityDataMapperProvider) {
        return new EcuMessageDataRepositoryFactory(ecuMessageDataStoreFactoryProvider, ecuMessageEntityDataMapperProvider);
    }

    @Override
    public EcuMessageDataRepository get() {
        // Both providers are queried on every get(), holder first and then mapper, and a new
        // repository is built each time with nothing cached.
        return new EcuMessageDataRepository(ecuMessageDataStoreFactoryProvider.get(), ecuMessageEntityDataMapperProvider.get());
    }
}
