package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.response;

/**
 * One value of an item: error code, value, timestamp in seconds and unit name (both may be null).
 */
public class VehicleDataItemResponse {
    /**
     * The error byte from the wire, 0 to 255.
     */
    private final int error;
    /**
     * Null for value type none; otherwise a Float, Long, Integer, String, Boolean or List<Float>.
     */
    private final Object value;
    private final Long timestamp;
    private final String unit;

    public VehicleDataItemResponse(int error, Object value, Long timestamp, String unit) {
        this.error = error;
        this.value = value;
        this.timestamp = timestamp;
        this.unit = unit;
    }

    public int getError() {
        return error;
    }

    public Object getValue() {
        return value;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "error=" + error + ",value=" + value + ",timestamp=" + timestamp + ",unit=" + unit;
    }
}
