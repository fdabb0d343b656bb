package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.core.SecurityCoreRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the module for a new SecurityCoreRepository on every get(); single-instance behaviour comes only from
 * the caller's wrapping.
 */
public final class ProvideSecurityCoreRepositoryFactory implements Factory {
  /**
   * The module is kept, and its provide method is called on each get().
   */
  private final SecurityModule module;

  private ProvideSecurityCoreRepositoryFactory(SecurityModule module) {
    this.module = module;
  }

  /**
   * No null check on the module; a null one fails at the first get().
   */
  public static ProvideSecurityCoreRepositoryFactory create(SecurityModule module) {
    return new ProvideSecurityCoreRepositoryFactory(module);
  }

  @Override
  public final Object get() {
    // Rejects a null result from provideSecurityCoreRepository.
    return (SecurityCoreRepository) Preconditions.checkNotNull(
        module.provideSecurityCoreRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
