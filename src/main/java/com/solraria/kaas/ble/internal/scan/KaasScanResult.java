package com.solraria.kaas.ble.internal.scan;

import com.solraria.kaas.ble.KaasDevice;

/**
 * A vehicle box found by a scan.
 */
public final class KaasScanResult {
    private final KaasDevice kaasDevice;
    private final int rssi;

    public KaasScanResult(KaasDevice kaasDevice, int rssi) {
        this.kaasDevice = kaasDevice;
        this.rssi = rssi;
    }

    public KaasDevice getKaasDevice() {
        return kaasDevice;
    }

    @Override
    public String toString() {
        return "KaasScanResult{" + kaasDevice + ", rssi=" + rssi + "}";
    }
}
