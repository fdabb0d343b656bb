package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.library.execution.ExecutionContext;
import com.solraria.kaas.library.execution.ExecutionScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionStateChangedFactory implements Factory {
  private Provider<ExecutionContext> contextProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  private Provider<ExecutionScheduler> schedulerProvider;

  public static ConnectionStateChanged newInstance(
      ExecutionScheduler scheduler,
      ExecutionContext context) {
    return new ConnectionStateChanged(scheduler, context);
  }

  @Override
  public final Object get() {
    // The client device repository is set by member injection after construction, so it is not
    // available inside the constructor.
    ConnectionStateChanged connectionStateChanged =
        new ConnectionStateChanged(schedulerProvider.get(), contextProvider.get());
    ConnectionStateChanged_MembersInjector.injectClientDeviceRepository(
        connectionStateChanged,
        clientDeviceRepositoryProvider.get());
    return connectionStateChanged;
  }
}
