package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.execution.ExecutionContext;
import com.solraria.kaas.library.execution.ExecutionScheduler;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.internal.VirtualKeyProvider;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;
import com.solraria.kaas.library.session.SessionController;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class DiscoverVehicleData extends UseCase<List<Item>, Object> {

  private final KaasBleClient bleClient;

  private final VirtualKeyProvider virtualKeyProvider;
  private final VehicleDataController rabbitVehicleDataController;
  private final VehicleDataController mouseVehicleDataController;
  private final SessionController sessionController;

  @Inject
  DiscoverVehicleData(ExecutionScheduler scheduler, ExecutionContext context,
      SessionController sessionController, KaasBleClient bleClient,
      VirtualKeyProvider virtualKeyProvider,
      @Named("RabbitVehicleDataController") VehicleDataController rabbitVehicleDataController,
      @Named("MouseVehicleDataController") VehicleDataController mouseVehicleDataController) {
    super(scheduler, context);

    this.sessionController = sessionController;
    this.bleClient = bleClient;
    this.virtualKeyProvider = virtualKeyProvider;

    this.rabbitVehicleDataController = rabbitVehicleDataController;
    this.mouseVehicleDataController = mouseVehicleDataController;
  }

  @Override
  public final Single<List<Item>> buildUseCaseSingle(Object ignore) {
    // Checked when the Single is built, not when it is subscribed, so the session state at build
    // time decides.
    if (!sessionController.isInState(SessionController.State.SESSION_OPEN)) {
      return Single.error(new SessionClosedException(
          "SDK session is closed, call KAAS#openSession() first"));
    }

    Single single = virtualKeyProvider.getVirtualKey();
    KaasBleClient client = bleClient;
    List<VehicleDataController> controllers =
        Arrays.asList(rabbitVehicleDataController, mouseVehicleDataController);
    return single.flatMap((Function<VirtualKeyPrivate, SingleSource>) virtualKeyPrivate ->
        discoverVehicleData(client, controllers, virtualKeyPrivate));
  }

  // Uses the controller matching the shared device module type of the virtual key
  private static SingleSource discoverVehicleData(KaasBleClient bleClient,
      List<VehicleDataController> controllers, VirtualKeyPrivate virtualKeyPrivate)
      throws Exception {
    // No null check on the device here, unlike ReadVehicleData; a missing device fails inside the
    // flatMap.
    KaasBleConnection kaasBleConnection =
        bleClient.getKaasDevice(virtualKeyPrivate.getBluetoothName()).getKaasBleConnection();
    // Only RABBIT and MOUSE module types are handled; any other type, such as RCK, ends in the
    // error below.
    for (VehicleDataController controller : controllers) {

      if ((controller instanceof RabbitVehicleDataController) && (virtualKeyPrivate
          .getSharedDeviceModuleType()
          == ModuleType.RABBIT)) {
        return controller.discover(kaasBleConnection);
      }
      if ((controller instanceof MouseVehicleDataController) && (virtualKeyPrivate
          .getSharedDeviceModuleType() == ModuleType.MOUSE)) {
        return controller.discover(kaasBleConnection);
      }
    }

    return Single.error(new IllegalArgumentException("Implementation not available"));
  }

  @Override
  protected final String getName() {
    return "DiscoverVehicleData";
  }
}
