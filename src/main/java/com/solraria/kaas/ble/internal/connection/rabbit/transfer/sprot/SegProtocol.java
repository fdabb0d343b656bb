package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

import io.reactivex.Completable;
import io.reactivex.Flowable;

import java.util.UUID;

/**
 * Carries messages of any length over a characteristic, in segments of at most one write.
 */
public interface SegProtocol {

    /**
     * Completes once every segment of the message has been written, in order.
     */
    Completable send(UUID characteristic, byte[] message);

    Flowable<byte[]> receive(UUID characteristic);
}
