package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory: each get() builds a new instance from the provided database; scoping is left to
 * the component.
 */
public final class EcuCommandDaoImpl_Factory implements Factory<com.solraria.kaas.core.repository.cache.EcuCommandDaoImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuCommandDaoImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public com.solraria.kaas.core.repository.cache.EcuCommandDaoImpl get() {
        // The provider is read on every call, not cached at construction.
        return new EcuCommandDaoImpl(databaseProvider.get());
    }

    public static EcuCommandDaoImpl_Factory create(Provider<RepositoryDatabase> databaseProvider) {
        return new EcuCommandDaoImpl_Factory(databaseProvider);
    }
}
