/*
 * Exposes SecurityModule.provideVault as a factory; each get() calls the module again, which
 * chooses the vault by SDK level, and a null result raises NullPointerException.
 */
package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.provider.vault.Vault;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideVaultFactory implements Factory {
  private final SecurityModule module;

  private ProvideVaultFactory(SecurityModule module) {
    this.module = module;
  }

  public static ProvideVaultFactory create(SecurityModule module) {
    return new ProvideVaultFactory(module);
  }

  @Override
  public final Object get() {
    return (Vault) Preconditions.checkNotNull(
        module.provideVault(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
