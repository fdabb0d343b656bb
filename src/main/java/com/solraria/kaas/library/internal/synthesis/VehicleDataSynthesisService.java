/*
 * Serves item reads, item discovery and change subscriptions from the vehicle data service of a
 * rabbit BLE connection, converting between the library's request and response types and those of
 * the BLE layer. synthesize and subscribeSynthesis build a BLE request, sometimes from a discovery
 * result first. Each BLE response is then mapped through toSynthesisResponse, which turns the
 * keyed item lists into SynthesisObject lists, converting timestamps and units.
 */
package com.solraria.kaas.library.internal.synthesis;

import android.util.SparseArray;

import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.RabbitBleConnection;
import com.solraria.kaas.ble.internal.connection.rabbit.VehicleDataService;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.GetVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscribeVehicleDataRequest;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request.SubscriptionOptions;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.DiscoverVehicleDataResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataItemResponse;
import com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response.VehicleDataResponse;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisChangedOptions;
import com.solraria.kaas.library.external.SynthesisChangedRequest;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.Unit;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

public final class VehicleDataSynthesisService implements SynthesisService {

    @Inject
    public VehicleDataSynthesisService() {
    }

    @Override
    public final Single<SynthesisResponse> synthesize(KaasBleConnection connection, SynthesisRequest request) {

        // Any connection type other than RabbitBleConnection fails here with ClassCastException,
        // as in the other two methods.
        VehicleDataService vehicleDataService = ((RabbitBleConnection) connection).getVehicleDataService();

        Single<GetVehicleDataRequest> getRequest;

        // Without a request, every discovered item is read: discovery runs first and toGetRequest
        // builds the read from its item list. With a request, only the request's items are read.
        if (com.solraria.kaas.library.Checks.isAbsent(request)) {
            getRequest = vehicleDataService.discoverVehicleData()
                    .map(VehicleDataSynthesisService::toGetRequest);
        } else {
            getRequest = Single.just(new GetVehicleDataRequest(5, request.getItemList()));
        }

        return getRequest
                .flatMap(vehicleDataService::requestVehicleData)
                .map(VehicleDataSynthesisService::toSynthesisResponse);
    }

    @Override
    public final Single<List<Item>> discoverItems(KaasBleConnection connection) {

        return ((RabbitBleConnection) connection)
                .getVehicleDataService()
                .discoverVehicleData()
                .map(VehicleDataSynthesisService::toItems);
    }

    @Override
    public final Flowable<SynthesisResponse> subscribeSynthesis(KaasBleConnection connection, SynthesisChangedRequest request) {

        VehicleDataService vehicleDataService = ((RabbitBleConnection) connection).getVehicleDataService();

        // Stays null when no request is given, and null is then passed straight to
        // vehicleDataReceived.
        SubscribeVehicleDataRequest subscribeRequest = null;

        if (com.solraria.kaas.library.Checks.isPresent(request)) {

            subscribeRequest = new SubscribeVehicleDataRequest();

            SparseArray<SynthesisChangedOptions> itemSynthesisChanged = request.getItemSynthesisChanged();

            // Each item gets its own on-change option carrying the request's high and low
            // thresholds, on-change flag and period, keyed by the SparseArray key as the item id.
            for (int i = 0; i < itemSynthesisChanged.size(); i++) {

                Integer itemID = itemSynthesisChanged.keyAt(i);
                // SparseArray keys are unique, so each item id is added to the subscribe request
                // once.
                SynthesisChangedOptions changedOptions = itemSynthesisChanged.get(itemID);

                SubscriptionOptions subscriptionOptions = SubscriptionOptions.buildOnChangeOption();
                subscriptionOptions.setHighThreshold(changedOptions.getHighThreshold());
                subscriptionOptions.setLowThreshold(changedOptions.getLowThreshold());
                subscriptionOptions.setOnChange(changedOptions.getOnChange());
                subscriptionOptions.setPeriod(changedOptions.getPeriod());

                subscribeRequest.addItemSubscription(itemID, subscriptionOptions);
            }
        }

        return vehicleDataService.vehicleDataReceived(subscribeRequest)
                .map(VehicleDataSynthesisService::toSynthesisResponse);
    }

    /**
     * Builds a read request for every discovered item id, in discovery order; an empty discovery
     * list gives a request with no items.
     */
    private static GetVehicleDataRequest toGetRequest(DiscoverVehicleDataResponse response) throws Exception {
        GetVehicleDataRequest getVehicleDataRequest = new GetVehicleDataRequest(3);

        for (Long item : response.getItemList()) {
            getVehicleDataRequest.addItem(item);
        }

        return getVehicleDataRequest;
    }

    /**
     * Converts each discovered id with Item.valueOf, keeping discovery order; duplicate ids in the
     * response stay duplicated.
     */
    private static List<Item> toItems(DiscoverVehicleDataResponse response) throws Exception {

        List<Item> items = new ArrayList<>();

        for (Long item : response.getItemList()) {
            items.add(Item.valueOf(item));
        }

        return items;
    }

    /**
     * Walks the SparseArray of item responses: each key becomes an Item, and each entry in its
     * list becomes one SynthesisObject, so an item with several readings keeps all of them, in
     * order.
     */
    private static SynthesisResponse toSynthesisResponse(VehicleDataResponse response) throws Exception {

        SynthesisResponse synthesisResponse = new SynthesisResponse();

        for (int i = 0; i < response.getVehicleDataItems().size(); i++) {

            int key = response.getVehicleDataItems().keyAt(i);
            List<VehicleDataItemResponse> vehicleDataItemResponses = response.getVehicleDataItems().get(key);

            List<SynthesisObject> synthesisObjectList = new ArrayList<>();

            for (VehicleDataItemResponse itemResponse : vehicleDataItemResponses) {

                SynthesisObject synthesisObject = new SynthesisObject();
                synthesisObject.setError(itemResponse.getError());
                synthesisObject.setValue(itemResponse.getValue());

                // Timestamp and unit are set only when present. For example, a timestamp of 90
                // seconds becomes a DateTime 90000 milliseconds after the epoch.
                if (com.solraria.kaas.library.Checks.isPresent(itemResponse.getTimestamp())) {
                    // timestamp arrives in seconds, DateTime expects milliseconds
                    synthesisObject.setTimestamp(new DateTime(itemResponse.getTimestamp() * 1000L));
                }

                if (com.solraria.kaas.library.Checks.isPresent(itemResponse.getUnit())) {
                    synthesisObject.setUnit(Unit.valueOf(itemResponse.getUnit()));
                }

                synthesisObjectList.add(synthesisObject);
            }

            synthesisResponse.addItem(Item.valueOf(key), synthesisObjectList);
        }

        return synthesisResponse;
    }
}
