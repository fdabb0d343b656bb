/*
 * Creates the concrete security objects: a vault chosen by Android API level, key storage with a
 * reflective fallback, a store id provider, one SecurityCoreRepository, and TLS and Desfire
 * handlers built on that repository. The module itself builds a new object on each call; the
 * @Singleton marks scope them only through the component's cached providers. provideKeyStorage
 * passes checked exceptions through sneakyThrow, so callers can receive them without a throws
 * clause.
 */
package com.solraria.kaas.core.security.di.graph.module;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import com.solraria.kaas.core.security.core.SecurityCoreRepository;
import com.solraria.kaas.core.security.provider.VaultSecurityProviderImpl;
import com.solraria.kaas.core.security.provider.SecurityProvider;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandler;
import com.solraria.kaas.core.security.provider.tls.TlsSessionHandlerImpl;
import com.solraria.kaas.core.security.provider.keys.ClassLookup;
import com.solraria.kaas.core.security.provider.storage.KeyStorage;
import com.solraria.kaas.core.security.provider.storage.StoreIdProvider;
import com.solraria.kaas.core.security.provider.storage.EncryptedPreferences;
import com.solraria.kaas.core.security.provider.desfire.DesfireSessionHandlerImpl;
import com.solraria.kaas.core.security.provider.desfire.DesfireSessionHandler;
import com.solraria.kaas.core.security.provider.vault.KeystoreVault;
import com.solraria.kaas.core.security.provider.vault.LegacyVault;
import com.solraria.kaas.core.security.provider.vault.Vault;
import com.solraria.kaas.logging.Plop;

import dagger.Provides;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.inject.Singleton;

/**
 * Supplies the security graph's bindings; the context and keyguard validity given to the
 * constructor are the only external inputs and are fixed for the module's lifetime.
 */
@dagger.Module
public class SecurityModule {

  /**
   * The context is held for the module's lifetime and passed to LegacyVault, StoreIdProvider and
   * the key storage constructors.
   */
  private final Context context;
  /**
   * Only read on API 23 and later, where it is passed to KeystoreVault.
   */
  private final int keyguardValidity;

  public SecurityModule(Context context, int keyguardValidity) {
    this.context = context;
    this.keyguardValidity = keyguardValidity;
  }

  /**
   * API 23 and later get a KeystoreVault bound to the keyguard validity; older releases get
   * LegacyVault, which needs the context instead.
   */
  @Provides
  @Singleton
  Vault provideVault() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return new KeystoreVault(keyguardValidity);
    }
    return new LegacyVault(context);
  }

  @Provides
  @Singleton
  KeyStorage provideKeyStorage() {
    // The outer try sends every failure, checked or not, to sneakyThrow, so the method needs no
    // throws clause.
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        try {
          // Only GeneralSecurityException or IOException leads to the reflective fallback; any
          // other exception goes straight to the outer handler.
          return new EncryptedPreferences(context);
        } catch (GeneralSecurityException | IOException e) {
          // The error is logged and then dropped, so the caller sees a failure only if the
          // fallback also fails.
          Plop.e(e);
          // Fall back to the implementation that is loaded by reflection.
          Context ctx = context;
          try {
            Object[] args = {ctx};
            // The class comes from ClassLookup and is built through its constructor taking one
            // Context; args holds exactly that context.
            return (KeyStorage) ((Class) ClassLookup.lookup((char) Color.green(0),
                TextUtils.getTrimmedLength("") + 63, ViewConfiguration.getMaximumFlingVelocity() >> 16))
                .getDeclaredConstructor(Context.class).newInstance(args);
          } catch (Throwable e1) {
            // newInstance wraps constructor failures in InvocationTargetException, so rethrowing
            // the cause reports the constructor's own exception; an error with no cause is
            // rethrown as it is.
            Throwable cause = e1.getCause();
            if (cause != null) {
              throw cause;
            }
            throw e1;
          }
        }
      }
      // Reached only below API 23, because every API 23 and later path above either returns or
      // throws.
      Context ctx = context;
      try {
        Object[] args = {ctx};
        // Same reflective construction as the fallback, with its own ClassLookup arguments.
        return (KeyStorage) ((Class) ClassLookup.lookup((char) View.resolveSize(0,
            0), 63 - (ViewConfiguration.getJumpTapTimeout() >> 16), android.os.Process.myTid() >> 22))
            .getDeclaredConstructor(Context.class).newInstance(args);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
    } catch (Throwable t) {
      // Rethrows t unchanged; the RuntimeException return type only satisfies the compiler, and
      // the call never returns normally.
      throw sneakyThrow(t);
    }
  }

  @Provides
  @Singleton
  StoreIdProvider provideStoreIdProvider() {
    return new StoreIdProvider(context);
  }

  @Provides
  @Singleton
  SecurityCoreRepository provideSecurityCoreRepository() {
    // A plain constructor; sharing comes from the component's scoped provider, whose single
    // instance both handlers receive.
    return new SecurityCoreRepository();
  }

  @Provides
  @Singleton
  TlsSessionHandler provideTlsSessionHandler(
      SecurityCoreRepository securityCore) {
    return new TlsSessionHandlerImpl(securityCore);
  }

  @Provides
  @Singleton
  DesfireSessionHandler provideDesfireSessionHandler(
      SecurityCoreRepository securityCore) {
    return new DesfireSessionHandlerImpl(securityCore);
  }

  /**
   * Not scoped: the binding simply returns whatever VaultSecurityProviderImpl instance is passed in.
   */
  @Provides
  SecurityProvider provideSecurityProvider(VaultSecurityProviderImpl securityProvider) {
    // An identity binding: the component builds the VaultSecurityProviderImpl itself and passes it
    // through here.
    return securityProvider;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable is thrown as its own type
    // without being wrapped.
    throw (T) thrown;
  }
}
