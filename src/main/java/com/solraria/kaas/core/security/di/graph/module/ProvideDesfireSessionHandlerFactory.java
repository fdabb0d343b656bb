/*
 * Adapts SecurityModule.provideDesfireSessionHandler to a factory that the component wraps in
 * DoubleCheck. create only stores the module and the repository provider. Each get() fetches the
 * repository, calls the module and checks the result, and does no caching of its own.
 */
package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.core.security.provider.desfire.DesfireSessionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a DesfireSessionHandler from the module, taking SecurityCoreRepository from the supplied provider on every
 * get().
 */
public final class ProvideDesfireSessionHandlerFactory implements Factory {
  private final SecurityModule module;

  private final Provider<SecurityCoreRepository> securityCoreProvider;

  private ProvideDesfireSessionHandlerFactory(SecurityModule module,
      Provider<SecurityCoreRepository> securityCoreProvider) {
    this.module = module;
    this.securityCoreProvider = securityCoreProvider;
  }

  public static ProvideDesfireSessionHandlerFactory create(SecurityModule module,
      Provider<SecurityCoreRepository> securityCoreProvider) {
    return new ProvideDesfireSessionHandlerFactory(module, securityCoreProvider);
  }

  @Override
  public final Object get() {
    // If securityCoreProvider.get() fails, the exception propagates before the module method runs,
    // and a null handler from the module raises NullPointerException with the message below.
    return (DesfireSessionHandler) Preconditions.checkNotNull(
        module.provideDesfireSessionHandler(securityCoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
