/*
 * Supplies the HttpLogLevel stored in RepositoryModule, reading it afresh on every get().
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.HttpLogLevel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LogLevelFactory implements Factory<HttpLogLevel> {
  private final RepositoryModule module;

  private LogLevelFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public HttpLogLevel get() {
    // A null log level given to the module surfaces here as a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(module.provideLogLevel(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LogLevelFactory create(RepositoryModule module) {
    return new LogLevelFactory(module);
  }
}
