package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that resolves both providers anew on every get, so each repository it builds
 * receives whatever instances those providers return at that moment.
 */
public final class RtcSyncRepository_Factory implements Factory<RtcSyncRepository> {
    private final Provider<EcuCommandMapper> ecuCommandMapperProvider;
    private final Provider<com.solraria.kaas.core.repository.mapper.EcuMessageMapper> entityMapperProvider;

    private RtcSyncRepository_Factory(Provider<EcuCommandMapper> ecuCommandMapperProvider,
            Provider<com.solraria.kaas.core.repository.mapper.EcuMessageMapper> entityMapperProvider) {
        this.ecuCommandMapperProvider = ecuCommandMapperProvider;
        this.entityMapperProvider = entityMapperProvider;
    }

    /**
     * The providers are stored as given and are not checked for null here.
     */
    public static RtcSyncRepository_Factory create(Provider<EcuCommandMapper> ecuCommandMapperProvider,
            Provider<com.solraria.kaas.core.repository.mapper.EcuMessageMapper> entityMapperProvider) {
        return new RtcSyncRepository_Factory(ecuCommandMapperProvider, entityMapperProvider);
    }

    public RtcSyncRepository get() {
        return new RtcSyncRepository(this.ecuCommandMapperProvider.get(), this.entityMapperProvider.get());
    }
}
