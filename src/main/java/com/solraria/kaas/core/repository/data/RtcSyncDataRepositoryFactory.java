/*
 * Provides RtcSyncDataRepository instances to the injector by wrapping a javax.inject Provider of
 * the source provider.
 */
package com.solraria.kaas.core.repository.data;

import com.solraria.kaas.core.repository.data.source.RtcSyncSourceProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RtcSyncDataRepositoryFactory implements Factory<RtcSyncDataRepository> {

    private final Provider<RtcSyncSourceProvider> rtcSyncDataStoreFactoryProvider;

    private RtcSyncDataRepositoryFactory(Provider<RtcSyncSourceProvider> rtcSyncDataStoreFactoryProvider) {
        this.rtcSyncDataStoreFactoryProvider = rtcSyncDataStoreFactoryProvider;
    }

    public static RtcSyncDataRepositoryFactory create(Provider<RtcSyncSourceProvider> rtcSyncDataStoreFactoryProvider) {
        return new RtcSyncDataRepositoryFactory(rtcSyncDataStoreFactoryProvider);
    }

    @Override
    public RtcSyncDataRepository get() {
        // A new repository is built on every get(), and the provider is asked again each time.
        return new RtcSyncDataRepository(rtcSyncDataStoreFactoryProvider.get());
    }
}
