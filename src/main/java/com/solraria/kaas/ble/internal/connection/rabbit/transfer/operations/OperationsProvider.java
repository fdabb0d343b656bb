package com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.UUID;

/**
 * The GATT operations the services run on their connection.
 */
public interface OperationsProvider {

    /**
     * One GATT write; SegProtocol splits longer messages so each segment fits this call.
     */
    Single<byte[]> writeCharacteristic(UUID characteristic, byte[] data);

    /**
     * The values the characteristic notifies, while subscribed.
     */
    Observable<byte[]> setupNotification(UUID characteristic);
}
