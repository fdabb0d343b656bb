/*
 * Boxes the module's retry count as an Integer on each get() call.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;

public final class RetryNumberFactory implements Factory<Integer> {
  private final RepositoryModule module;

  private RetryNumberFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public Integer get() {
    // No null check is needed, because provideRetryNumber returns a primitive int.
    return module.provideRetryNumber();
  }

  public static RetryNumberFactory create(RepositoryModule module) {
    return new RetryNumberFactory(module);
  }
}
