/*
 * Builds the RepositoryFactory configuration for Dagger. It fetches a CertificatePinner from its
 * Provider and passes it to ApplicationModule.provideRepositoryConfig, which attaches it along
 * with the logging level and timeout.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.repository.CertificatePinner;
import com.solraria.kaas.core.repository.RepositoryFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideRepositoryConfigFactory implements Factory<RepositoryFactory.Config> {
  private final ApplicationModule module;

  /**
   * Resolved inside get, so the pinner is obtained only when a config is requested.
   */
  private final Provider<CertificatePinner> certificatePinnerProvider;

  private ProvideRepositoryConfigFactory(
      ApplicationModule module, Provider<CertificatePinner> certificatePinnerProvider) {
    this.module = module;
    this.certificatePinnerProvider = certificatePinnerProvider;
  }

  @Override
  public RepositoryFactory.Config get() {
    // The pinner is fetched before the module call; a null config throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRepositoryConfig(certificatePinnerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideRepositoryConfigFactory create(
      ApplicationModule module, Provider<CertificatePinner> certificatePinnerProvider) {
    return new ProvideRepositoryConfigFactory(module, certificatePinnerProvider);
  }
}
