package com.solraria.kaas.core.security;

/**
 * Application data decrypted from the TLS session.
 */
public final class UnencryptedData {
    /**
     * Held by reference; later changes to the array show through getData.
     */
    private final byte[] data;

    public UnencryptedData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }
}
