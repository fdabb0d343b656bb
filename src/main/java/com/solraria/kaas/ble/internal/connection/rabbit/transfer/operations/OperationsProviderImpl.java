/*
 * Passes the two GATT operations straight to one RxAndroidBle connection, so SegProtocolImpl works
 * against the interface instead of the library.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations;

import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.UUID;

import javax.inject.Inject;

public final class OperationsProviderImpl implements OperationsProvider {
    private final RxBleConnection rxBleConnection;

    @Inject
    public OperationsProviderImpl(RxBleConnection rxBleConnection) {
        this.rxBleConnection = rxBleConnection;
    }

    @Override
    public Single<byte[]> writeCharacteristic(UUID characteristic, byte[] data) {
        return rxBleConnection.writeCharacteristic(characteristic, data);
    }

    @Override
    public Observable<byte[]> setupNotification(UUID characteristic) {
        // setupNotification emits one inner Observable once notifications are set up. flatMap
        // flattens it so callers get the notified values directly, and disposing the result also
        // disposes the setup.
        return rxBleConnection.setupNotification(characteristic)
                .flatMap(notifications -> notifications);
    }
}
