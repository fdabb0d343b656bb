/*
 * Sends and receives auth records through the shared SegProtocol, on the auth TX and RX
 * characteristics.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.auth;

import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;

import io.reactivex.Flowable;
import io.reactivex.Single;

import javax.inject.Inject;

public final class AuthServiceImpl implements AuthService {
    private final SegProtocol segProtocol;

    @Inject
    public AuthServiceImpl(SegProtocol segProtocol) {
        this.segProtocol = segProtocol;
    }

    @Override
    public Single<byte[]> send(byte[] data) {
        // The write's Completable becomes a Single of the same bytes, so the caller gets back what
        // it sent once the write has finished, and a failed write fails the Single.
        return segProtocol.send(KaasBleProfile.Rabbit.AuthService.AUTH_TX_CHARACTERISTIC_UUID, data)
                .toSingleDefault(data);
    }

    @Override
    public Flowable<byte[]> receive() {
        return segProtocol.receive(KaasBleProfile.Rabbit.AuthService.AUTH_RX_CHARACTERISTIC_UUID);
    }
}
