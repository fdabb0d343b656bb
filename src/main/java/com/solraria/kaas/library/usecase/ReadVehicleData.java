/*
 * Use case that reads vehicle data over BLE for a SynthesisRequest given in Params. When the
 * selected virtual key arrives, it finds the BLE device by the key's Bluetooth name and fails with
 * KaaSBleException if the client returns null. It then picks the synthesis service whose runtime
 * class fits the key's module type and returns that service's synthesize result.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.executor.PostExecutionThread;
import com.solraria.kaas.library.executor.ThreadExecutor;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.internal.SelectedVirtualKeyProvider;
import com.solraria.kaas.library.internal.synthesis.NotImplementedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

public class ReadVehicleData extends UseCase {

    private final KaasBleClient bleClient;
    private final SelectedVirtualKeyProvider virtualKeyProvider;
    private final SynthesisService rabbitVehicleDataController;
    private final SynthesisService mouseVehicleDataController;

    @Inject
    public ReadVehicleData(ThreadExecutor threadExecutor, PostExecutionThread postExecutionThread, KaasBleClient bleClient,
                    SelectedVirtualKeyProvider virtualKeyProvider,
                    @Named("RabbitVehicleDataController") SynthesisService rabbitVehicleDataController,
                    @Named("MouseVehicleDataController") SynthesisService mouseVehicleDataController) {
        super(threadExecutor, postExecutionThread);

        this.bleClient = bleClient;
        this.virtualKeyProvider = virtualKeyProvider;

        this.rabbitVehicleDataController = rabbitVehicleDataController;
        this.mouseVehicleDataController = mouseVehicleDataController;
    }

    @Override
    public final Single buildSingle(Object o) {
        // An argument that is not Params throws ClassCastException straight out of buildSingle,
        // before any Single exists.
        Params params = (Params) o;
        Single single = virtualKeyProvider.getSelectedVirtualKey();
        // The request is read once here and captured by the lambda, so every subscription to the
        // returned Single uses the same request.
        SynthesisRequest synthesisRequest = params.synthesisRequest;
        List<SynthesisService> controllers =
                Arrays.asList(rabbitVehicleDataController, mouseVehicleDataController);
        return single
                .flatMap((Function<VirtualKeyPrivate, SingleSource>) virtualKeyPrivate -> {
                    KaasDevice kaasDevice = bleClient.getKaasDevice(virtualKeyPrivate.getBluetoothName());

                    // An exception thrown inside flatMap turns into an error on the returned
                    // Single rather than escaping to the caller.
                    if (Checks.isNull(kaasDevice)) {
                        throw new KaaSBleException("No active connection or device not scanned");
                    }

                    KaasBleConnection kaasBleConnection = kaasDevice.getKaasBleConnection();
                    SynthesisService selectedController = null;
                    // The loop stops at the first service that fits. For example, for a RABBIT key
                    // where both services are VehicleDataSynthesisService, the rabbit one is
                    // chosen because it comes first. Keys of any other module type leave
                    // selectedController null.
                    for (SynthesisService controller : controllers) {

                        if ((controller instanceof VehicleDataSynthesisService)
                                && (virtualKeyPrivate.getSharedDeviceModuleType() == ModuleType.RABBIT)) {
                            selectedController = controller;
                            break;
                        } else if ((controller instanceof NotImplementedSynthesisService)
                                && (virtualKeyPrivate.getSharedDeviceModuleType() == ModuleType.MOUSE)) {
                            selectedController = controller;
                            break;
                        }
                    }

                    if (selectedController != null) {
                        return selectedController.synthesize(kaasBleConnection, synthesisRequest);
                    }
                    // This is reached for module types other than RABBIT and MOUSE, or when no
                    // injected service has the class that the type needs.
                    return Single.error(new IllegalArgumentException("Implementation not available"));
                });
    }

    @Override
    protected final String getName() {
        return "ReadVehicleData";
    }

    /**
     * Params can be created only through of. It keeps the request as given; of does no null check.
     */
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
