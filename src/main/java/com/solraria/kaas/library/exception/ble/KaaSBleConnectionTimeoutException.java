/*
 * KaaSBleException whose message states the timeout; for example, 30 gives "No connection within
 * 30 seconds".
 */
package com.solraria.kaas.library.exception.ble;

public class KaaSBleConnectionTimeoutException extends KaaSBleException {
    public KaaSBleConnectionTimeoutException(long timeout) {
        super("No connection within " + timeout + " seconds");
    }
}
