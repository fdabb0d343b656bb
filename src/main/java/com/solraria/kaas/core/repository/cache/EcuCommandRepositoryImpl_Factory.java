package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for the command repository; each get() creates a fresh instance from the current
 * database.
 */
public final class EcuCommandRepositoryImpl_Factory implements Factory<com.solraria.kaas.core.repository.cache.EcuCommandRepositoryImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuCommandRepositoryImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public com.solraria.kaas.core.repository.cache.EcuCommandRepositoryImpl get() {
        // Calls the injected constructor, not the Parcel-restore one.
        return new EcuCommandRepositoryImpl(databaseProvider.get());
    }

    public static EcuCommandRepositoryImpl_Factory create(Provider<RepositoryDatabase> databaseProvider) {
        return new EcuCommandRepositoryImpl_Factory(databaseProvider);
    }
}
