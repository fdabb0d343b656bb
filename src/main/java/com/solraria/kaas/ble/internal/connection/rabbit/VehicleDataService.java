package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Vehicle data over the vehicle-data characteristics.
 */
public interface VehicleDataService {

    /**
     * VehicleDataServiceImpl uses the RxBleConnection directly, without the SegProtocol of
     * transfer and auth.
     */
    Single<DiscoverVehicleDataResponse> discoverVehicleData();

    /**
     * One response per request.
     */
    Single<VehicleDataResponse> requestVehicleData(GetVehicleDataRequest request);

    /**
     * Subscribes to the items of the request (none when it is null) and emits the values the box
     * then sends.
     */
    Flowable<VehicleDataResponse> vehicleDataReceived(SubscribeVehicleDataRequest request);
}
