/*
 * Dagger factory that builds a new RtcSyncMapper on each get call, taking one EcuMessageJsonMapper
 * and one EcuMessageMapper from the stored providers at that moment.
 */
package com.solraria.kaas.core.repository.net.mapper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtcSyncMapper_Factory implements Factory<RtcSyncMapper> {
    private final Provider<EcuMessageJsonMapper> ecuMessageJsonMapperProvider;
    private final Provider<com.solraria.kaas.core.repository.mapper.EcuMessageMapper> entityMapperProvider;

    private RtcSyncMapper_Factory(Provider<EcuMessageJsonMapper> ecuMessageJsonMapperProvider,
            Provider<com.solraria.kaas.core.repository.mapper.EcuMessageMapper> entityMapperProvider) {
        this.ecuMessageJsonMapperProvider = ecuMessageJsonMapperProvider;
        this.entityMapperProvider = entityMapperProvider;
    }

    /**
     * The only way to obtain a factory, since the constructor is private; the providers are
     * stored, not called, so nothing is resolved until get runs.
     */
    public static RtcSyncMapper_Factory create(Provider<EcuMessageJsonMapper> ecuMessageJsonMapperProvider,
            Provider<com.solraria.kaas.core.repository.mapper.EcuMessageMapper> entityMapperProvider) {
        return new RtcSyncMapper_Factory(ecuMessageJsonMapperProvider, entityMapperProvider);
    }

    public RtcSyncMapper get() {
        return new RtcSyncMapper(this.ecuMessageJsonMapperProvider.get(), this.entityMapperProvider.get());
    }
}
