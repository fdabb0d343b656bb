/*
 * Resolves the cache in two steps. get() first asks the injected provider for the implementation,
 * then lets the module hand that object back as the interface. The module and provider are fixed
 * once create is called.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the EcuCommandCache, backed by EcuCommandCacheImpl through provideEcuCommandCache.
 */
public final class EcuCommandCacheFactory implements Factory<com.solraria.kaas.core.repository.cache.EcuCommandCache> {
  private final RepositoryModule module;

  /**
   * This provider is asked once per get() call, before the module method runs. Whether it yields a
   * new or a shared object depends on the provider, not on this class.
   */
  private final Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl> cacheProvider;

  private EcuCommandCacheFactory(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl> provider) {
    this.module = module;
    this.cacheProvider = provider;
  }

  @Override
  public com.solraria.kaas.core.repository.cache.EcuCommandCache get() {
    // If the module method returns null, this line throws NullPointerException with the message
    // below instead of passing null on.
    return Preconditions.checkNotNull(module.provideEcuCommandCache(cacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EcuCommandCacheFactory create(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.EcuCommandCacheImpl> provider) {
    return new EcuCommandCacheFactory(module, provider);
  }
}
