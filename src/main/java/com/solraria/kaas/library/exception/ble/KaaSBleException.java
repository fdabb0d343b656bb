/*
 * Unchecked base of the BLE exceptions; it can be built empty, with a message, or wrapping a
 * cause.
 */
package com.solraria.kaas.library.exception.ble;

public class KaaSBleException extends RuntimeException {
    public KaaSBleException() {
    }

    public KaaSBleException(String message) {
        super(message);
    }

    public KaaSBleException(Throwable cause) {
        super(cause);
    }
}
