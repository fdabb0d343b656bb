/*
 * Supplies the dependency graph for one open BLE connection. The module is built with a live
 * RxBleConnection and a device type, hands the connection out unchanged, and derives the MTU size
 * from the type. Each rabbit service, transfer, segmentation and queue interface is bound to its
 * Impl class, which Dagger builds from that class's own injectable constructor. Only the
 * connection and the MTU value depend on which device the module was created for.
 */
package com.solraria.kaas.ble.internal.connection;

import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.ble.internal.connection.rabbit.AuthService;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.auth.AuthServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.TransferServiceImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProvider;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.operations.OperationsProviderImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueue;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.serialization.TransferOperationQueueImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocol;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolImpl;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.VehicleDataServiceImpl;
import com.polidea.rxandroidble2.RxBleConnection;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module
public class ConnectionModule {
    /**
     * Shared by every consumer in the graph; nothing in this module opens or closes it.
     */
    private final RxBleConnection rxBleConnection;
    private final KaasDevice.Type type;

    public ConnectionModule(RxBleConnection rxBleConnection, KaasDevice.Type type) {
        this.rxBleConnection = rxBleConnection;
        this.type = type;
    }

    @Provides
    RxBleConnection provideRxBleConnection() {
        return rxBleConnection;
    }

    @Provides
    @Named(NamedInteger.MTU_SIZE)
    int provideMaxMtuSize() {
        // Only Rabbit and RemoteCloudKeyGenTwo are accepted. Any other type throws when this
        // binding is resolved, not when the module is constructed, and a null type makes the enum
        // switch throw NullPointerException.
        switch (type) {
            case Rabbit:
            case RemoteCloudKeyGenTwo:
                // The same 244-byte ceiling that VehicleDataUtils.checkDataLengthIsValid enforces
                // on outgoing request frames.
                return 244;
            default:
                throw new IllegalArgumentException("Device not compatible");
        }
    }

    @Provides
    AuthService provideAuthService(AuthServiceImpl service) {
        return service;
    }

    @Provides
    TransferService provideTransferService(TransferServiceImpl service) {
        return service;
    }

    @Provides
    SegProtocol provideSegProtocol(SegProtocolImpl service) {
        return service;
    }

    @Provides
    VehicleDataService provideVehicleDataService(VehicleDataServiceImpl service) {
        return service;
    }

    @Provides
    OperationsProvider provideOperationsProvider(OperationsProviderImpl operationsProvider) {
        return operationsProvider;
    }

    @Provides
    TransferOperationQueue provideTransferOperationQueue(TransferOperationQueueImpl operationQueue) {
        return operationQueue;
    }

    public class NamedInteger {
        public static final String MTU_SIZE = "integer_mtu_size";

        private NamedInteger() {
        }
    }
}
