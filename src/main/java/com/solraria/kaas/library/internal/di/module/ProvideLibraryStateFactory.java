/*
 * Supplies the LibraryState binding. get pulls a DefaultLibraryState from its Provider and routes
 * it through ApplicationModule.provideLibraryState.
 */
package com.solraria.kaas.library.internal.di.module;

import com.solraria.kaas.library.DefaultLibraryState;
import com.solraria.kaas.library.service.LibraryState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ProvideLibraryStateFactory implements Factory<LibraryState> {
  private final ApplicationModule module;

  /**
   * The concrete state is fetched only when get is called, never in the constructor.
   */
  private final Provider<DefaultLibraryState> libraryStateProvider;

  private ProvideLibraryStateFactory(
      ApplicationModule module, Provider<DefaultLibraryState> libraryStateProvider) {
    this.module = module;
    this.libraryStateProvider = libraryStateProvider;
  }

  @Override
  public LibraryState get() {
    // checkNotNull throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideLibraryState(libraryStateProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProvideLibraryStateFactory create(
      ApplicationModule module, Provider<DefaultLibraryState> libraryStateProvider) {
    return new ProvideLibraryStateFactory(module, libraryStateProvider);
  }
}
