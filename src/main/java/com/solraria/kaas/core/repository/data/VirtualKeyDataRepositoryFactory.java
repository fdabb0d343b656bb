/*
 * Builds VirtualKeyDataRepository instances for the injector from three javax.inject Providers:
 * one for the data source and one for each of the two mappers. Nothing is cached; each get() pulls
 * all three dependencies afresh and constructs a new repository.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.VirtualKeyDataSource;
import com.solraria.kaas.core.repository.mapper.VirtualKeyEntityDataMapper;
import com.solraria.kaas.core.repository.mapper.VirtualKeyPrivateDataMapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VirtualKeyDataRepositoryFactory implements Factory<VirtualKeyDataRepository> {

    /**
     * There is one provider per constructor parameter of the repository, kept in the same order as
     * that constructor.
     */
    private final Provider<VirtualKeyDataSource> virtualKeyDataStoreFactoryProvider;
    private final Provider<VirtualKeyEntityDataMapper> virtualKeyEntityDataMapperProvider;
    private final Provider<VirtualKeyPrivateDataMapper> virtualKeyPrivateDataMapperProvider;

    private VirtualKeyDataRepositoryFactory(
            Provider<VirtualKeyDataSource> virtualKeyDataStoreFactoryProvider,
            Provider<VirtualKeyEntityDataMapper> virtualKeyEntityDataMapperProvider,
            Provider<VirtualKeyPrivateDataMapper> virtualKeyPrivateDataMapperProvider) {
        this.virtualKeyDataStoreFactoryProvider = virtualKeyDataStoreFactoryProvider;
        this.virtualKeyEntityDataMapperProvider = virtualKeyEntityDataMapperProvider;
        this.virtualKeyPrivateDataMapperProvider = virtualKeyPrivateDataMapperProvider;
    }

    /**
     * Static entry point, because the constructor is private; it only stores the providers and
     * calls none of them.
     */
    public static VirtualKeyDataRepositoryFactory create(Provider<VirtualKeyDataSource> virtualKeyDataStoreFactoryProvider,
                                                         Provider<VirtualKeyEntityDataMapper> virtualKeyEntityDataMapperProvider,
                                                         Provider<VirtualKeyPrivateDataMapper> virtualKeyPrivateDataMapperProvider) {
        return new VirtualKeyDataRepositoryFactory(virtualKeyDataStoreFactoryProvider, virtualKeyEntityDataMapperProvider, virtualKeyPrivateDataMapperProvider);
    }

    @Override
    public VirtualKeyDataRepository get() {
        // The providers are called in argument order, data source first, so any side effects of
        // creating those dependencies happen in that order on each get().
        return new VirtualKeyDataRepository(  virtualKeyDataStoreFactoryProvider.get(),
                                                        virtualKeyEntityDataMapperProvider.get(),
                                                        virtualKeyPrivateDataMapperProvider.get());
    }
}
