package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a TlsSessionHandler, pulling SecurityCoreRepository from the provider at each get() so a scoped
 * provider yields a shared instance.
 */
public final class ProvideTlsSessionHandlerFactory implements Factory {
  private final SecurityModule module;

  /**
   * With an unscoped provider, every handler gets a new SecurityCoreRepository.
   */
  private final Provider<SecurityCoreRepository> provider;

  private ProvideTlsSessionHandlerFactory(SecurityModule module,
      Provider<SecurityCoreRepository> provider) {
    this.module = module;
    this.provider = provider;
  }

  /**
   * Arguments are not checked; a null module or provider fails only inside get().
   */
  public static ProvideTlsSessionHandlerFactory create(SecurityModule module,
      Provider<SecurityCoreRepository> provider) {
    return new ProvideTlsSessionHandlerFactory(module, provider);
  }

  /**
   * The SecurityCoreRepository is fetched before the module method runs, so a failure creating it surfaces
   * here first.
   */
  @Override
  public final Object get() {
    return (TlsSessionHandler) Preconditions.checkNotNull(
        module.provideTlsSessionHandler(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
