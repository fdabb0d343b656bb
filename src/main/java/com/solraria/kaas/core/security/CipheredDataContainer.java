package com.solraria.kaas.core.security;

/**
 * TLS bytes received from the vehicle, without the command prefix.
 */
public final class CipheredDataContainer {
    /**
     * The array is held by reference, so changing it after construction also changes what getData
     * returns.
     */
    private final byte[] data;

    public CipheredDataContainer(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }
}
