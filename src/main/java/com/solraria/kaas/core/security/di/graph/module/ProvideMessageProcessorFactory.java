package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.core.CryptoCore;
import com.solraria.kaas.core.security.provider.message.MessageProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a MessageProcessor from the module, taking CryptoCore from the supplied provider on every
 * get().
 */
public final class ProvideMessageProcessorFactory implements Factory {
  private final SecurityModule module;

  private final Provider<CryptoCore> cryptoCoreProvider;

  private ProvideMessageProcessorFactory(SecurityModule module,
      Provider<CryptoCore> cryptoCoreProvider) {
    this.module = module;
    this.cryptoCoreProvider = cryptoCoreProvider;
  }

  public static ProvideMessageProcessorFactory create(SecurityModule module,
      Provider<CryptoCore> cryptoCoreProvider) {
    return new ProvideMessageProcessorFactory(module, cryptoCoreProvider);
  }

  /**
   * A null from the module fails here with an exception instead of being injected.
   */
  @Override
  public final Object get() {
    // The cast is needed because Factory is used raw and get() returns Object.
    return (MessageProcessor) Preconditions.checkNotNull(
        module.provideMessageProcessor(cryptoCoreProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
