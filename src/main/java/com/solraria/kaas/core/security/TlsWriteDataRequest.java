/*
 * Wraps TLS record bytes for TlsCommunication.writeData; build stores the array reference as
 * given, and getPayload returns that same array.
 */
package com.solraria.kaas.core.security;

/**
 * TLS bytes to send to the vehicle.
 */
public final class TlsWriteDataRequest {
    private final byte[] payload;

    private TlsWriteDataRequest(byte[] payload) {
        this.payload = payload;
    }

    public static TlsWriteDataRequest build(byte[] payload) {
        return new TlsWriteDataRequest(payload);
    }

    public final byte[] getPayload() {
        return payload;
    }
}
