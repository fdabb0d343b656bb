package com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization;

import io.reactivex.Single;

/**
 * Runs the operations given to it one at a time, in the order they are subscribed.
 */
public interface TransferOperationQueue {

    <T> Single<T> queue(Single<T> operation);
}
