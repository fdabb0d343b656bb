/*
 * Turns an EcuMessageCacheImpl into the EcuMessageCache binding. Each get() pulls the
 * implementation from the stored provider and passes it through the module's provide method, which
 * returns it unchanged.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the EcuMessageCache, backed by EcuMessageCacheImpl through provideEcuMessageCache.
 */
public final class EcuMessageCacheFactory implements Factory<com.solraria.kaas.core.repository.cache.EcuMessageCache> {
  private final RepositoryModule module;

  /**
   * This provider is queried freshly on each get(). This class adds no caching of its own, so
   * sharing of the instance is decided by the provider.
   */
  private final Provider<com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl> ecuMessageCacheProvider;

  private EcuMessageCacheFactory(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl> provider) {
    this.module = module;
    this.ecuMessageCacheProvider = provider;
  }

  @Override
  public com.solraria.kaas.core.repository.cache.EcuMessageCache get() {
    // Order matters: the provider runs first, then the module method, then the null check, which
    // throws NullPointerException on a null result.
    return Preconditions.checkNotNull(module.provideEcuMessageCache(ecuMessageCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuMessageCacheFactory create(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuMessageCacheImpl> provider) {
    return new EcuMessageCacheFactory(module, provider);
  }
}
