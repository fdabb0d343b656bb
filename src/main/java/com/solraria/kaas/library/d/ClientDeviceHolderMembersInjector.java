package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.ClientDeviceRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the repository into ClientDeviceHolder's field after the object is constructed. Each
 * call asks the provider again.
 */
public final class ClientDeviceHolderMembersInjector implements MembersInjector<ClientDeviceHolder> {
  private Provider<ClientDeviceRepository> repositoryProvider;

  public ClientDeviceHolderMembersInjector(Provider<ClientDeviceRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(ClientDeviceHolder instance) {
    instance.clientDeviceRepository = repositoryProvider.get();
  }

  /**
   * Static form for setting the field directly, without a provider.
   */
  public static void injectRepository(
      ClientDeviceHolder instance, ClientDeviceRepository repository) {
    instance.clientDeviceRepository = repository;
  }
}
