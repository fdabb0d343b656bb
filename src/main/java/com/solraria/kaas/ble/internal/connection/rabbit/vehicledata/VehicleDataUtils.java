/*
 * Builds and decodes vehicle-data frames for the rabbit vehicle-data BLE service. An outgoing
 * frame is a two-byte header, 0x01 followed by the operation code, then the mapper's encoded
 * payload, and the whole frame is capped at 244 bytes. Incoming notifications are selected by the
 * operation code at index 1, stripped of that header and handed to the mapper. Subscription
 * replies are also checked for per-item errors. The returned Rx functions and predicates work as
 * operators on the stream from receiveDataFromVehicleDataService.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

import com.solraria.kaas.ble.KaasBleProfile;
import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.exception.VehicleDataException;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.mapper.VehicleDataMapper;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataSubscriptionResponse;
import com.polidea.rxandroidble2.RxBleConnection;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

class VehicleDataUtils {
    private VehicleDataUtils() {
    }

    /**
     * Example: a 10-byte encoded request gives a 12-byte frame of 0x01, the GET_VALUES code and
     * the 10 payload bytes. The payload may be at most 242 bytes, or the length check throws
     * before anything is copied.
     */
    static byte[] buildGetRequest(VehicleDataMapper mapper, GetVehicleDataRequest request) {
        byte[] requestData = mapper.transformGetVehicleDataRequest(request);
        byte[] data = new byte[2 + requestData.length];
        checkDataLengthIsValid(data);

        data[0] = (byte) 0x01;
        data[1] = (byte) VehicleDataOperation.GET_VALUES.getValue();
        System.arraycopy(requestData, 0, data, 2, requestData.length);
        return data;
    }

    /**
     * Discovery carries no payload, so the frame is only the two-byte header and needs no length
     * check.
     */
    static byte[] buildDiscoverRequest() {
        return new byte[]{
                (byte) 0x01,
                (byte) VehicleDataOperation.DISCOVER.getValue()
        };
    }

    static byte[] buildSubscribeRequest(VehicleDataMapper mapper, SubscribeVehicleDataRequest request) {
        byte[] requestData = mapper.transformVehicleDataSubscriptionRequest(request);
        byte[] data = new byte[2 + requestData.length];
        checkDataLengthIsValid(data);

        data[0] = (byte) 0x01;
        data[1] = (byte) VehicleDataOperation.SUBSCRIBE.getValue();
        System.arraycopy(requestData, 0, data, 2, requestData.length);
        return data;
    }

    /**
     * Fails the stream by throwing VehicleDataException from the consumer as soon as any item
     * reports a non-zero status. A reply with no items passes.
     */
    static Consumer<VehicleDataSubscriptionResponse> checkIfResponseIsValid() {
        return response -> {
            boolean hasError = false;
            for(int i = 0; i < response.getItemSubscriptionResponses().size(); i++){
                int itemId = response.getItemSubscriptionResponses().keyAt(i);
                if(response.getItemSubscriptionResponses().get(itemId) != 0){
                    hasError = true;
                    break;
                }
            }
            if(hasError){
                throw new VehicleDataException("Some items are not available");
            }
        };
    }

    /**
     * Reads index 1, where the builders put the operation code. A frame shorter than two bytes
     * therefore throws ArrayIndexOutOfBoundsException instead of being filtered out.
     */
    static Predicate<byte[]> forOperationCode(VehicleDataOperation operationCode) {
        return value -> value[1] == operationCode.getValue();
    }

    static Function<byte[], VehicleDataResponse> toVehicleDataResponse(VehicleDataMapper mapper) {
        return mapper::transformGetVehicleDataResponse;
    }

    static Function<byte[], DiscoverVehicleDataResponse> toDiscoverVehicleDataResponse(VehicleDataMapper mapper) {
        return mapper::transformDiscoverVehicleDataResponse;
    }

    /**
     * Drops the same two header bytes the builders prepend, so the mappers see only the payload.
     */
    static Function<byte[], byte[]> removeHeaderFromResponse() {
        return value -> Utils.removeFirstBytes(2, value);
    }

    static Function<byte[], VehicleDataSubscriptionResponse> toVehicleDataSubscriptionResponse(VehicleDataMapper mapper) {
        return mapper::transformVehicleDataSubscriptionResponse;
    }

    static void checkDataLengthIsValid(byte[] data) {
        // 244 is the MTU size that ConnectionModule provides for the supported device types. The
        // check covers the full frame, header included.
        if (data.length > 244) {
            throw new VehicleDataException("Request is exceeding the max MTU size");
        }
    }

    /**
     * setupNotification emits an inner Observable once notifications are enabled; flatMap flattens
     * it into one stream of raw notification payloads.
     */
    static Observable<byte[]> receiveDataFromVehicleDataService(RxBleConnection rxBleConnection) {
        return rxBleConnection.setupNotification(KaasBleProfile.Rabbit.VehicleDataService.VDS_RX_CHARACTERISTIC_UUID)
                .flatMap(notificationObservable -> notificationObservable);
    }
}
