/*
 * Turns the selected virtual key into one vehicle data reading over the key's Bluetooth
 * connection. apply finds the device by the key's Bluetooth name, picks a synthesis controller by
 * the key's module type and calls fetchVehicleData. That method packs the requested item values
 * into size-limited SynthesisRequests, runs them one after another on that connection and gathers
 * all responses into one list. buildResponse then folds the list into a single
 * VehicleDataResponse, converting values to typed items and decoding packed door, lock and window
 * bits with the helpers on GetVehicleDataUseCase.
 */
package com.solraria.kaas.library.usecase;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.ble.KaasBleConnection;
import com.solraria.kaas.ble.KaasDevice;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.Checks;
import com.solraria.kaas.library.exception.ble.KaaSBleException;
import com.solraria.kaas.library.external.DataItem;
import com.solraria.kaas.library.external.Item;
import com.solraria.kaas.library.external.SynthesisObject;
import com.solraria.kaas.library.external.SynthesisRequest;
import com.solraria.kaas.library.external.SynthesisResponse;
import com.solraria.kaas.library.external.VehicleDataResponse;
import com.solraria.kaas.library.internal.synthesis.NotImplementedSynthesisService;
import com.solraria.kaas.library.internal.synthesis.SynthesisService;
import com.solraria.kaas.library.internal.synthesis.VehicleDataSynthesisService;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class VehicleDataFunction implements Function<VirtualKeyPrivate, SingleSource<VehicleDataResponse>> {

    /**
     * Requested groups; each DataItem carries SizedItems whose size counts toward the per-request
     * limit in fetchVehicleData.
     */
    private DataItem[] items;
    private KaasBleClient bleClient;
    private List<SynthesisService> controllers;

    VehicleDataFunction(KaasBleClient bleClient, List<SynthesisService> controllers, DataItem[] items) {
        this.bleClient = bleClient;
        this.controllers = controllers;
        this.items = items;
    }

    @Override
    public SingleSource<VehicleDataResponse> apply(VirtualKeyPrivate vkPrivate) throws Exception {
        KaasDevice device = bleClient.getKaasDevice(vkPrivate.getBluetoothName());
        // Thrown inside the flatMap mapper, so it reaches the subscriber as an error signal rather
        // than escaping to the caller of buildSingle.
        if (Checks.isNull(device)) {
            throw new KaaSBleException("No active connection or device not scanned");
        }
        // One connection is taken here and shared by every request of this call.
        KaasBleConnection bleConnection = device.getKaasBleConnection();
        // The first matching controller wins: a RABBIT key needs a VehicleDataSynthesisService and
        // a MOUSE key a NotImplementedSynthesisService. Any other module type, or no controller of
        // the needed class, falls through to the error below.
        for (SynthesisService controller : controllers) {
            if (controller instanceof VehicleDataSynthesisService && vkPrivate.getSharedDeviceModuleType() == ModuleType.RABBIT) {
                return fetchVehicleData(bleConnection, controller);
            } else if (controller instanceof NotImplementedSynthesisService && vkPrivate.getSharedDeviceModuleType() == ModuleType.MOUSE) {
                return fetchVehicleData(bleConnection, controller);
            }
        }
        return Single.error(new IllegalArgumentException("Implementation not available"));
    }

    private Single<VehicleDataResponse> fetchVehicleData(KaasBleConnection connection, SynthesisService controller) {
        List<SynthesisRequest> synthesisRequests = new ArrayList<>();
        SynthesisRequest request = new SynthesisRequest();
        // Items are split over several requests so that each stays below 245 size units
        int requestResourcesSize = 1;
        // The running size starts at 1 before any item, and the reset below keeps that same base
        // of 1 plus the item's size.
        for (DataItem dataItem : items) {
            for (DataItem.SizedItem item : dataItem.dataItems) {
                // Skips a value already in the request being filled; values in earlier, already
                // flushed requests are not checked here.
                if (request.getItemList().contains(item.item.getValue())) continue;
                // Worked example with sizes 100, 100, 100: the total goes 101, 201, then 301,
                // which reaches 245, so the first two items go out as one request and the third
                // starts a new one counted at 101.
                requestResourcesSize += item.size;
                // The current request is flushed before the item that reached the limit is added.
                // That item then opens the new request and counts toward its size.
                if (requestResourcesSize >= 245) {
                    synthesisRequests.add(request);
                    request = new SynthesisRequest();
                    requestResourcesSize = 1 + item.size;
                }
                request.addItem(item.item.getValue());
            }
        }
        // The last request is added only if it holds items, so an empty items array yields no
        // requests at all.
        if (!request.getItemList().isEmpty()) {
            synthesisRequests.add(request);
        }
        List<Single<SynthesisResponse>> resultSingles = new ArrayList<>();
        for (SynthesisRequest req : synthesisRequests)
            resultSingles.add(controller.synthesize(connection, req));
        // Single.concat subscribes to the Singles in list order, each after the previous one
        // succeeds, so the requests run one after another and an error from any of them ends the
        // chain. buffer with the request count collects every response into one list in request
        // order, and singleOrError turns that list into the value buildResponse maps.
        return Single.concat(resultSingles)
                .buffer(synthesisRequests.size())
                .singleOrError()
                .map(VehicleDataFunction::buildResponse);
    }

    /**
     * Merges all responses into one VehicleDataResponse. For the same Item in several responses, a
     * later entry replaces most fields, while tyre pressure and the three status fields keep the
     * object made first and update it.
     */
    private static VehicleDataResponse buildResponse(List<SynthesisResponse> synthesisResponseList) throws Exception {
        VehicleDataResponse vehicleDataResponse = new VehicleDataResponse();
        for (SynthesisResponse response : synthesisResponseList) {
            for (Map.Entry<Item, List<SynthesisObject>> entry : response.getSynthesisResponseItems().entrySet()) {
                Item item = entry.getKey();
                VehicleDataResponse.BaseItem baseItem = null;
                List<SynthesisObject> synthesisObjects = entry.getValue();
                // Reduces one item's objects to a single baseItem: among Float values the largest
                // is kept, with its own timestamp, unit and error, while for other types each
                // object replaces the previous one, so the last wins. An empty list leaves
                // baseItem null and the item is skipped.
                for (SynthesisObject synthesisObject : synthesisObjects) {
                    if (synthesisObject.getValue() instanceof Float) {
                        if (Checks.isNull(baseItem)) {
                            baseItem = new VehicleDataResponse.FloatItem(((Float) synthesisObject.getValue()), synthesisObject.getTimestamp(), synthesisObject.getUnit(), synthesisObject.getError());
                        } else if ((Float) synthesisObject.getValue() > (Float) baseItem.getValue()) {
                            baseItem = new VehicleDataResponse.FloatItem(((Float) synthesisObject.getValue()), synthesisObject.getTimestamp(), synthesisObject.getUnit(), synthesisObject.getError());
                        }
                    } else if (synthesisObject.getValue() instanceof Long) {
                        baseItem = new VehicleDataResponse.LongItem(((Long) synthesisObject.getValue()), synthesisObject.getTimestamp(), synthesisObject.getUnit(), synthesisObject.getError());
                    } else if (synthesisObject.getValue() instanceof Integer) {
                        baseItem = new VehicleDataResponse.IntegerItem(((Integer) synthesisObject.getValue()), synthesisObject.getTimestamp(), synthesisObject.getUnit(), synthesisObject.getError());
                    } else if (synthesisObject.getValue() instanceof String) {
                        baseItem = new VehicleDataResponse.StringItem(((String) synthesisObject.getValue()), synthesisObject.getTimestamp(), synthesisObject.getUnit(), synthesisObject.getError());
                    } else if (synthesisObject.getValue() instanceof Boolean) {
                        baseItem = new VehicleDataResponse.BooleanItem((Boolean) synthesisObject.getValue(), synthesisObject.getTimestamp(), synthesisObject.getUnit(), (synthesisObject.getError()));
                    } else if (synthesisObject.getValue() instanceof List) {
                        baseItem = new VehicleDataResponse.FloatArrayItem((List<Float>) synthesisObject.getValue(), synthesisObject.getTimestamp(), synthesisObject.getUnit(), synthesisObject.getError());
                    } else {
                        baseItem = new VehicleDataResponse.BaseItem<>(synthesisObject.getValue(), synthesisObject.getTimestamp(), synthesisObject.getUnit(), synthesisObject.getError());
                    }
                }
                // Items with a nonzero error code are dropped and leave their response field as it
                // was.
                if (!Checks.isNull(baseItem) && baseItem.getError() == 0) {
                    switch (item) {
                        case ITEM_IGNITIONSTATUS:
                            if (baseItem instanceof VehicleDataResponse.FloatItem) {
                                // A Float ignition value is rounded to the nearest integer, so
                                // 1.6f becomes 2 and 1.4f becomes 1; other item types are stored
                                // unchanged.
                                vehicleDataResponse.ignitionStatus = new VehicleDataResponse.IgnitionStatus(new VehicleDataResponse.IntegerItem(Math.round(((Float) baseItem.getValue())), baseItem.getTime(), baseItem.getUnit(), baseItem.getError()));
                            } else {
                                vehicleDataResponse.ignitionStatus = new VehicleDataResponse.IgnitionStatus(baseItem);
                            }
                            break;
                        case ITEM_FUELLEVEL:
                            vehicleDataResponse.fuelLevel = new VehicleDataResponse.FuelLevel(baseItem);
                            break;
                        case ITEM_GAS_LEVEL:
                            vehicleDataResponse.gasLevel = new VehicleDataResponse.GasLevel(baseItem);
                            break;
                        case ITEM_STATEOFCHARGE:
                            vehicleDataResponse.stateOfCharge = new VehicleDataResponse.StateOfCharge(baseItem);
                            break;
                        case ITEM_ANON0:
                            // ITEM_ANON0 fills the transmission position only if nothing set it
                            // yet, while ITEM_TRANSMISSION below always overwrites it, so a
                            // transmission reading wins over an ITEM_ANON0 one in either order.
                            if (Checks.isNull(vehicleDataResponse.transmissionPosition)) {
                                if (baseItem instanceof VehicleDataResponse.FloatItem) {
                                    baseItem = new VehicleDataResponse.IntegerItem(Math.round((Float) baseItem.getValue()) , baseItem.getTime(), baseItem.getUnit(), baseItem.getError());
                                }
                                vehicleDataResponse.transmissionPosition = new VehicleDataResponse.TransmissionPosition(baseItem);
                            }
                            break;
                        case ITEM_TRANSMISSION:
                            if (baseItem instanceof VehicleDataResponse.FloatItem) {
                                baseItem = new VehicleDataResponse.IntegerItem(Math.round((Float) baseItem.getValue()) , baseItem.getTime(), baseItem.getUnit(), baseItem.getError());
                            }
                            vehicleDataResponse.transmissionPosition = new VehicleDataResponse.TransmissionPosition(baseItem);
                            break;
                        case ITEM_BATTERYVOLTAGE:
                            vehicleDataResponse.batteryVoltage = new VehicleDataResponse.BatteryVoltage(baseItem);
                            break;
                        case ITEM_BATTERYCAPACITY:
                            vehicleDataResponse.batteryCapacity = new VehicleDataResponse.BatteryCapacity(baseItem);
                            break;
                        case ITEM_ENGINEOIL_REMAININGLIFE:
                            vehicleDataResponse.remainingEngineOilLife = new VehicleDataResponse.RemainingEngineOilLife(baseItem);
                            break;
                        case ITEM_COOLANTTEMPERATURE:
                            vehicleDataResponse.coolantTemperature = new VehicleDataResponse.CoolantTemperature(baseItem);
                            break;
                        case ITEM_ENGINESPEED:
                            vehicleDataResponse.engineSpeed = new VehicleDataResponse.EngineSpeed(baseItem);
                            break;
                        case ITEM_VEHICLESPEED:
                            vehicleDataResponse.vehicleSpeed = new VehicleDataResponse.VehicleSpeed(baseItem);
                            break;
                        case ITEM_GNSS_POSITION:
                            // A position that is not a FloatArrayItem is replaced by an empty list
                            // with the same time, unit and error, so gpsLocation holds a list
                            // value in both cases.
                            if (!(baseItem instanceof VehicleDataResponse.FloatArrayItem)) {
                                baseItem = new VehicleDataResponse.BaseItem<>(Arrays.asList(), baseItem.getTime(),
                                        baseItem.getUnit(), baseItem.getError());
                            }
                            vehicleDataResponse.gpsLocation = new VehicleDataResponse.GpsLocation(baseItem);
                            break;
                        case ITEM_ODOMETER:
                            vehicleDataResponse.odometer = new VehicleDataResponse.Odometer(baseItem);
                            break;
                        case ITEM_TYREPRESSUREFRONTLEFT:
                            // The first tyre reading creates TirePressure from its own item; later
                            // corners reuse that object and only set their value, which is cast to
                            // Float and must therefore come from a Float reading.
                            if (Checks.isNull(vehicleDataResponse.tirePressure)) {
                                vehicleDataResponse.tirePressure = new VehicleDataResponse.TirePressure(baseItem);
                            }
                            vehicleDataResponse.tirePressure.setFrontLeft((Float) baseItem.getValue());
                            break;
                        case ITEM_TYREPRESSUREFRONTRIGHT:
                            if (Checks.isNull(vehicleDataResponse.tirePressure)) {
                                vehicleDataResponse.tirePressure = new VehicleDataResponse.TirePressure(baseItem);
                            }
                            vehicleDataResponse.tirePressure.setFrontRight((Float) baseItem.getValue());
                            break;
                        case ITEM_TYREPRESSUREREARLEFT:
                            if (Checks.isNull(vehicleDataResponse.tirePressure)) {
                                vehicleDataResponse.tirePressure = new VehicleDataResponse.TirePressure(baseItem);
                            }
                            vehicleDataResponse.tirePressure.setRearLeft((Float) baseItem.getValue());
                            break;
                        case ITEM_TYREPRESSUREREARRIGHT:
                            if (Checks.isNull(vehicleDataResponse.tirePressure)) {
                                vehicleDataResponse.tirePressure = new VehicleDataResponse.TirePressure(baseItem);
                            }
                            vehicleDataResponse.tirePressure.setRearRight((Float) baseItem.getValue());
                            break;
                        case ITEM_DOORS_CLOSE_STATUS:
                            // Created from the first reading only; later readings decode into the
                            // same object, and since all 8 positions are written each time, a
                            // position a later reading lacks becomes NOT_AVAILABLE again.
                            if (Checks.isNull(vehicleDataResponse.doorsCloseStatus)) {
                                vehicleDataResponse.doorsCloseStatus = new VehicleDataResponse.DoorsCloseStatus(baseItem);
                            }
                            VehicleDataResponse.DoorsCloseStatus doorsCloseStatus = vehicleDataResponse.doorsCloseStatus;

                            // For 259, characters 0 and 1 are set in the first half and only
                            // character 0 in the second, so index 0 (setOneDoor) becomes OPEN,
                            // index 1 (front left) CLOSED and indices 2 to 6 NOT_AVAILABLE, while
                            // index 7 changes nothing.
                            char[] closeStatus = GetVehicleDataUseCase.toBinaryChars(baseItem);
                            char[] firstHalf = GetVehicleDataUseCase.firstHalf(closeStatus);
                            char[] secondHalf = GetVehicleDataUseCase.secondHalf(closeStatus);

                            for (int i = 0; i < firstHalf.length; i++) {
                                if (firstHalf[i] == '1') {
                                    //data present
                                    //look for 2nd half
                                    if (secondHalf[i] == '1')
                                        doorsCloseStatus = (VehicleDataResponse.DoorsCloseStatus) GetVehicleDataUseCase.applyState(doorsCloseStatus, VehicleDataResponse.DoorCloseState.OPEN, i);
                                    else
                                        doorsCloseStatus = (VehicleDataResponse.DoorsCloseStatus) GetVehicleDataUseCase.applyState(doorsCloseStatus, VehicleDataResponse.DoorCloseState.CLOSED, i);
                                } else
                                    //data not present
                                    doorsCloseStatus = (VehicleDataResponse.DoorsCloseStatus) GetVehicleDataUseCase.applyState(doorsCloseStatus, VehicleDataResponse.DoorCloseState.NOT_AVAILABLE, i);
                            }
                            vehicleDataResponse.doorsCloseStatus = doorsCloseStatus;
                            break;
                        case ITEM_DOORS_LOCK_STATUS:
                            if (Checks.isNull(vehicleDataResponse.doorsLockStatus)) {
                                vehicleDataResponse.doorsLockStatus = new VehicleDataResponse.DoorsLockStatus(baseItem);
                            }
                            VehicleDataResponse.DoorsLockStatus doorsLockStatus = vehicleDataResponse.doorsLockStatus;

                            // Same layout as the close status: a first-half 1 marks a position
                            // present, and its second-half character picks UNLOCKED for 1 or
                            // LOCKED for 0.
                            char[] lockStatus = GetVehicleDataUseCase.toBinaryChars(baseItem);
                            char[] lockFirstHalf = GetVehicleDataUseCase.firstHalf(lockStatus);
                            char[] lockSecondHalf = GetVehicleDataUseCase.secondHalf(lockStatus);

                            for (int i = 0; i < lockFirstHalf.length; i++) {
                                if (lockFirstHalf[i] == '1') {
                                    //data present
                                    //look for 2nd half
                                    if (lockSecondHalf[i] == '1')
                                        doorsLockStatus = (VehicleDataResponse.DoorsLockStatus) GetVehicleDataUseCase.applyState(doorsLockStatus, VehicleDataResponse.DoorLockState.UNLOCKED, i);
                                    else
                                        doorsLockStatus = (VehicleDataResponse.DoorsLockStatus) GetVehicleDataUseCase.applyState(doorsLockStatus, VehicleDataResponse.DoorLockState.LOCKED, i);
                                } else
                                    //data not present
                                    doorsLockStatus = (VehicleDataResponse.DoorsLockStatus) GetVehicleDataUseCase.applyState(doorsLockStatus, VehicleDataResponse.DoorLockState.NOT_AVAILABLE, i);
                            }
                            vehicleDataResponse.doorsLockStatus = doorsLockStatus;
                            break;
                        case ITEM_WINDOWS_CLOSE_STATUS:
                            if (Checks.isNull(vehicleDataResponse.windowsStatus)) {
                                vehicleDataResponse.windowsStatus = new VehicleDataResponse.WindowsCloseStatus(baseItem);
                            }
                            VehicleDataResponse.WindowsCloseStatus windowsCloseStatus = vehicleDataResponse.windowsStatus;

                            // Same decoding as doors, with OPEN for a second-half 1 and CLOSED for
                            // 0; applyState ignores indices 6 and 7 for windows.
                            char[] windowStatus = GetVehicleDataUseCase.toBinaryChars(baseItem);
                            char[] windowFirstHalf = GetVehicleDataUseCase.firstHalf(windowStatus);
                            char[] windowSecondHalf = GetVehicleDataUseCase.secondHalf(windowStatus);

                            for (int i = 0; i < windowFirstHalf.length; i++) {
                                if (windowFirstHalf[i] == '1') {
                                    //data present
                                    //look for 2nd half
                                    if (windowSecondHalf[i] == '1')
                                        windowsCloseStatus = (VehicleDataResponse.WindowsCloseStatus) GetVehicleDataUseCase.applyState(windowsCloseStatus, VehicleDataResponse.WindowCloseState.OPEN, i);
                                    else
                                        windowsCloseStatus = (VehicleDataResponse.WindowsCloseStatus) GetVehicleDataUseCase.applyState(windowsCloseStatus, VehicleDataResponse.WindowCloseState.CLOSED, i);
                                } else
                                    //data not present
                                    windowsCloseStatus = (VehicleDataResponse.WindowsCloseStatus) GetVehicleDataUseCase.applyState(windowsCloseStatus, VehicleDataResponse.WindowCloseState.NOT_AVAILABLE, i);
                            }
                            vehicleDataResponse.windowsStatus = windowsCloseStatus;
                            break;
                        // Items without a dedicated field are appended to generic, so the same
                        // item coming back in several responses adds several entries instead of
                        // replacing one.
                        default:
                            vehicleDataResponse.generic.add(baseItem);
                    }
                }
            }
        }
        return vehicleDataResponse;
    }
}
