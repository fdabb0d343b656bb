/*
 * Unchecked exception the mapper throws for a value type it cannot read.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.vehicledata.exception;

public class VehicleDataException extends RuntimeException {
    public VehicleDataException(String message) {
        super(message);
    }
}
