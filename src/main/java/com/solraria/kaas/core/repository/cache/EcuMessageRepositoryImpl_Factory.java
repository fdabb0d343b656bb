package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for the message repository; get() returns a new instance each time.
 */
public final class EcuMessageRepositoryImpl_Factory implements Factory<com.solraria.kaas.core.repository.cache.EcuMessageRepositoryImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuMessageRepositoryImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public com.solraria.kaas.core.repository.cache.EcuMessageRepositoryImpl get() {
        // Uses the injected constructor, so the DAO comes from the provided database, not the
        // global instance.
        return new EcuMessageRepositoryImpl(databaseProvider.get());
    }

    public static EcuMessageRepositoryImpl_Factory create(Provider<RepositoryDatabase> databaseProvider) {
        return new EcuMessageRepositoryImpl_Factory(databaseProvider);
    }
}
