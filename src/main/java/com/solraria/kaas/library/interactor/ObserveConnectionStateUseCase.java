/*
 * Streams the BLE connection state of the device behind the currently selected virtual key,
 * converted to the library's BleConnectionState. After the session-open check, the selected key is
 * turned into a Flowable and flatMapped into that device's connection-state stream. If the client
 * already knows a device with the key's Bluetooth name, its stream is used directly; otherwise a
 * scan for that name runs first and the found device's stream follows. Each state is converted by
 * enum name.
 */
package com.solraria.kaas.library.interactor;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.scan.KaasScanResult;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.BleConnectionState;
import com.solraria.kaas.library.usecase.UseCase;

import io.reactivex.Flowable;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

public class ObserveConnectionStateUseCase extends UseCase<BleConnectionState, Object> {
    private final com.solraria.kaas.library.preferences.KaasPreferences sessionState;
    private final com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeyStore;
    private final KaasBleClient client;

    @Inject
    public ObserveConnectionStateUseCase(com.solraria.kaas.library.executor.ThreadExecutor threadExecutor,
                           com.solraria.kaas.library.executor.PostExecutionThread postExecutionThread,
                           com.solraria.kaas.library.preferences.KaasPreferences sessionState,
                           com.solraria.kaas.library.internal.SelectedVirtualKeyProvider virtualKeyStore,
                           KaasBleClient client) {
        super(threadExecutor, postExecutionThread);
        this.sessionState = sessionState;
        this.virtualKeyStore = virtualKeyStore;
        this.client = client;
    }

    @Override
    protected final String getName() {
        return "ConnectionStateChanged";
    }

    @Override
    protected final Flowable<BleConnectionState> buildFlowable(final Object o) {
        if (!sessionState.getBoolean(com.solraria.kaas.library.preferences.KaasPreferences.Key.SESSION_OPEN)) {
            return Flowable.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }
        // Fails with NoSelectedVirtualKeyException if no virtual key is selected; the session check,
        // like in the other use cases, is done once at build time.
        return virtualKeyStore.getSelectedVirtualKey()
                .toFlowable()
                .flatMap(vkp -> this.observeConnectionState(vkp))
                .map(state -> toBleConnectionState(state));
    }

    /**
     * A null lookup result means the client has no device with this Bluetooth name yet, so the
     * scan branch supplies one.
     */
    private Publisher<KaasBleConnection.BleConnectionState> observeConnectionState(VirtualKeyPrivate vkp) throws Exception {
        final KaasDevice kaasDevice = client.getKaasDevice(vkp.getBluetoothName());
        if (com.solraria.kaas.library.Checks.isNull(kaasDevice)) {
            // The scan result is turned into a Flowable so that the device's ongoing
            // connection-state stream can be flatMapped after it; nothing is emitted until the
            // scan yields a result.
            return client.scanKaasDevice(vkp.getBluetoothName())
                    .toFlowable()
                    .map(KaasScanResult::getKaasDevice)
                    .flatMap(KaasDevice::observeConnectionStateChanges);
        } else {
            return kaasDevice.observeConnectionStateChanges();
        }
    }
    /**
     * valueOf requires the library enum to have a constant with exactly the same name as each
     * client state; a missing name throws IllegalArgumentException, which map turns into an error
     * that ends the stream.
     */
    private static BleConnectionState toBleConnectionState(KaasBleConnection.BleConnectionState state) throws Exception {
        return BleConnectionState.valueOf(state.name());
    }
}
