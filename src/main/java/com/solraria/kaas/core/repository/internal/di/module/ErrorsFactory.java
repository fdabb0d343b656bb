/*
 * Supplies the list of Throwable instances held by RepositoryModule, rereading it from the module
 * on every get().
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

public final class ErrorsFactory implements Factory<List<Throwable>> {
  private final RepositoryModule module;

  private ErrorsFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public List<Throwable> get() {
    // Returns the module's same fixed-size list each time. Its null check cannot fail, since
    // Arrays.asList never yields null.
    return Preconditions.checkNotNull(module.provideErrors(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ErrorsFactory create(RepositoryModule module) {
    return new ErrorsFactory(module);
  }
}
