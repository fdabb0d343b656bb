/*
 * Builds a new EcuCommandCacheImpl on each get(), reading the RepositoryDatabase from the provider
 * at that moment. Instances come only from create(), since the constructor is private.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuCommandCacheImpl_Factory implements Factory<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuCommandCacheImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl get() {
        return new EcuCommandCacheImpl(databaseProvider.get());
    }

    public static EcuCommandCacheImpl_Factory create(Provider<RepositoryDatabase> databaseProvider) {
        return new EcuCommandCacheImpl_Factory(databaseProvider);
    }
}
