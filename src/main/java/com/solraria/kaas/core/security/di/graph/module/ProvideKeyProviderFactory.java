package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.provider.storage.KeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls provideKeyProvider on each get(), which may throw undeclared checked exceptions.
 */
public final class ProvideKeyProviderFactory implements Factory {
  private final SecurityModule module;

  private ProvideKeyProviderFactory(SecurityModule module) {
    this.module = module;
  }

  public static ProvideKeyProviderFactory create(SecurityModule module) {
    return new ProvideKeyProviderFactory(module);
  }

  @Override
  public final Object get() {
    // Rejects a null KeyStorage.
    return (KeyStorage) Preconditions.checkNotNull(
        module.provideKeyProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
