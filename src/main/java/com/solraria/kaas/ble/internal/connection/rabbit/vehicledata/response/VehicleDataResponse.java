/*
 * Collects decoded vehicle-data items grouped by item id and renders them as a compact bracketed
 * string.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import android.util.SparseArray;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VehicleDataResponse {
    private static final String SEPARATOR = ",";
    /**
     * Keys are item ids; each value is the list of item responses received for that id.
     */
    private SparseArray<List<VehicleDataItemResponse>> vehicleDataItems = new SparseArray<>();

    /**
     * Merges every map into one SparseArray. An id seen in a later map replaces the earlier list,
     * and the cast to int keeps only the low 32 bits of each Long id.
     */
    public VehicleDataResponse(Map<Long, List<VehicleDataItemResponse>>[] maps) {
        for (Map<Long, List<VehicleDataItemResponse>> mapItems : maps) {
            for (long vehicleDataId : mapItems.keySet()) {
                vehicleDataItems.put((int) vehicleDataId, mapItems.get(vehicleDataId));
            }
        }
    }

    public SparseArray<List<VehicleDataItemResponse>> getVehicleDataItems() {
        return vehicleDataItems;
    }

    @Override
    public String toString() {
        // Example: id 5 with items a and b plus id 7 with item c gives
        // VehicleDataResponse=[5:[a],[b]],[7:[c]]. Each separator is empty before the first entry
        // and a comma after it.
        StringBuilder result = new StringBuilder();
        result.append("VehicleDataResponse=");
        String separator = "";
        for(int i = 0; i < vehicleDataItems.size(); i++){
            result.append(separator);
            result.append("[");
            int itemId = vehicleDataItems.keyAt(i);
            result.append(String.format(Locale.getDefault(), "%d:", itemId));

            String separatorItem = "";
            for(VehicleDataItemResponse item: vehicleDataItems.get(itemId)){
                result.append(separatorItem);
                result.append("[");
                result.append(String.format(Locale.getDefault(), "%s", item.toString()));
                result.append("]");
                separatorItem = SEPARATOR;
            }
            result.append("]");
            separator = SEPARATOR;
        }

        return result.toString();
    }
}
