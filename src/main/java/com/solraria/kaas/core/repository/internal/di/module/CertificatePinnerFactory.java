/*
 * Supplies the CertificatePinner held by RepositoryModule, fetching it from the module again on
 * every get() call.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CertificatePinnerFactory implements Factory<CertificatePinner> {
  private final RepositoryModule module;

  private CertificatePinnerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public CertificatePinner get() {
    // checkNotNull throws NullPointerException with this message when the module holds a null
    // pinner, so a null pinner fails at resolution time rather than later during a request.
    return Preconditions.checkNotNull(module.provideCertificatePinner(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CertificatePinnerFactory create(RepositoryModule module) {
    return new CertificatePinnerFactory(module);
  }
}
