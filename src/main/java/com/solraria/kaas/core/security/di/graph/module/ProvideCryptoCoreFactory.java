package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.core.SecurityCoreRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the module for a new SecurityCoreRepository on every get(); single-instance behaviour comes only from
 * the caller's wrapping.
 */
public final class ProvideCryptoCoreFactory implements Factory {
  private final SecurityModule module;

  private ProvideCryptoCoreFactory(SecurityModule module) {
    this.module = module;
  }

  public static ProvideCryptoCoreFactory create(SecurityModule module) {
    return new ProvideCryptoCoreFactory(module);
  }

  @Override
  public final Object get() {
    // Rejects a null result from provideCryptoCore.
    return (SecurityCoreRepository) Preconditions.checkNotNull(
        module.provideCryptoCore(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
