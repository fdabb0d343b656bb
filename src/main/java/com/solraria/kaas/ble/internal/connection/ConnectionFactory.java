/*
 * Wires the objects of one BLE connection. One SegProtocol over the RxBleConnection is shared by
 * the transfer and auth services, and the box type decides which connection object wraps them.
 * Each built object is passed through the matching provide method of ConnectionModule, and the
 * value that method returns is the one used.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.auth.AuthServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProviderImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueueImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper.VehicleDataMapper;
import com.solraria.kaas.ble.internal.connection.rcktwo.RckTwoBleConnection;

/**
 * Builds the services of one connection from its ConnectionModule, by hand in place of a generated
 * component.
 */
public final class ConnectionFactory {
    private ConnectionFactory() {
    }

    public static KaasBleConnection create(ConnectionModule module, KaasDevice.Type type) {
        // One SegProtocol instance, built on the module's operations provider and max MTU size,
        // serves both transfer and auth records, so both go through the same segmentation layer.
        SegProtocol segProtocol = module.provideSegProtocol(new SegProtocolImpl(
                module.provideOperationsProvider(new OperationsProviderImpl(module.provideRxBleConnection())),
                module.provideMaxMtuSize()));
        TransferService transferService = module.provideTransferService(
                new TransferServiceImpl(segProtocol, module.provideTransferOperationQueue(new TransferOperationQueueImpl())));
        AuthService authService = module.provideAuthService(new AuthServiceImpl(segProtocol));

        // An RCK 2.0 box gets only transfer and auth; no vehicle-data service is built for it.
        if (type == KaasDevice.Type.RemoteCloudKeyGenTwo) {
            return new RckTwoBleConnection(transferService, authService);
        }
        // Every other type, so Rabbit, also gets the vehicle-data service, which is handed the
        // RxBleConnection directly rather than the SegProtocol.
        return new RabbitBleConnection(transferService, authService, module.provideVehicleDataService(
                new VehicleDataServiceImpl(module.provideRxBleConnection(), new VehicleDataMapper())));
    }
}
