/*
 * Streams Bluetooth readiness changes from the BLE client as the library's BluetoothState values,
 * but only while the stored session-open flag is true. The flag is read once, when the Flowable is
 * built; if it is false the caller gets a Flowable that fails with SessionClosedException and the
 * client is not asked for its state stream. Each client state goes through toBluetoothState, which
 * maps it to the constant of the same name.
 */
package com.solraria.kaas.library.interactor;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.BluetoothState;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.Flowable;

import javax.inject.Inject;

public class ObserveBluetoothStateUseCase extends UseCase<BluetoothState, Object> {
    private final com.solraria.kaas.library.preferences.KaasPreferences sessionState;
    private final KaasBleClient client;

    @Inject
    public ObserveBluetoothStateUseCase(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor,
                 com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread,
                 com.solraria.kaas.library.preferences.KaasPreferences sessionState,
                 KaasBleClient client) {
        super(threadExecutor, postExecutionThread);
        this.sessionState = sessionState;
        this.client = client;
    }

    @Override
    protected final String getName() {
        return "BluetoothStateChanged";
    }

    @Override
    protected final Flowable<BluetoothState> buildFlowable(Object o) {
        // Checked only at build time; this code does not check the flag again for a stream it has
        // already returned.
        if (!sessionState.getBoolean(com.solraria.kaas.library.preferences.KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        return client.observeStateChanges().map(state -> toBluetoothState(state));
    }

    /**
     * Called from map, so the exception from the default branch does not escape to the caller but
     * ends the stream with onError.
     */
    private static BluetoothState toBluetoothState(KaasBleClient.State state) throws Exception {
        switch (state) {
            case BLUETOOTH_NOT_AVAILABLE:
                return BluetoothState.BLUETOOTH_NOT_AVAILABLE;
            case LOCATION_PERMISSION_NOT_GRANTED:
                return BluetoothState.LOCATION_PERMISSION_NOT_GRANTED;
            case BLUETOOTH_NOT_ENABLED:
                return BluetoothState.BLUETOOTH_NOT_ENABLED;
            case LOCATION_SERVICES_NOT_ENABLED:
                return BluetoothState.LOCATION_SERVICES_NOT_ENABLED;
            case READY:
                return BluetoothState.READY;
            default:
                // Reached for any client state without its own case above, for example a constant
                // added to KaasBleClient.State but not to this switch.
                throw new UnsupportedOperationException(String.format("State %s not handled", state));
        }
    }
}
