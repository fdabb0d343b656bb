/*
 * Supplies the SecurityController. get fetches a SecurityFactory.Config from its Provider and
 * passes it to ApplicationModule.provideSecurityController, which asks the SecurityFactory
 * singleton for a controller.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.SecurityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideSecurityControllerFactory implements Factory<SecurityController> {
  private final ApplicationModule module;

  /**
   * Resolved only when get runs, so the config is not built at construction.
   */
  private final Provider<SecurityFactory.Config> configProvider;

  private ProvideSecurityControllerFactory(
      ApplicationModule module, Provider<SecurityFactory.Config> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public SecurityController get() {
    // The config is obtained first; a null controller from the module throws NullPointerException.
    return Preconditions.checkNotNull(
        module.provideSecurityController(configProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideSecurityControllerFactory create(
      ApplicationModule module, Provider<SecurityFactory.Config> configProvider) {
    return new ProvideSecurityControllerFactory(module, configProvider);
  }
}
