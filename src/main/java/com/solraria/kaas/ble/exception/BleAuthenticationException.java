package com.solraria.kaas.ble.exception;

/**
 * The vehicle did not accept the phone's authentication.
 */
public class BleAuthenticationException extends RuntimeException {
    /**
     * Unchecked, so it can be thrown from inside an RxJava map.
     */
    public BleAuthenticationException(String message) {
        super(message);
    }
}
