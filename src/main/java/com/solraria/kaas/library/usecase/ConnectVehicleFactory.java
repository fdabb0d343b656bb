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
  private Provider<VirtualKeyRepository> repositoryProvider;

  private Provider<ThreadExecutor> schedulerProvider;

  private Provider<TimeSynchronizer> cancelProvider;

  private Provider<SecurityController> securityControllerProvider;

  private Provider<EcuCommandReceiver> stateCheckerProvider;

  private Provider<PostExecutionThread> contextProvider;

  private Provider<KaasPreferences> sessionProvider;

  private Provider<EcuMessageSender> bridgeProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<SelectedVirtualKeyProvider> virtualKeyProviderProvider;

  public ConnectVehicleFactory(
      Provider<ThreadExecutor> schedulerProvider,
      Provider<PostExecutionThread> contextProvider,
      Provider<KaasPreferences> sessionProvider,
      Provider<KaasBleClient> bleClientProvider,
      Provider<VirtualKeyRepository> repositoryProvider,
      Provider<SelectedVirtualKeyProvider> virtualKeyProviderProvider,
      Provider<TimeSynchronizer> cancelProvider,
      Provider<SecurityController> securityControllerProvider,
      Provider<EcuMessageSender> bridgeProvider,
      Provider<EcuCommandReceiver> stateCheckerProvider) {
    this.schedulerProvider = schedulerProvider;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
    this.bleClientProvider = bleClientProvider;
    this.repositoryProvider = repositoryProvider;
    this.virtualKeyProviderProvider = virtualKeyProviderProvider;
    this.cancelProvider = cancelProvider;
    this.securityControllerProvider = securityControllerProvider;
    this.bridgeProvider = bridgeProvider;
    this.stateCheckerProvider = stateCheckerProvider;
  }

  public static ConnectVehicle newInstance(
      ThreadExecutor scheduler,
      PostExecutionThread context,
      KaasPreferences session,
      KaasBleClient bleClient,
      VirtualKeyRepository repository,
      SelectedVirtualKeyProvider virtualKeyProvider,
      TimeSynchronizer canceller,
      SecurityController securityController,
      EcuMessageSender bridge,
      EcuCommandReceiver stateChecker) {
    return new ConnectVehicle(scheduler, context, session, bleClient, repository,
        virtualKeyProvider, canceller, securityController, bridge, stateChecker);
  }

  @Override
  public final Object get() {
    // Argument order must match the ConnectVehicle constructor exactly; several parameters share
    // no type hint beyond position, so a swap compiles only if types differ.
    return
        new ConnectVehicle(
            schedulerProvider.get(),
            contextProvider.get(),
            sessionProvider.get(),
            bleClientProvider.get(),
            repositoryProvider.get(),
            virtualKeyProviderProvider.get(),
            cancelProvider.get(),
            securityControllerProvider.get(),
            bridgeProvider.get(),
            stateCheckerProvider.get());
  }
}
