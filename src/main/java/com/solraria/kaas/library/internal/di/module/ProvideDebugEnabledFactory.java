package com.solraria.kaas.library.internal.di.module;

import dagger.internal.Factory;

/**
 * Dagger factory for the debug flag, handing the primitive value out boxed as a Boolean.
 */
public final class ProvideDebugEnabledFactory implements Factory<Boolean> {
  private ApplicationModule module;

  public ProvideDebugEnabledFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    return provideDebugEnabled(module);
  }

  public static boolean provideDebugEnabled(ApplicationModule instance) {
    return instance.provideDebugEnabled();
  }
}
