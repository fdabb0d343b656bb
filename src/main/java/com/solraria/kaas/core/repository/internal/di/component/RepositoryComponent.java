/*
 * Declares the singleton-scoped graph's single entry point: inject fills a RepositoryFactory with
 * repositories and the REST API built from RepositoryModule.
 */
package com.solraria.kaas.core.repository.internal.di.component;

import com.solraria.kaas.core.repository.RepositoryFactory;
import com.solraria.kaas.core.repository.internal.di.module.RepositoryModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = { RepositoryModule.class })
public interface RepositoryComponent {
  void inject(RepositoryFactory repositoryFactory);
}
