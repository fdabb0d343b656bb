package com.solraria.kaas.core.security.di.graph.component;

import com.solraria.kaas.core.security.core.CryptoCore;
import com.solraria.kaas.core.security.di.graph.module.ProvideCommandProcessorFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideCryptoCoreFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideKeyProviderFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideKeyStorageFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideMessageProcessorFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideSecurityProviderFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideVaultFactory;
import com.solraria.kaas.core.security.di.graph.module.SecurityModule;
import com.solraria.kaas.core.security.provider.DefaultSecurityProvider;
import com.solraria.kaas.core.security.provider.SecurityService;
import com.solraria.kaas.core.security.provider.SecurityServiceInjector;
import com.solraria.kaas.core.security.provider.command.CommandProcessor;
import com.solraria.kaas.core.security.provider.keys.KeyProvider;
import com.solraria.kaas.core.security.provider.keys.KeyRepositoryFactory;
import com.solraria.kaas.core.security.provider.keys.KeyStorage;
import com.solraria.kaas.core.security.provider.message.MessageProcessor;
import com.solraria.kaas.core.security.provider.vault.Vault;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds one singleton-scoped provider per module binding; all injections from this component share
 * those instances.
 */
public final class DaggerSecurityComponent implements SecurityComponent {
  private final SecurityModule module;
  private Provider<CryptoCore> coreIdProvider;
  private Provider<CommandProcessor> commandProcessorProvider;
  private Provider<MessageProcessor> messageProcessorProvider;
  private Provider<Vault> vaultProvider;
  private Provider<KeyProvider> keyProviderProvider;
  private Provider<KeyStorage> keyStorageProvider;

  /**
   * The unused byte only gives package code a non-private constructor; the value is ignored.
   */
  DaggerSecurityComponent(SecurityModule module, byte unused) {
    this(module);
  }

  private DaggerSecurityComponent(SecurityModule module) {
    this.module = module;
    // CryptoCore is created first because the command and message processor factories take its
    // provider.
    coreIdProvider = DoubleCheck.provider(ProvideCryptoCoreFactory.create(module));
    // DoubleCheck caches the first result, so both processors receive the same CryptoCore.
    commandProcessorProvider = DoubleCheck.provider(ProvideCommandProcessorFactory.create(module, coreIdProvider));
    messageProcessorProvider = DoubleCheck.provider(ProvideMessageProcessorFactory.create(module, coreIdProvider));
    vaultProvider = DoubleCheck.provider(ProvideVaultFactory.create(module));
    // Wrapped lazily, so the keystore or reflective lookup runs only on the first get(), not
    // during construction.
    keyProviderProvider = DoubleCheck.provider(ProvideKeyProviderFactory.create(module));
    keyStorageProvider = DoubleCheck.provider(ProvideKeyStorageFactory.create(module));
  }

  /**
   * Runs the member injections in this order; the first get() of each provider may create its
   * object and can throw.
   */
  @Override
  public final void inject(SecurityService service) {
    SecurityServiceInjector.injectCommandProcessor(service, commandProcessorProvider.get());
    SecurityServiceInjector.injectMessageProcessor(service, messageProcessorProvider.get());
    // A new DefaultSecurityProvider is built on every inject call, though its parts come from the
    // shared singleton providers.
    SecurityServiceInjector.injectSecurityProvider(service, ProvideSecurityProviderFactory.proxyProvideSecurityProvider(module,
        new DefaultSecurityProvider(vaultProvider.get(), keyProviderProvider.get(), coreIdProvider.get())));
    SecurityServiceInjector.injectCryptoCore(service, coreIdProvider.get());
    // The key repository is also new per inject call and shares the singleton KeyStorage and
    // KeyProvider.
    SecurityServiceInjector.injectKeyRepository(service, KeyRepositoryFactory.newInstance(keyStorageProvider.get(), keyProviderProvider.get()));
  }

  /**
   * The module must be set through securityModule before build().
   */
  public static final class Builder {
    private SecurityModule module;

    Builder(byte unused) {
      this();
    }

    private Builder() {
    }

    public final Builder securityModule(SecurityModule module) {
      // A null module is rejected at once instead of at build time.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public final SecurityComponent build() {
      // Throws if securityModule was never called.
      Preconditions.checkBuilderRequirement(module, SecurityModule.class);
      return new DaggerSecurityComponent(module, (byte) 0);
    }
  }
}
