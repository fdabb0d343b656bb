/*
 * Creates UpdateClientDevice for dependency injection in two steps. First the constructor receives
 * the thread executor and the post execution thread. Then UpdateClientDevice_MembersInjector sets
 * the client device repository. newInstance does only the first step, so an instance it returns
 * has no repository set by this factory.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateClientDevice_Factory implements Factory {
  private Provider<PostExecutionThread> postExecutionThreadProvider;

  private Provider<ClientDeviceRepository> clientDeviceRepositoryProvider;

  private Provider<ThreadExecutor> threadExecutorProvider;

  public UpdateClientDevice_Factory(
      Provider<ThreadExecutor> threadExecutorProvider,
      Provider<PostExecutionThread> postExecutionThreadProvider,
      Provider<ClientDeviceRepository> clientDeviceRepositoryProvider) {
    this.threadExecutorProvider = threadExecutorProvider;
    this.postExecutionThreadProvider = postExecutionThreadProvider;
    this.clientDeviceRepositoryProvider = clientDeviceRepositoryProvider;
  }

  public static UpdateClientDevice newInstance(
      ThreadExecutor threadExecutor,
      PostExecutionThread postExecutionThread) {
    return new UpdateClientDevice(threadExecutor, postExecutionThread);
  }

  @Override
  public final Object get() {
    UpdateClientDevice updateClientDevice =
        new UpdateClientDevice(threadExecutorProvider.get(), postExecutionThreadProvider.get());
    // The repository is injected after the constructor returns, so it is not yet available while
    // UpdateClientDevice is being constructed.
    UpdateClientDevice_MembersInjector.injectRepository(
        updateClientDevice,
        clientDeviceRepositoryProvider.get());
    return updateClientDevice;
  }
}
