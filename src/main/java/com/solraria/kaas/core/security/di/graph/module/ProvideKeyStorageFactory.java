package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.provider.storage.StoreIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls provideKeyStorage on each get(); caching is left to the wrapping provider.
 */
public final class ProvideKeyStorageFactory implements Factory {
  private final SecurityModule module;

  private ProvideKeyStorageFactory(SecurityModule module) {
    this.module = module;
  }

  public static ProvideKeyStorageFactory create(SecurityModule module) {
    return new ProvideKeyStorageFactory(module);
  }

  @Override
  public final Object get() {
    // A null StoreIdProvider is turned into an exception here.
    return (StoreIdProvider) Preconditions.checkNotNull(
        module.provideKeyStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
