/*
 * Hands the module's Context, which is the Application, to Dagger. get throws NullPointerException
 * if the module returns null.
 */
package com.solraria.kaas.library.internal.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideContextFactory implements Factory<Context> {
  private final ApplicationModule module;

  private ProvideContextFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The constructor is private, so callers build instances here.
   */
  public static ProvideContextFactory create(ApplicationModule module) {
    return new ProvideContextFactory(module);
  }
}
