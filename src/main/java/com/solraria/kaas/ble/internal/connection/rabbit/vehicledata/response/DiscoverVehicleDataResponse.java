/*
 * Holds the item ids a discover reply listed, in reply order. The list is stored as given, not
 * copied.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import java.util.List;

public class DiscoverVehicleDataResponse {
    private final List<Long> itemList;

    public DiscoverVehicleDataResponse(List<Long> itemList) {
        this.itemList = itemList;
    }

    public List<Long> getItemList() {
        return itemList;
    }
}
