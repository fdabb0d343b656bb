package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.provider.storage.StoreIdProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls provideStoreIdProvider on each get(); caching is left to the wrapping provider.
 */
public final class ProvideStoreIdProviderFactory implements Factory {
  private final SecurityModule module;

  private ProvideStoreIdProviderFactory(SecurityModule module) {
    this.module = module;
  }

  /**
   * A null module is accepted here and fails with NullPointerException at the first get().
   */
  public static ProvideStoreIdProviderFactory create(SecurityModule module) {
    return new ProvideStoreIdProviderFactory(module);
  }

  @Override
  public final Object get() {
    // A null StoreIdProvider is turned into an exception here.
    return (StoreIdProvider) Preconditions.checkNotNull(
        module.provideStoreIdProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
