package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

import android.util.SparseArray;

/**
 * The status of each item subscribed to, by item id; 0 is OK.
 */
public class VehicleDataSubscriptionResponse {
    /**
     * Keyed by the unsigned 16-bit item id; each value is the status byte, 0 to 255.
     */
    private final SparseArray<Integer> itemSubscriptionResponses;

    public VehicleDataSubscriptionResponse(SparseArray<Integer> itemSubscriptionResponses) {
        this.itemSubscriptionResponses = itemSubscriptionResponses;
    }

    public SparseArray<Integer> getItemSubscriptionResponses() {
        return itemSubscriptionResponses;
    }
}
