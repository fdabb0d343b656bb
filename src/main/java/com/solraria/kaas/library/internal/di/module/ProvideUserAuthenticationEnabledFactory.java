package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;

/**
 * Dagger factory for the user authentication flag, handing the primitive value out boxed as a
 * Boolean.
 */
public final class ProvideUserAuthenticationEnabledFactory implements Factory<Boolean> {
  private ApplicationModule module;

  public ProvideUserAuthenticationEnabledFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    // Each get asks the module again and caches nothing, so the module alone decides whether the
    // value can change.
    return provideUserAuthenticationEnabled(module);
  }

  /**
   * Static, so the flag can be read without building a factory.
   */
  public static boolean provideUserAuthenticationEnabled(ApplicationModule instance) {
    return instance.provideUserAuthenticationEnabled();
  }
}
