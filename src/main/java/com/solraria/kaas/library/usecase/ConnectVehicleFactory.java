/*
 * Builds ConnectVehicle instances for dependency injection. The constructor stores one provider
 * per dependency. Each get call asks every provider for a value and passes the ten results
 * straight to the ConnectVehicle constructor. newInstance does the same with values the caller
 * already holds. The fields are declared in a different order from the constructor parameters, and
 * only the parameter order decides which value goes where.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.ecu.EcuCommandReceiver;
import com.solraria.kaas.library.internal.ecu.EcuMessageSender;
import com.solraria.kaas.library.internal.timesync.TimeSynchronizer;
import com.solraria.kaas.library.preferences.KaasPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectVehicleFactory implements Factory {
  private Provider<VirtualKeyRepository> virtualKeyRepositoryProvider;

  private Provider<ThreadExecutor> threadExecutorProvider;

  private Provider<TimeSynchronizer> timeSynchronizerProvider;

  private Provider<SecurityController> securityControllerProvider;

  private Provider<EcuCommandReceiver> ecuCommandReceiverProvider;

  private Provider<PostExecutionThread> postExecutionThreadProvider;

  private Provider<KaasPreferences> sessionProvider;

  private Provider<EcuMessageSender> ecuMessageSenderProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<SelectedVirtualKeyProvider> virtualKeyProviderProvider;

  /**
   * This only stores the providers. No provider is asked for a value until get runs, so
   * dependencies are resolved on each get call and not once at construction.
   */
  public ConnectVehicleFactory(
      Provider<ThreadExecutor> threadExecutorProvider,
      Provider<PostExecutionThread> postExecutionThreadProvider,
      Provider<KaasPreferences> sessionProvider,
      Provider<KaasBleClient> bleClientProvider,
      Provider<VirtualKeyRepository> virtualKeyRepositoryProvider,
      Provider<SelectedVirtualKeyProvider> virtualKeyProviderProvider,
      Provider<TimeSynchronizer> timeSynchronizerProvider,
      Provider<SecurityController> securityControllerProvider,
      Provider<EcuMessageSender> ecuMessageSenderProvider,
      Provider<EcuCommandReceiver> ecuCommandReceiverProvider) {
    this.threadExecutorProvider = threadExecutorProvider;
    this.postExecutionThreadProvider = postExecutionThreadProvider;
    this.sessionProvider = sessionProvider;
    this.bleClientProvider = bleClientProvider;
    this.virtualKeyRepositoryProvider = virtualKeyRepositoryProvider;
    this.virtualKeyProviderProvider = virtualKeyProviderProvider;
    this.timeSynchronizerProvider = timeSynchronizerProvider;
    this.securityControllerProvider = securityControllerProvider;
    this.ecuMessageSenderProvider = ecuMessageSenderProvider;
    this.ecuCommandReceiverProvider = ecuCommandReceiverProvider;
  }

  /**
   * This static path skips providers entirely, for callers that already have every dependency. It
   * passes its arguments through in the same order that get uses.
   */
  public static ConnectVehicle newInstance(
      ThreadExecutor threadExecutor,
      PostExecutionThread postExecutionThread,
      KaasPreferences session,
      KaasBleClient bleClient,
      VirtualKeyRepository virtualKeyRepository,
      SelectedVirtualKeyProvider virtualKeyProvider,
      TimeSynchronizer timeSynchronizer,
      SecurityController securityController,
      EcuMessageSender ecuMessageSender,
      EcuCommandReceiver ecuCommandReceiver) {
    return new ConnectVehicle(threadExecutor, postExecutionThread, session, bleClient, virtualKeyRepository,
        virtualKeyProvider, timeSynchronizer, securityController, ecuMessageSender, ecuCommandReceiver);
  }

  @Override
  public final Object get() {
    // Each call builds a new ConnectVehicle and calls get on all ten providers. Whether those
    // calls return shared or fresh objects depends on how each provider is bound. The session
    // provider supplies the KaasPreferences given as the session argument.
    return
        new ConnectVehicle(
            threadExecutorProvider.get(),
            postExecutionThreadProvider.get(),
            sessionProvider.get(),
            bleClientProvider.get(),
            virtualKeyRepositoryProvider.get(),
            virtualKeyProviderProvider.get(),
            timeSynchronizerProvider.get(),
            securityControllerProvider.get(),
            ecuMessageSenderProvider.get(),
            ecuCommandReceiverProvider.get());
  }
}
