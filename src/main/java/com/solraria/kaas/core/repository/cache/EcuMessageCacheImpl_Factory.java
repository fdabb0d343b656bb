/*
 * Dagger factory that builds a new EcuMessageCacheImpl on each get. It asks the provider for the
 * database only at that moment, so nothing is opened until an instance is requested.
 */
package com.solraria.kaas.core.repository.cache;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EcuMessageCacheImpl_Factory implements Factory<com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl> {
    private final Provider<RepositoryDatabase> databaseProvider;

    private EcuMessageCacheImpl_Factory(Provider<RepositoryDatabase> databaseProvider) {
        this.databaseProvider = databaseProvider;
    }

    public com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl get() {
        return new EcuMessageCacheImpl(databaseProvider.get());
    }

    /**
     * The only way to obtain a factory, because the constructor is private.
     */
    public static EcuMessageCacheImpl_Factory create(Provider<RepositoryDatabase> databaseProvider) {
        return new EcuMessageCacheImpl_Factory(databaseProvider);
    }
}
