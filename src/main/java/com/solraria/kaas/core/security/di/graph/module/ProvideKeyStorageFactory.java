/*
 * Adapts SecurityModule.provideKeyStorage to a factory; every get() calls the module again, so a
 * single KeyStorage exists only because the component wraps this factory in DoubleCheck.
 */
package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.provider.storage.KeyStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Calls provideKeyStorage on each get(), which may throw undeclared checked exceptions.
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
    // Rejects a null KeyStorage.
    return (KeyStorage) Preconditions.checkNotNull(
        module.provideKeyStorage(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
