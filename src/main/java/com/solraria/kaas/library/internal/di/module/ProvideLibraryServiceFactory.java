/*
 * Supplies the LibraryService binding. get obtains a DefaultLibraryService from its Provider and
 * passes it through ApplicationModule.provideLibraryService, which returns it as the interface
 * type.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.service.DefaultLibraryService;
import com.solraria.kaas.library.service.LibraryService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideLibraryServiceFactory implements Factory<LibraryService> {
  private final ApplicationModule module;

  /**
   * Resolved on each get; this class stores no LibraryService of its own.
   */
  private final Provider<DefaultLibraryService> libraryServiceProvider;

  private ProvideLibraryServiceFactory(
      ApplicationModule module, Provider<DefaultLibraryService> libraryServiceProvider) {
    this.module = module;
    this.libraryServiceProvider = libraryServiceProvider;
  }

  @Override
  public LibraryService get() {
    // A null service is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideLibraryService(libraryServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideLibraryServiceFactory create(
      ApplicationModule module, Provider<DefaultLibraryService> libraryServiceProvider) {
    return new ProvideLibraryServiceFactory(module, libraryServiceProvider);
  }
}
