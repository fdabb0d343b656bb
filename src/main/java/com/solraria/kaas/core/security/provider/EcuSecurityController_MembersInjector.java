package com.solraria.kaas.core.security.provider;

import dagger.MembersInjector;

import com.solraria.kaas.core.security.core.SecurityCore;
import com.solraria.kaas.core.security.provider.a.SessionInitializer;
import com.solraria.kaas.core.security.provider.c.DesfireManager;
import com.solraria.kaas.core.security.provider.d.TlsManager;

import javax.inject.Provider;

/**
 * Copies each provider's current instance into the controller's package-visible fields; a field
 * injected before this runs stays null.
 */
public final class EcuSecurityController_MembersInjector implements MembersInjector<EcuSecurityController> {
  private final Provider<DesfireManager> desfireManagerProvider;

  private final Provider<EcuKeyManager> keyManagerProvider;

  private final Provider<SecurityCore> securityCoreProvider;

  private final Provider<SessionInitializer> sessionInitializerProvider;

  private final Provider<TlsManager> tlsManagerProvider;

  public EcuSecurityController_MembersInjector(
      Provider<TlsManager> tlsManagerProvider,
      Provider<DesfireManager> desfireManagerProvider,
      Provider<EcuKeyManager> keyManagerProvider,
      Provider<SecurityCore> securityCoreProvider,
      Provider<SessionInitializer> sessionInitializerProvider) {
    this.tlsManagerProvider = tlsManagerProvider;
    this.desfireManagerProvider = desfireManagerProvider;
    this.keyManagerProvider = keyManagerProvider;
    this.securityCoreProvider = securityCoreProvider;
    this.sessionInitializerProvider = sessionInitializerProvider;
  }

  public static void setDesfireManager(EcuSecurityController instance,
      DesfireManager desfireManager) {
    instance.desfireManager = desfireManager;
  }

  public static void setKeyManager(EcuSecurityController instance, EcuKeyManager keyManager) {
    instance.keyManager = keyManager;
  }

  public static void setSecurityCore(EcuSecurityController instance, SecurityCore securityCore) {
    instance.securityCore = securityCore;
  }

  public static void setSessionInitializer(EcuSecurityController instance,
      SessionInitializer sessionInitializer) {
    instance.sessionInitializer = sessionInitializer;
  }

  public static void setTlsManager(EcuSecurityController instance, TlsManager tlsManager) {
    instance.tlsManager = tlsManager;
  }

  @Override
  public void injectMembers(EcuSecurityController instance) {
    // Assignment order is fixed but nothing here depends on it; each provider is asked once per
    // injection, so providers without scope give the controller fresh instances.
    setTlsManager(instance, tlsManagerProvider.get());
    setDesfireManager(instance, desfireManagerProvider.get());
    setKeyManager(instance, keyManagerProvider.get());
    setSecurityCore(instance, securityCoreProvider.get());
    setSessionInitializer(instance, sessionInitializerProvider.get());
  }
}
