package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateClientDevice_Factory implements Factory {
  private Provider<PostExecutionThread> contextProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  private Provider<ThreadExecutor> schedulerProvider;

  public UpdateClientDevice_Factory(
      Provider<ThreadExecutor> schedulerProvider,
      Provider<PostExecutionThread> contextProvider,
      Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.schedulerProvider = schedulerProvider;
    this.contextProvider = contextProvider;
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  public static UpdateClientDevice newInstance(
      ThreadExecutor scheduler,
      PostExecutionThread context) {
    return new UpdateClientDevice(scheduler, context);
  }

  @Override
  public final Object get() {
    // The client device repository is set by member injection after construction, so it is not
    // available inside the constructor.
    UpdateClientDevice connectionStateChanged =
        new UpdateClientDevice(schedulerProvider.get(), contextProvider.get());
    UpdateClientDevice_MembersInjector.injectRepository(
        connectionStateChanged,
        clientDeviceRepositoryProvider.get());
    return connectionStateChanged;
  }
}
