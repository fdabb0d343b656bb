package com.solraria.kaas.ble.internal.scan;

import com.solraria.kaas.ble.KaasDevice;

/**
 * A vehicle box found by a scan.
 */
public final class KaasScanResult {
    /**
     * Fixed at construction.
     */
    private final KaasDevice kaasDevice;

    public KaasScanResult(KaasDevice kaasDevice) {
        this.kaasDevice = kaasDevice;
    }

    public KaasDevice getKaasDevice() {
        return kaasDevice;
    }
}
