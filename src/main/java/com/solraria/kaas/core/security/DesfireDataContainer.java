package com.solraria.kaas.core.security;

/**
 * Desfire bytes received from the vehicle.
 */
public final class DesfireDataContainer {
    /**
     * Held by reference; later changes to the array show through getPayload.
     */
    private final byte[] payload;

    public DesfireDataContainer(byte[] payload) {
        this.payload = payload;
    }

    public final byte[] getPayload() {
        return payload;
    }
}
