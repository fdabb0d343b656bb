/*
 * Passes a VaultSecurityProviderImpl through SecurityModule.provideSecurityProvider and rejects a
 * null result. The component calls the static proxyProvideSecurityProvider with an instance it has
 * just built, so each inject receives its own SecurityProvider.
 */
package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.provider.VaultSecurityProviderImpl;
import com.solraria.kaas.core.security.provider.SecurityProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideSecurityProviderFactory implements Factory {
  private SecurityModule module;

  private Provider<VaultSecurityProviderImpl> defaultProvider;

  @Override
  public final Object get() {
    return (SecurityProvider) Preconditions.checkNotNull(
        module.provideSecurityProvider(defaultProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns whatever the module returns; with the SecurityModule in this document, that is the
   * same object that was passed in.
   */
  public static SecurityProvider proxyProvideSecurityProvider(
      SecurityModule instance,
      VaultSecurityProviderImpl securityProvider) {
    return Preconditions.checkNotNull(
        instance.provideSecurityProvider(securityProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
