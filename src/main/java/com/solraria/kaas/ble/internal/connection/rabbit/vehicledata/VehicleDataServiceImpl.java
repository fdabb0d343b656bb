/*
 * Talks to the vehicle-data service of a box over raw GATT. Request frames are written to the
 * transmit characteristic, and replies are picked out of the receive notifications by their
 * operation before the mapper decodes them. discoverVehicleData and requestVehicleData both go
 * through request, which yields one reply. vehicleDataReceived yields a stream instead: it shares
 * one notification stream between the incoming values and the subscribe reply, and writes the
 * subscribe frame alongside them.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

import com.polidea.rxandroidble2.RxBleConnection;
import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper.VehicleDataMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

import javax.inject.Inject;

/**
 * Each request is one frame written to VDS-TX; the reply is the next VDS-RX frame of the same
 * operation.
 */
public final class VehicleDataServiceImpl implements VehicleDataService {
    private final RxBleConnection rxBleConnection;
    private final VehicleDataMapper mapper;

    @Inject
    public VehicleDataServiceImpl(RxBleConnection rxBleConnection, VehicleDataMapper mapper) {
        this.rxBleConnection = rxBleConnection;
        this.mapper = mapper;
    }

    @Override
    public Single<DiscoverVehicleDataResponse> discoverVehicleData() {
        return request(VehicleDataUtils::buildDiscoverRequest, VehicleDataOperation.DISCOVER)
                .map(VehicleDataUtils.toDiscoverVehicleDataResponse(mapper));
    }

    @Override
    public Single<VehicleDataResponse> requestVehicleData(GetVehicleDataRequest request) {
        return request(() -> VehicleDataUtils.buildGetRequest(mapper, request), VehicleDataOperation.GET_VALUES)
                .map(VehicleDataUtils.toVehicleDataResponse(mapper));
    }

    @Override
    public Flowable<VehicleDataResponse> vehicleDataReceived(SubscribeVehicleDataRequest request) {
        // share lets the values branch and the subscribe-reply branch use one notification
        // subscription. Both subscribe inside the merge below, before the subscribe frame is
        // written.
        Observable<byte[]> frames = VehicleDataUtils.receiveDataFromVehicleDataService(rxBleConnection).share();
        Observable<VehicleDataResponse> values = frames
                .filter(VehicleDataUtils.forOperationCode(VehicleDataOperation.GET_VALUES))
                .map(VehicleDataUtils.removeHeaderFromResponse())
                .map(VehicleDataUtils.toVehicleDataResponse(mapper));
        // With no request nothing is written; the caller only listens for value frames the box
        // already sends.
        if (request == null) {
            return values.toFlowable(BackpressureStrategy.BUFFER);
        }
        // The subscribe reply adds no items. If the validity check throws, the merged stream
        // errors, and that ends the values as well.
        Observable<VehicleDataResponse> subscription = frames
                .filter(VehicleDataUtils.forOperationCode(VehicleDataOperation.SUBSCRIBE))
                .map(VehicleDataUtils.removeHeaderFromResponse())
                .map(VehicleDataUtils.toVehicleDataSubscriptionResponse(mapper))
                .doOnNext(VehicleDataUtils.checkIfResponseIsValid())
                .ignoreElements()
                .toObservable();
        // merge errors as soon as any source errors, so a failed write ends the stream. A
        // successful write completes empty and leaves the values flowing.
        return Observable.merge(values, subscription, write(() -> VehicleDataUtils.buildSubscribeRequest(mapper, request)))
                .toFlowable(BackpressureStrategy.BUFFER);
    }

    /**
     * The reply is listened for before the frame is written.
     */
    private Single<byte[]> request(Callable<byte[]> frame, VehicleDataOperation operation) {
        // firstOrError takes the first matching reply and then disposes the listener. The write
        // branch emits nothing, so it can only add an error. If notifications complete before any
        // reply, the Single fails with NoSuchElementException.
        return Observable.merge(
                VehicleDataUtils.receiveDataFromVehicleDataService(rxBleConnection)
                        .filter(VehicleDataUtils.forOperationCode(operation))
                        .map(VehicleDataUtils.removeHeaderFromResponse()),
                write(frame))
                .firstOrError();
    }

    /**
     * The frame is built inside fromCallable, so nothing is built until subscription, and a mapper
     * exception becomes an error of the stream instead of a throw at assembly.
     */
    private <T> Observable<T> write(Callable<byte[]> frame) {
        return Single.fromCallable(frame)
                .flatMap(data -> rxBleConnection.writeCharacteristic(KaasBleProfile.Rabbit.VehicleDataService.VDS_TX_CHARACTERISTIC_UUID, data))
                .ignoreElement()
                .toObservable();
    }
}
