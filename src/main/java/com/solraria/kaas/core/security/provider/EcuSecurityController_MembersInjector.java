/*
 * Dagger members injector for EcuSecurityController: it keeps one Provider per injected field, and
 * injectMembers takes an instance from each and writes it into the controller's package-private
 * fields. The static setters each assign a single field and can be used on their own.
 * injectMembers assigns the fields in this order: TLS handler, DESFire handler, key manager,
 * security core, store cleaner.
 */
package com.solraria.kaas.core.security.provider;

import dagger.MembersInjector;

import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.core.security.provider.desfire.DesfireSessionHandler;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;
import com.solraria.kaas.core.security.provider.storage.SecureStoreCleaner;

import javax.inject.Provider;

public final class EcuSecurityController_MembersInjector implements MembersInjector<EcuSecurityController> {
  private final Provider<DesfireSessionHandler> desfireManagerProvider;

  private final Provider<SecurityProvider> keyManagerProvider;

  private final Provider<SecurityCoreRepository> securityCoreProvider;

  private final Provider<SecureStoreCleaner> sessionInitializerProvider;

  private final Provider<TlsSessionHandler> tlsManagerProvider;

  /**
   * The parameter order differs from the field order, so a caller must pass the providers with the
   * TLS handler first and the store cleaner last.
   */
  public EcuSecurityController_MembersInjector(
      Provider<TlsSessionHandler> tlsManagerProvider,
      Provider<DesfireSessionHandler> desfireManagerProvider,
      Provider<SecurityProvider> keyManagerProvider,
      Provider<SecurityCoreRepository> securityCoreProvider,
      Provider<SecureStoreCleaner> sessionInitializerProvider) {
    this.tlsManagerProvider = tlsManagerProvider;
    this.desfireManagerProvider = desfireManagerProvider;
    this.keyManagerProvider = keyManagerProvider;
    this.securityCoreProvider = securityCoreProvider;
    this.sessionInitializerProvider = sessionInitializerProvider;
  }

  public static void setDesfireManager(EcuSecurityController instance,
      DesfireSessionHandler desfireManager) {
    instance.desfireManager = desfireManager;
  }

  public static void setKeyManager(EcuSecurityController instance, SecurityProvider keyManager) {
    instance.keyManager = keyManager;
  }

  public static void setSecurityCore(EcuSecurityController instance, SecurityCoreRepository securityCore) {
    instance.securityCore = securityCore;
  }

  public static void setSessionInitializer(EcuSecurityController instance,
      SecureStoreCleaner sessionInitializer) {
    instance.sessionInitializer = sessionInitializer;
  }

  public static void setTlsManager(EcuSecurityController instance, TlsSessionHandler tlsManager) {
    instance.tlsManager = tlsManager;
  }

  /**
   * Each call asks every provider for an instance, so whether controllers share these objects
   * depends on how the providers are scoped.
   */
  @Override
  public void injectMembers(EcuSecurityController instance) {
    setTlsManager(instance, tlsManagerProvider.get());
    setDesfireManager(instance, desfireManagerProvider.get());
    setKeyManager(instance, keyManagerProvider.get());
    setSecurityCore(instance, securityCoreProvider.get());
    setSessionInitializer(instance, sessionInitializerProvider.get());
  }
}
