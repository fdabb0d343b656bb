/*
 * Holds the transfer and auth services of one connection and hands them out unchanged; it creates
 * neither itself.
 */
package com.solraria.kaas.ble.internal.connection.rcktwo;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;

/**
 * A connection to an RCK 2.0 box: transfer and auth, no vehicle data.
 */
public final class RckTwoBleConnection implements KaasBleConnection {
    private final TransferService transferService;
    private final AuthService authService;

    /**
     * Both services are stored without a null check, so the getters return whatever was passed,
     * null included.
     */
    public RckTwoBleConnection(TransferService transferService, AuthService authService) {
        this.transferService = transferService;
        this.authService = authService;
    }

    public TransferService getTransferService() {
        return transferService;
    }

    public AuthService getAuthService() {
        return authService;
    }
}
