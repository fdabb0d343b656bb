package com.solraria.kaas.core.security;

/**
 * TLS bytes received from the vehicle.
 */
public final class TlsDataContainer {
    /**
     * Held by reference; later changes to the array show through getPayload.
     */
    private final byte[] payload;

    public TlsDataContainer(byte[] payload) {
        this.payload = payload;
    }

    public final byte[] getPayload() {
        return payload;
    }
}
