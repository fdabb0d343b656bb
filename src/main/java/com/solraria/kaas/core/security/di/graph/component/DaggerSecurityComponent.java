/*
 * Wires the security objects for EcuSecurityController. The constructor wraps each SecurityModule
 * binding in a DoubleCheck provider, and inject pulls from those providers to set the controller's
 * members. The first get() on a DoubleCheck provider calls the module, and every later call
 * returns the same object for the component's lifetime. That is how one SecurityCoreRepository
 * ends up shared by the TLS handler, the Desfire handler, the VaultSecurityProviderImpl and the
 * controller. Nothing beyond the factory wrappers is created until inject runs, and a component is
 * obtained through Builder, which requires a module.
 */
package com.solraria.kaas.core.security.di.graph.component;

import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.core.security.di.graph.module.ProvideTlsSessionHandlerFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideSecurityCoreRepositoryFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideKeyStorageFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideStoreIdProviderFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideDesfireSessionHandlerFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideSecurityProviderFactory;
import com.solraria.kaas.core.security.di.graph.module.ProvideVaultFactory;
import com.solraria.kaas.core.security.di.graph.module.SecurityModule;
import com.solraria.kaas.core.security.provider.VaultSecurityProviderImpl;
import com.solraria.kaas.core.security.provider.EcuSecurityController;
import com.solraria.kaas.core.security.provider.EcuSecurityController_MembersInjector;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;
import com.solraria.kaas.core.security.provider.storage.KeyStorage;
import com.solraria.kaas.core.security.provider.storage.SecureStoreCleanerFactory;
import com.solraria.kaas.core.security.provider.storage.StoreIdProvider;
import com.solraria.kaas.core.security.provider.desfire.DesfireSessionHandler;
import com.solraria.kaas.core.security.provider.vault.Vault;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSecurityComponent implements SecurityComponent {
  /**
   * The module is kept after construction because inject passes it straight to
   * ProvideSecurityProviderFactory.
   */
  private final SecurityModule module;
  private Provider<SecurityCoreRepository> securityCoreProvider;
  private Provider<TlsSessionHandler> tlsSessionHandlerProvider;
  private Provider<DesfireSessionHandler> desfireSessionHandlerProvider;
  private Provider<Vault> vaultProvider;
  private Provider<KeyStorage> keyStorageProvider;
  private Provider<StoreIdProvider> storeIdProvider;

  /**
   * Builder.build calls this package-private constructor; the byte argument is ignored and only
   * selects this overload.
   */
  DaggerSecurityComponent(SecurityModule module, byte unused) {
    this(module);
  }

  private DaggerSecurityComponent(SecurityModule module) {
    this.module = module;
    // SecurityCoreRepository is created first because the TLS and Desfire session handler factories take
    // its provider.
    securityCoreProvider = DoubleCheck.provider(ProvideSecurityCoreRepositoryFactory.create(module));
    // DoubleCheck caches the first result, so both handlers receive the same SecurityCoreRepository.
    tlsSessionHandlerProvider = DoubleCheck.provider(ProvideTlsSessionHandlerFactory.create(module, securityCoreProvider));
    desfireSessionHandlerProvider = DoubleCheck.provider(ProvideDesfireSessionHandlerFactory.create(module, securityCoreProvider));
    // Vault, KeyStorage and StoreIdProvider take no other bindings, so their order among these
    // three lines doesn't matter.
    vaultProvider = DoubleCheck.provider(ProvideVaultFactory.create(module));
    keyStorageProvider = DoubleCheck.provider(ProvideKeyStorageFactory.create(module));
    storeIdProvider = DoubleCheck.provider(ProvideStoreIdProviderFactory.create(module));
  }

  /**
   * Every call runs provider get()s, so a failing module method, such as provideKeyStorage, first
   * throws during the first inject; the second and later calls reuse the cached handlers, vault,
   * storage and store id provider.
   */
  @Override
  public final void inject(EcuSecurityController service) {
    // The TLS handler's get() pulls securityCoreProvider first, so the first inject creates
    // SecurityCoreRepository at this point.
    EcuSecurityController_MembersInjector.setTlsManager(service, tlsSessionHandlerProvider.get());
    EcuSecurityController_MembersInjector.setDesfireManager(service, desfireSessionHandlerProvider.get());
    // A new VaultSecurityProviderImpl is built on every inject call, though its parts come from the
    // shared singleton providers.
    EcuSecurityController_MembersInjector.setKeyManager(service, ProvideSecurityProviderFactory.proxyProvideSecurityProvider(module,
        new VaultSecurityProviderImpl(vaultProvider.get(), keyStorageProvider.get(), securityCoreProvider.get())));
    // This is the same cached repository that the two handlers and the VaultSecurityProviderImpl
    // already hold.
    EcuSecurityController_MembersInjector.setSecurityCore(service, securityCoreProvider.get());
    // The key repository is also new per inject call and shares the singleton StoreIdProvider and
    // KeyStorage.
    EcuSecurityController_MembersInjector.setSessionInitializer(service, SecureStoreCleanerFactory.create(storeIdProvider.get(), keyStorageProvider.get()));
  }

  /**
   * Collects the one required SecurityModule before a component can be built.
   */
  public static final class Builder {
    private SecurityModule module;

    Builder(byte unused) {
      this();
    }

    private Builder() {
    }

    public final Builder securityModule(SecurityModule module) {
      // A null module is rejected here with a NullPointerException rather than later at build.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public final SecurityComponent build() {
      // Throws IllegalStateException if securityModule was never called.
      Preconditions.checkBuilderRequirement(module, SecurityModule.class);
      // Each build creates a fresh component, so separate builds share no scoped instances.
      return new DaggerSecurityComponent(module, (byte) 0);
    }
  }
}
