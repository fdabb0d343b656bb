package com.solraria.kaas.core.security.di.graph.module;

import com.solraria.kaas.core.security.core.CryptoCore;
import com.solraria.kaas.core.security.provider.command.CommandProcessor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a CommandProcessor, pulling CryptoCore from the provider at each get() so a scoped
 * provider yields a shared instance.
 */
public final class ProvideCommandProcessorFactory implements Factory {
  private final SecurityModule module;

  private final Provider<CryptoCore> provider;

  private ProvideCommandProcessorFactory(SecurityModule module,
      Provider<CryptoCore> provider) {
    this.module = module;
    this.provider = provider;
  }

  public static ProvideCommandProcessorFactory create(SecurityModule module,
      Provider<CryptoCore> provider) {
    return new ProvideCommandProcessorFactory(module, provider);
  }

  /**
   * The CryptoCore is fetched before the module method runs, so a failure creating it surfaces
   * here first.
   */
  @Override
  public final Object get() {
    return (CommandProcessor) Preconditions.checkNotNull(
        module.provideCommandProcessor(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
