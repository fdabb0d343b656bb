/*
 * KaaSBleException subtype without a message, so handlers catching KaaSBleException also catch it.
 */
package com.solraria.kaas.library.exception.ble;

public class KaaSBleScanDeviceNotFoundException extends KaaSBleException {
    public KaaSBleScanDeviceNotFoundException() {
    }
}
