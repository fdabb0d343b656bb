/*
 * Subscribes to vehicle data changes for the selected virtual key's device by passing that
 * device's BLE connection and the caller's SynthesisChangedRequest to one of two injected
 * SynthesisService controllers. The parameter must be a Params wrapping the request. After the
 * session-open check, the selected key is fetched and, inside flatMap, observeForVirtualKey
 * chooses a controller by its runtime class together with the key's module type. A RABBIT key goes
 * to a VehicleDataSynthesisService and a MOUSE key to a NotImplementedSynthesisService, and any
 * other combination yields an error Flowable.
 */
package com.solraria.kaas.library.interactor;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.Flowable;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.reactivestreams.Publisher;

public class ObserveVehicleDataUseCase extends UseCase {

    private final com.solraria.kaas.library.preferences.KaasPreferences sessionState;
    private final KaasBleClient client;
    private final com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeyStore;
    /**
     * The two controllers are injected under separate names and placed in a list in buildFlowable,
     * rabbit first, which sets the order in which they are tried.
     */
    private final com.solraria.kaas.library.internal.synthesis.SynthesisService rabbitController;
    private final com.solraria.kaas.library.internal.synthesis.SynthesisService mouseController;

    @Inject
    public ObserveVehicleDataUseCase(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor,
                com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread,
                com.solraria.kaas.library.preferences.KaasPreferences sessionState,
                KaasBleClient client,
                com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeyStore,
                @Named("RabbitVehicleDataController") com.solraria.kaas.library.internal.synthesis.SynthesisService rabbitController,
                @Named("MouseVehicleDataController") com.solraria.kaas.library.internal.synthesis.SynthesisService mouseController) {
        super(threadExecutor, postExecutionThread);
        this.sessionState = sessionState;
        this.client = client;
        this.virtualKeyStore = virtualKeyStore;
        this.rabbitController = rabbitController;
        this.mouseController = mouseController;
    }

    /**
     * Final pass-throughs to the base class, so subclasses cannot change how the use case is
     * started.
     */
    @Override
    public final com.solraria.kaas.library.Callable single(Object o) {
        return super.single(o);
    }

    @Override
    public final com.solraria.kaas.library.Callable flowable(Object o) {
        return super.flowable(o);
    }

    @Override
    protected final String getName() {
        return "VehicleDataChanged";
    }

    @Override
    public final Flowable buildFlowable(Object o) {
        // The cast runs before the session check, so a wrong parameter type throws
        // ClassCastException even when the session is closed; null passes the cast, and reading
        // params.request inside flatMap then throws.
        Params params = (Params) o;
        if (!sessionState.getBoolean(com.solraria.kaas.library.preferences.KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        // Fails with NoSelectedVirtualKeyException if no virtual key is selected, before flatMap
        // runs.
        return virtualKeyStore.getSelectedVirtualKey()
                .toFlowable()
                .flatMap(vkp -> observeForVirtualKey(this.client, Arrays.asList(rabbitController, mouseController), params.request, vkp));
    }

    // Uses the first controller that matches the module type of the virtual key's shared device.
    private static Publisher observeForVirtualKey(KaasBleClient client, List<com.solraria.kaas.library.internal.synthesis.SynthesisService> vehicleDataControllers, SynthesisChangedRequest synthesisChangedRequest, VirtualKeyPrivate virtualKey) throws Exception {
        // The connection is fetched before any controller is examined, so it is looked up even
        // when no controller matches.
        final KaasBleConnection kaasBleConnection = client.getKaasDevice(virtualKey.getBluetoothName()).getKaasBleConnection();
        // Controllers are tried in list order and the first match returns. For a RABBIT key with
        // the list [rabbit as VehicleDataSynthesisService, mouse as
        // NotImplementedSynthesisService], the first iteration matches the first condition.
        // Because the match depends on the runtime class and not on the injection name, two
        // services of the same class would let the first one in the list win.
        for (com.solraria.kaas.library.internal.synthesis.SynthesisService vehicleDataController : vehicleDataControllers) {
            if (vehicleDataController instanceof com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService
                    && virtualKey.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                return vehicleDataController.subscribeSynthesis(kaasBleConnection, synthesisChangedRequest);
            }
            if (vehicleDataController instanceof com.solraria.kaas.library.internal.synthesis.NotImplementedSynthesisService
                    && virtualKey.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                return vehicleDataController.subscribeSynthesis(kaasBleConnection, synthesisChangedRequest);
            }
        }
        // Reached when the module type is neither RABBIT nor MOUSE, or when no controller has the
        // class paired with that type; the problem is returned as an error Flowable, not thrown.
        return Flowable.error(new IllegalArgumentException("Implementation not available"));
    }

    /**
     * Immutable holder that only of() can create; its private request field can be read only by
     * code in this file, here by buildFlowable.
     */
    public static final class Params {
        private final SynthesisChangedRequest request;

        private Params(SynthesisChangedRequest synthesisChangedRequest) {
            this.request = synthesisChangedRequest;
        }

        public static Params of(SynthesisChangedRequest synthesisChangedRequest) {
            return new Params(synthesisChangedRequest);
        }

        /**
         * The request is printed through its own toString, so a null request gives
         * Params{synthesisChangedRequest=null}.
         */
        @Override
        public final String toString() {
            return "Params{synthesisChangedRequest=" + request +
                    '}';
        }
    }
}
