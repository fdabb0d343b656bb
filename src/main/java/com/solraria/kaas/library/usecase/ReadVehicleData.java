package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.execution.ExecutionContext;
import com.solraria.kaas.library.execution.ExecutionScheduler;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.internal.VirtualKeyProvider;
import com.solraria.kaas.library.internal.vehicledata.MouseVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.RabbitVehicleDataController;
import com.solraria.kaas.library.internal.vehicledata.VehicleDataController;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ReadVehicleData extends UseCase {

    private final KaasBleClient bleClient;
    private final VirtualKeyProvider virtualKeyProvider;
    private final VehicleDataController rabbitVehicleDataController;
    private final VehicleDataController mouseVehicleDataController;

    @Inject
    ReadVehicleData(ExecutionScheduler scheduler, ExecutionContext context, KaasBleClient bleClient,
                    VirtualKeyProvider virtualKeyProvider,
                    @Named("RabbitVehicleDataController") VehicleDataController rabbitVehicleDataController,
                    @Named("MouseVehicleDataController") VehicleDataController mouseVehicleDataController) {
        super(scheduler, context);

        this.bleClient = bleClient;
        this.virtualKeyProvider = virtualKeyProvider;

        this.rabbitVehicleDataController = rabbitVehicleDataController;
        this.mouseVehicleDataController = mouseVehicleDataController;
    }

    @Override
    public final Single buildUseCaseSingle(Object o) {
        // Callers must pass a Params instance; anything else fails with ClassCastException.
        Params params = (Params) o;
        Single single = virtualKeyProvider.getVirtualKey();
        SynthesisRequest synthesisRequest = params.synthesisRequest;
        List<VehicleDataController> controllers =
                Arrays.asList(rabbitVehicleDataController, mouseVehicleDataController);
        // Unlike DiscoverVehicleData, no session state is checked before reading.
        return single
                .flatMap((Function<VirtualKeyPrivate, SingleSource>) virtualKeyPrivate -> {
                    // The device is looked up by the Bluetooth name of the virtual key and must
                    // already have been scanned or connected.
                    KaasDevice kaasDevice = bleClient.getKaasDevice(virtualKeyPrivate.getBluetoothName());

                    if (Checks.isNull(kaasDevice)) {
                        throw new KaaSBleException("No active connection or device not scanned");
                    }

                    KaasBleConnection kaasBleConnection = kaasDevice.getKaasBleConnection();
                    VehicleDataController selectedController = null;
                    // The first controller matching the key's module type wins; list order is
                    // rabbit, then mouse.
                    for (VehicleDataController controller : controllers) {

                        if ((controller instanceof RabbitVehicleDataController)
                                && (virtualKeyPrivate.getSharedDeviceModuleType() == ModuleType.RABBIT)) {
                            selectedController = controller;
                            break;
                        } else if ((controller instanceof MouseVehicleDataController)
                                && (virtualKeyPrivate.getSharedDeviceModuleType() == ModuleType.MOUSE)) {
                            selectedController = controller;
                            break;
                        }
                    }

                    if (selectedController != null) {
                        return selectedController.read(kaasBleConnection, synthesisRequest);
                    }
                    // Reached for module types with no vehicle data controller.
                    return Single.error(new IllegalArgumentException("Implementation not available"));
                });
    }

    @Override
    protected final String getName() {
        return "ReadVehicleData";
    }

    public static final class Params {
        private final SynthesisRequest synthesisRequest;

        private Params(SynthesisRequest synthesisRequest) {
            this.synthesisRequest = synthesisRequest;
        }

        public static Params of(SynthesisRequest synthesisRequest) {
            return new Params(synthesisRequest);
        }

        @Override
        public final String toString() {
            return "Params{"
                    + "synthesisRequest="
                    + synthesisRequest
                    + '}';
        }
    }
}
