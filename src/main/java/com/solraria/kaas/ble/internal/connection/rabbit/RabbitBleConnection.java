/*
 * Holds the three services that ConnectionFactory builds for a Rabbit box, each set once in the
 * constructor. A caller reaches them through the getters, since KaasBleConnection itself declares
 * none; only this class carries vehicle data.
 */
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.KaasBleConnection;

/**
 * A connection to a Rabbit box: transfer, auth and vehicle data.
 */
public final class RabbitBleConnection implements KaasBleConnection {
    private final TransferService transferService;
    private final AuthService authService;
    private final VehicleDataService vehicleDataService;

    public RabbitBleConnection(TransferService transferService, AuthService authService,
                               VehicleDataService vehicleDataService) {
        this.transferService = transferService;
        this.authService = authService;
        this.vehicleDataService = vehicleDataService;
    }

    public TransferService getTransferService() {
        return transferService;
    }

    public AuthService getAuthService() {
        return authService;
    }

    public VehicleDataService getVehicleDataService() {
        return vehicleDataService;
    }
}
