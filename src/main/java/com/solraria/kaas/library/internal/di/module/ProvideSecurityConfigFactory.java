/*
 * Exposes ApplicationModule.provideSecurityConfig as a Dagger Factory. Each get builds a new
 * config with the 5 second handshake timeout.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.core.security.SecurityFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideSecurityConfigFactory implements Factory<SecurityFactory.Config> {
  private final ApplicationModule module;

  private ProvideSecurityConfigFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public SecurityFactory.Config get() {
    // A null config is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideSecurityConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideSecurityConfigFactory create(ApplicationModule module) {
    return new ProvideSecurityConfigFactory(module);
  }
}
