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
public final class ProvideMessageProcessorFactory implements Factory {
  private final SecurityModule module;

  private final Provider<SecurityCoreRepository> cryptoCoreProvider;

  private ProvideMessageProcessorFactory(SecurityModule module,
      Provider<SecurityCoreRepository> cryptoCoreProvider) {
    this.module = module;
    this.cryptoCoreProvider = cryptoCoreProvider;
  }

  public static ProvideMessageProcessorFactory create(SecurityModule module,
      Provider<SecurityCoreRepository> cryptoCoreProvider) {
    return new ProvideMessageProcessorFactory(module, cryptoCoreProvider);
  }

  /**
   * A null from the module fails here with an exception instead of being injected.
   */
  @Override
  public final Object get() {
    // The cast is needed because Factory is used raw and get() returns Object.
    return (DesfireSessionHandler) Preconditions.checkNotNull(
        module.provideMessageProcessor(cryptoCoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
