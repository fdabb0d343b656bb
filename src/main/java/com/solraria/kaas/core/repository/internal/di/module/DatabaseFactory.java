/*
 * Supplies the RepositoryDatabase by calling RepositoryModule.provideDatabase on each get().
 */
package com.solraria.kaas.core.repository.internal.di.module;

import com.solraria.kaas.core.repository.cache.database.RepositoryDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DatabaseFactory implements Factory<RepositoryDatabase> {
  private final RepositoryModule module;

  private DatabaseFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public RepositoryDatabase get() {
    // Nothing is cached here: every get() runs provideDatabase again, which builds a new Room
    // database and re-registers it with RepositoryDatabaseInstance.
    return Preconditions.checkNotNull(module.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static DatabaseFactory create(RepositoryModule module) {
    return new DatabaseFactory(module);
  }
}
