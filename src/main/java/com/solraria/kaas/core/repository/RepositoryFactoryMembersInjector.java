/*
 * Fills the six @Inject fields of RepositoryFactory from Dagger providers. The constructor only
 * stores the providers. injectMembers then asks each provider for a value and writes it through a
 * static setter. The setters can assign the fields directly because the fields are package-private
 * and this class is in the same package. After injection, the null guards in the RepositoryFactory
 * getters pass for every field whose provider returned a non-null value.
 */
package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.repository.data.ClientDeviceDataRepository;
import com.solraria.kaas.core.repository.net.RestApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RepositoryFactoryMembersInjector implements MembersInjector<RepositoryFactory> {
  private Provider<EcuCommandRepository> ecuCommandRepositoryProvider;

  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  private Provider<EcuMessageRepository> ecuMessageRepositoryProvider;

  private Provider<ClientDeviceDataRepository> clientDeviceDataRepositoryProvider;

  private Provider<RtcSyncRepository> rtcSyncRepositoryProvider;

  private Provider<RestApi> restApiProvider;

  /**
   * Nothing is resolved here; each provider is called only inside injectMembers.
   */
  public RepositoryFactoryMembersInjector(
      Provider<EcuCommandRepository> ecuCommandRepositoryProvider,
      Provider<VirtualKeyRepository> virtualKeyRepositoryProvider,
      Provider<EcuMessageRepository> ecuMessageRepositoryProvider,
      Provider<ClientDeviceDataRepository> clientDeviceDataRepositoryProvider,
      Provider<RtcSyncRepository> rtcSyncRepositoryProvider,
      Provider<RestApi> restApiProvider) {
    this.ecuCommandRepositoryProvider = ecuCommandRepositoryProvider;
    this.virtualKeyRepositoryProvider = virtualKeyRepositoryProvider;
    this.ecuMessageRepositoryProvider = ecuMessageRepositoryProvider;
    this.clientDeviceDataRepositoryProvider = clientDeviceDataRepositoryProvider;
    this.rtcSyncRepositoryProvider = rtcSyncRepositoryProvider;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public final void injectMembers(RepositoryFactory instance) {
    setClientDeviceRepository(instance, clientDeviceDataRepositoryProvider.get());
    setEcuCommandRepository(instance, ecuCommandRepositoryProvider.get());
    setEcuMessageRepository(instance, ecuMessageRepositoryProvider.get());
    setRtcSyncRepository(instance, rtcSyncRepositoryProvider.get());
    setVirtualKeyRepository(instance, virtualKeyRepositoryProvider.get());
    setRestApi(instance, restApiProvider.get());
  }

  /**
   * Each static setter assigns a single field with no null check. Passing null leaves the matching
   * RepositoryFactory getter throwing IllegalStateException.
   */
  public static void setClientDeviceRepository(RepositoryFactory instance, ClientDeviceDataRepository clientDeviceRepository) {
    instance.clientDeviceRepository = clientDeviceRepository;
  }

  public static void setEcuCommandRepository(RepositoryFactory instance, EcuCommandRepository ecuCommandRepository) {
    instance.ecuCommandRepository = ecuCommandRepository;
  }

  public static void setEcuMessageRepository(RepositoryFactory instance, EcuMessageRepository ecuMessageRepository) {
    instance.ecuMessageRepository = ecuMessageRepository;
  }

  public static void setRtcSyncRepository(RepositoryFactory instance, RtcSyncRepository rtcSyncRepository) {
    instance.rtcSyncRepository = rtcSyncRepository;
  }

  public static void setVirtualKeyRepository(RepositoryFactory instance, VirtualKeyRepository virtualKeyRepository) {
    instance.virtualKeyRepository = virtualKeyRepository;
  }

  public static void setRestApi(RepositoryFactory instance, RestApi restApi) {
    instance.restApi = restApi;
  }
}
