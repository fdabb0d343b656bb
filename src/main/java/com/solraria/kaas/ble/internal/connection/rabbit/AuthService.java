package com.solraria.kaas.ble.internal.connection.rabbit;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Secure-channel records over the auth characteristics.
 */
public interface AuthService {

    /**
     * Writes one record; emits it once written.
     */
    Single<byte[]> send(byte[] data);

    /**
     * The records the box sends.
     */
    Flowable<byte[]> receive();
}
