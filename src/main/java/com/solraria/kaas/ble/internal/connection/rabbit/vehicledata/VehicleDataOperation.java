package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata;

/**
 * The operation of a vehicle-data frame, its byte 1. Values the box sends for a subscription come
 * as GET_VALUES frames.
 */
public enum VehicleDataOperation {
    /**
     * A reply carries the same operation byte as its request, and replies are matched by that
     * byte.
     */
    GET_VALUES(0x01),
    DISCOVER(0x02),
    SUBSCRIBE(0x03);

    private final int value;

    VehicleDataOperation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
