/*
 * Pairs a RepositoryModule with a provider of VirtualKeyCacheImpl. On each get it pulls an
 * implementation from that provider and lets the module hand it back as the VirtualKeyCache
 * interface. The private constructor leaves create as the only way to build the factory.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the VirtualKeyCache, backed by VirtualKeyCacheImpl through provideVirtualKeyCache.
 */
public final class VirtualKeyCacheFactory implements Factory<com.solraria.kaas.core.repository.cache.VirtualKeyCache> {
  private final RepositoryModule module;

  private final Provider<com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl> virtualKeyCacheProvider;

  private VirtualKeyCacheFactory(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl> provider) {
    this.module = module;
    this.virtualKeyCacheProvider = provider;
  }

  @Override
  public com.solraria.kaas.core.repository.cache.VirtualKeyCache get() {
    // A null from provideVirtualKeyCache is never handed on: checkNotNull throws a
    // NullPointerException carrying this message instead.
    return Preconditions.checkNotNull(module.provideVirtualKeyCache(virtualKeyCacheProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static VirtualKeyCacheFactory create(RepositoryModule module,
      Provider<com.solraria.kaas.core.repository.cache.VirtualKeyCacheImpl> provider) {
    return new VirtualKeyCacheFactory(module, provider);
  }
}
