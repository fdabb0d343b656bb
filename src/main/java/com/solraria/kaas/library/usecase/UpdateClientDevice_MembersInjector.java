package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the repository into UpdateClientDevice's field after the object is constructed. Each
 * call asks the provider again.
 */
public final class UpdateClientDevice_MembersInjector implements MembersInjector<UpdateClientDevice> {
  private Provider<ClientDeviceRepository> repositoryProvider;

  /**
   * The provider is kept and called on each injectMembers call, not once here.
   */
  public UpdateClientDevice_MembersInjector(Provider<ClientDeviceRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(UpdateClientDevice instance) {
    // The field is written directly, so it must stay reachable from this package.
    instance.clientDeviceRepository = repositoryProvider.get();
  }

  /**
   * Static form for setting the field directly, without a provider.
   */
  public static void injectRepository(
      UpdateClientDevice instance, ClientDeviceRepository repository) {
    // Any repository already set on the instance is replaced.
    instance.clientDeviceRepository = repository;
  }
}
