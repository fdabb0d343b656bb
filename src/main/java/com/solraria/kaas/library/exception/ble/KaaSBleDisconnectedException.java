/*
 * KaaSBleException subtype without a message, so handlers catching KaaSBleException also catch it.
 */
package com.solraria.kaas.library.exception.ble;

public class KaaSBleDisconnectedException extends KaaSBleException {
    public KaaSBleDisconnectedException() {
    }
}
