package com.solraria.kaas.core.security;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Transport of the Desfire exchange to and from the vehicle.
 */
public interface DesfireCommunication {
    Single<DesfireWriteDataResponse> writeData(DesfireWriteDataRequest request);

    /**
     * DesfireSessionHandlerImpl subscribes to this again on every authenticate, after dropping the
     * previous subscription.
     */
    Flowable<DesfireDataContainer> dataReceived();
}
