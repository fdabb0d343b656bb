/*
 * Use case that lists the items a connected vehicle can report. buildSingle first checks the
 * SESSION_OPEN preference and fails with SessionClosedException when it is false. Otherwise it
 * waits for the selected virtual key, looks up the BLE device by the key's Bluetooth name, and
 * hands that device's connection to the synthesis service that matches the key's shared device
 * module type. A service is chosen by the runtime class of each injected service, not by the named
 * binding it came from.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.synthesis.NotImplementedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;
import com.solraria.kaas.library.preferences.KaasPreferences;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class DiscoverVehicleData extends UseCase<List<Item>, Object> {

  private final KaasBleClient bleClient;

  private final SelectedVirtualKeyProvider virtualKeyProvider;
  private final SynthesisService rabbitVehicleDataController;
  private final SynthesisService mouseVehicleDataController;
  private final KaasPreferences sessionController;

  @Inject
  DiscoverVehicleData(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread,
      KaasPreferences sessionController, KaasBleClient bleClient,
      SelectedVirtualKeyProvider virtualKeyProvider,
      @Named("RabbitVehicleDataController") SynthesisService rabbitVehicleDataController,
      @Named("MouseVehicleDataController") SynthesisService mouseVehicleDataController) {
    super(threadExecutor, postExecutionThread);

    this.sessionController = sessionController;
    this.bleClient = bleClient;
    this.virtualKeyProvider = virtualKeyProvider;

    this.rabbitVehicleDataController = rabbitVehicleDataController;
    this.mouseVehicleDataController = mouseVehicleDataController;
  }

  @Override
  public final Single<List<Item>> buildSingle(Object ignore) {
    // The session is checked when the Single is built, not when it is subscribed. A session that
    // closes between the two is therefore not caught here.
    if (!sessionController.getBoolean(KaasPreferences.Key.SESSION_OPEN)) {
      return Single.error(new SessionClosedException(
          "SDK session is closed, call KAAS#openSession() first"));
    }

    Single single = virtualKeyProvider.getSelectedVirtualKey();
    // The services are copied into locals so that the lambda captures plain values. The list
    // order, rabbit then mouse, is the order in which the services are tested.
    KaasBleClient client = bleClient;
    List<SynthesisService> controllers =
        Arrays.asList(rabbitVehicleDataController, mouseVehicleDataController);
    return single.flatMap((Function<VirtualKeyPrivate, SingleSource>) virtualKeyPrivate ->
        discoverVehicleData(client, controllers, virtualKeyPrivate));
  }

  // Uses the controller matching the shared device module type of the virtual key
  private static SingleSource discoverVehicleData(KaasBleClient bleClient,
      List<SynthesisService> controllers, VirtualKeyPrivate virtualKeyPrivate)
      throws Exception {
    // The connection is fetched before any service is matched, so it is looked up even when no
    // service turns out to apply.
    KaasBleConnection kaasBleConnection =
        bleClient.getKaasDevice(virtualKeyPrivate.getBluetoothName()).getKaasBleConnection();
    // The loop returns on the first match. For a MOUSE key, the first service matches only if it
    // is a NotImplementedSynthesisService; otherwise the loop moves on to the second. A key of any
    // other type, such as RCK, matches nothing and ends in the error below.
    for (SynthesisService controller : controllers) {

      if ((controller instanceof VehicleDataSynthesisService) && (virtualKeyPrivate
          .getSharedDeviceModuleType()
          == ModuleType.RABBIT)) {
        return controller.discoverItems(kaasBleConnection);
      }
      if ((controller instanceof NotImplementedSynthesisService) && (virtualKeyPrivate
          .getSharedDeviceModuleType() == ModuleType.MOUSE)) {
        return controller.discoverItems(kaasBleConnection);
      }
    }

    // This is also reached when neither injected service has the class that the key's module type
    // needs.
    return Single.error(new IllegalArgumentException("Implementation not available"));
  }

  @Override
  protected final String getName() {
    return "DiscoverVehicleData";
  }
}
