package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.request;

import java.util.ArrayList;
import java.util.List;

/**
 * The items to read, with the request's type byte, which goes into the frame as given.
 */
public class GetVehicleDataRequest {
    private final int type;
    private final List<Long> items;

    public GetVehicleDataRequest(int type) {
        this(type, new ArrayList<>());
    }

    public GetVehicleDataRequest(int type, List<Long> items) {
        this.type = type;
        // Copies the list, so later changes to the caller's list do not reach the request. addItem
        // and getItems work on this copy.
        this.items = new ArrayList<>(items);
    }

    public void addItem(Long item) {
        items.add(item);
    }

    public int getType() {
        return type;
    }

    public List<Long> getItems() {
        return items;
    }
}
