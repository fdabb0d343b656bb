package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.execution.ExecutionContext;
import com.solraria.kaas.library.execution.ExecutionScheduler;
import com.solraria.kaas.library.internal.VirtualKeyProvider;
import com.solraria.kaas.library.internal.connection.ConnectionBridge;
import com.solraria.kaas.library.internal.connection.ConnectionStateChecker;
import com.solraria.kaas.library.internal.connection.control.ConnectionCanceller;
import com.solraria.kaas.library.session.SessionController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectVehicleFactory implements Factory {
  private Provider<VirtualKeyRepository> repositoryProvider;

  private Provider<ExecutionScheduler> schedulerProvider;

  private Provider<ConnectionCanceller> cancelProvider;

  private Provider<SecurityController> securityControllerProvider;

  private Provider<ConnectionStateChecker> stateCheckerProvider;

  private Provider<ExecutionContext> contextProvider;

  private Provider<SessionController> sessionProvider;

  private Provider<ConnectionBridge> bridgeProvider;

  private Provider<KaasBleClient> bleClientProvider;

  private Provider<VirtualKeyProvider> virtualKeyProviderProvider;

  public static ConnectVehicle newInstance(
      ExecutionScheduler scheduler,
      ExecutionContext context,
      SessionController session,
      KaasBleClient bleClient,
      VirtualKeyRepository repository,
      VirtualKeyProvider virtualKeyProvider,
      ConnectionCanceller canceller,
      SecurityController securityController,
      ConnectionBridge bridge,
      ConnectionStateChecker stateChecker) {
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
