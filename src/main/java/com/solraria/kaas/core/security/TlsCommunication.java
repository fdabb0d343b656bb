package com.solraria.kaas.core.security;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Transport of the raw TLS records to and from the vehicle.
 */
public interface TlsCommunication {
    Single<TlsWriteDataResponse> writeData(TlsWriteDataRequest request);

    /**
     * PrefixedCommandChannel maps every payload of this stream. When its prefix is enabled, an
     * empty payload throws in its prefix check.
     */
    Flowable<TlsDataContainer> dataReceived();
}
