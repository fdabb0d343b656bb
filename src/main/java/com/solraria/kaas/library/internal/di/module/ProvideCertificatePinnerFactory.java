/*
 * Supplies the CertificatePinner from ApplicationModule through Dagger's Factory interface. Each
 * get call rebuilds the pinner through provideCertificatePinner, because this class caches
 * nothing.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideCertificatePinnerFactory implements Factory<CertificatePinner> {
  private final ApplicationModule module;

  private ProvideCertificatePinnerFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public CertificatePinner get() {
    // checkNotNull turns a null from the module into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideCertificatePinner(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideCertificatePinnerFactory create(ApplicationModule module) {
    return new ProvideCertificatePinnerFactory(module);
  }
}
