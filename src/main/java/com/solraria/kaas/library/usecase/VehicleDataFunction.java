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

/**
 * Maps a virtual key to one Single that gathers every requested item from the vehicle and merges
 * the replies into a single VehicleDataResponse.
 */
final class VehicleDataFunction implements Function<VirtualKeyPrivate, SingleSource<VehicleDataResponse>> {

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
        // The device is looked up by the key's Bluetooth name. A device that was never scanned or
        // is not connected yields null, and the throw then surfaces as an error from flatMap.
        KaasDevice device = bleClient.getKaasDevice(vkPrivate.getBluetoothName());
        if (Checks.isNull(device)) {
            throw new KaaSBleException("No active connection or device not scanned");
        }
        KaasBleConnection bleConnection = device.getKaasBleConnection();
        // The first controller whose class matches the key's module type wins. Any other module
        // type falls through to the error below.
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
        for (DataItem dataItem : items) {
            for (DataItem.SizedItem item : dataItem.dataItems) {
                // Duplicates are skipped only within the current request. The same item may still
                // appear again in a later chunk.
                if (request.getItemList().contains(item.item.getValue())) continue;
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
        if (!request.getItemList().isEmpty()) {
            synthesisRequests.add(request);
        }
        List<Single<SynthesisResponse>> resultSingles = new ArrayList<>();
        for (SynthesisRequest req : synthesisRequests)
            resultSingles.add(controller.synthesize(connection, req));
        // concat subscribes to the requests one after another, so BLE calls never overlap. buffer
        // then gathers all replies into one list, in request order, for buildResponse.
        return Single.concat(resultSingles)
                .buffer(synthesisRequests.size())
                .singleOrError()
                .map(VehicleDataFunction::buildResponse);
    }

    private static VehicleDataResponse buildResponse(List<SynthesisResponse> synthesisResponseList) throws Exception {
        VehicleDataResponse vehicleDataResponse = new VehicleDataResponse();
        for (SynthesisResponse response : synthesisResponseList) {
            for (Map.Entry<Item, List<SynthesisObject>> entry : response.getSynthesisResponseItems().entrySet()) {
                Item item = entry.getKey();
                VehicleDataResponse.BaseItem baseItem = null;
                List<SynthesisObject> synthesisObjects = entry.getValue();
                // For Float values the largest one across the objects is kept. For every other
                // type the last object wins, replacing any earlier value.
                for (SynthesisObject obj : synthesisObjects) {
                    if (obj.getValue() instanceof Float) {
                        if (Checks.isNull(baseItem)) {
                            baseItem = new VehicleDataResponse.FloatItem(((Float) obj.getValue()), obj.getTimestamp(), obj.getUnit(), obj.getError());
                        } else if ((Float) obj.getValue() > (Float) baseItem.getValue()) {
                            baseItem = new VehicleDataResponse.FloatItem(((Float) obj.getValue()), obj.getTimestamp(), obj.getUnit(), obj.getError());
                        }
                    } else if (obj.getValue() instanceof Long) {
                        baseItem = new VehicleDataResponse.LongItem(((Long) obj.getValue()), obj.getTimestamp(), obj.getUnit(), obj.getError());
                    } else if (obj.getValue() instanceof Integer) {
                        baseItem = new VehicleDataResponse.IntegerItem(((Integer) obj.getValue()), obj.getTimestamp(), obj.getUnit(), obj.getError());
                    } else if (obj.getValue() instanceof String) {
                        baseItem = new VehicleDataResponse.StringItem(((String) obj.getValue()), obj.getTimestamp(), obj.getUnit(), obj.getError());
                    } else if (obj.getValue() instanceof Boolean) {
                        baseItem = new VehicleDataResponse.BooleanItem((Boolean) obj.getValue(), obj.getTimestamp(), obj.getUnit(), (obj.getError()));
                    } else if (obj.getValue() instanceof List) {
                        baseItem = new VehicleDataResponse.FloatArrayItem((List<Float>) obj.getValue(), obj.getTimestamp(), obj.getUnit(), obj.getError());
                    } else {
                        baseItem = new VehicleDataResponse.BaseItem<>(obj.getValue(), obj.getTimestamp(), obj.getUnit(), obj.getError());
                    }
                }
                // Items with no values, or with a nonzero error code, are left out of the response
                // entirely.
                if (!Checks.isNull(baseItem) && baseItem.getError() == 0) {
                    switch (item) {
                        case ITEM_IGNITIONSTATUS:
                            if (baseItem instanceof VehicleDataResponse.FloatItem) {
                                // The Float is rounded to the nearest integer, so 2.6f becomes 3.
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
                            // Fills in only when no transmission position is set yet.
                            // ITEM_TRANSMISSION below always overwrites, so it takes precedence
                            // regardless of order.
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
                            // A non-list value is replaced by an empty list, so gpsLocation never
                            // carries a value of the wrong type.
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
                            // The first tyre item to arrive creates the shared TirePressure
                            // object; each tyre case then sets only its own corner. The value must
                            // be a Float or the cast throws.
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
                            if (Checks.isNull(vehicleDataResponse.doorsCloseStatus)) {
                                vehicleDataResponse.doorsCloseStatus = new VehicleDataResponse.DoorsCloseStatus(baseItem);
                            }
                            VehicleDataResponse.DoorsCloseStatus data = (VehicleDataResponse.DoorsCloseStatus) vehicleDataResponse.doorsCloseStatus;

                            // Bit i of the first half says whether slot i is reported. Bit i of
                            // the second half gives its state: 1 means open, 0 means closed.
                            // Example: 0x0101 marks slot 0 present and open.
                            char[] closeStatus = GetVehicleDataUseCase.toBinaryChars(baseItem);
                            char[] firstHalf = GetVehicleDataUseCase.firstHalf(closeStatus);
                            char[] secondHalf = GetVehicleDataUseCase.secondHalf(closeStatus);

                            for (int i = 0; i < firstHalf.length; i++) {
                                if (firstHalf[i] == '1') {
                                    //data present
                                    //look for 2nd half
                                    if (secondHalf[i] == '1')
                                        data = (VehicleDataResponse.DoorsCloseStatus) GetVehicleDataUseCase.applyState(data, VehicleDataResponse.DoorCloseState.OPEN, i);
                                    else
                                        data = (VehicleDataResponse.DoorsCloseStatus) GetVehicleDataUseCase.applyState(data, VehicleDataResponse.DoorCloseState.CLOSED, i);
                                } else
                                    //data not present
                                    data = (VehicleDataResponse.DoorsCloseStatus) GetVehicleDataUseCase.applyState(data, VehicleDataResponse.DoorCloseState.NOT_AVAILABLE, i);
                            }
                            vehicleDataResponse.doorsCloseStatus = data;
                            break;
                        case ITEM_DOORS_LOCK_STATUS:
                            if (Checks.isNull(vehicleDataResponse.doorsLockStatus)) {
                                vehicleDataResponse.doorsLockStatus = new VehicleDataResponse.DoorsLockStatus(baseItem);
                            }
                            VehicleDataResponse.DoorsLockStatus data1 = (VehicleDataResponse.DoorsLockStatus) vehicleDataResponse.doorsLockStatus;

                            // The layout is the same as for door close status, with 1 meaning
                            // unlocked and 0 meaning locked.
                            char[] lockStatus = GetVehicleDataUseCase.toBinaryChars(baseItem);
                            char[] firstHalf1 = GetVehicleDataUseCase.firstHalf(lockStatus);
                            char[] secondHalf1 = GetVehicleDataUseCase.secondHalf(lockStatus);

                            for (int i = 0; i < firstHalf1.length; i++) {
                                if (firstHalf1[i] == '1') {
                                    //data present
                                    //look for 2nd half
                                    if (secondHalf1[i] == '1')
                                        data1 = (VehicleDataResponse.DoorsLockStatus) GetVehicleDataUseCase.applyState(data1, VehicleDataResponse.DoorLockState.UNLOCKED, i);
                                    else
                                        data1 = (VehicleDataResponse.DoorsLockStatus) GetVehicleDataUseCase.applyState(data1, VehicleDataResponse.DoorLockState.LOCKED, i);
                                } else
                                    //data not present
                                    data1 = (VehicleDataResponse.DoorsLockStatus) GetVehicleDataUseCase.applyState(data1, VehicleDataResponse.DoorLockState.NOT_AVAILABLE, i);
                            }
                            vehicleDataResponse.doorsLockStatus = data1;
                            break;
                        case ITEM_WINDOWS_CLOSE_STATUS:
                            if (Checks.isNull(vehicleDataResponse.windowsStatus)) {
                                vehicleDataResponse.windowsStatus = new VehicleDataResponse.WindowsCloseStatus(baseItem);
                            }
                            VehicleDataResponse.WindowsCloseStatus data2 = (VehicleDataResponse.WindowsCloseStatus) vehicleDataResponse.windowsStatus;

                            // The layout is the same as for door close status. Indices 6 and 7 are
                            // ignored by applyState for windows.
                            char[] windowStatus = GetVehicleDataUseCase.toBinaryChars(baseItem);
                            char[] firstHalf2 = GetVehicleDataUseCase.firstHalf(windowStatus);
                            char[] secondHalf2 = GetVehicleDataUseCase.secondHalf(windowStatus);

                            for (int i = 0; i < firstHalf2.length; i++) {
                                if (firstHalf2[i] == '1') {
                                    //data present
                                    //look for 2nd half
                                    if (secondHalf2[i] == '1')
                                        data2 = (VehicleDataResponse.WindowsCloseStatus) GetVehicleDataUseCase.applyState(data2, VehicleDataResponse.WindowCloseState.OPEN, i);
                                    else
                                        data2 = (VehicleDataResponse.WindowsCloseStatus) GetVehicleDataUseCase.applyState(data2, VehicleDataResponse.WindowCloseState.CLOSED, i);
                                } else
                                    //data not present
                                    data2 = (VehicleDataResponse.WindowsCloseStatus) GetVehicleDataUseCase.applyState(data2, VehicleDataResponse.WindowCloseState.NOT_AVAILABLE, i);
                            }
                            vehicleDataResponse.windowsStatus = data2;
                            break;
                        default:
                            // Items with no dedicated field are collected here in the order they
                            // arrive.
                            vehicleDataResponse.generic.add(baseItem);
                    }
                }
            }
        }
        return vehicleDataResponse;
    }
}
