/*
 * Boxes the module's call timeout as a Long on each get() call.
 */
package com.solraria.kaas.core.repository.internal.di.module;

import dagger.internal.Factory;

public final class TimeoutCallFactory implements Factory<Long> {
  private final RepositoryModule module;

  private TimeoutCallFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public Long get() {
    // No null check is needed, because provideTimeoutCall returns a primitive long.
    return module.provideTimeoutCall();
  }

  public static TimeoutCallFactory create(RepositoryModule module) {
    return new TimeoutCallFactory(module);
  }
}
