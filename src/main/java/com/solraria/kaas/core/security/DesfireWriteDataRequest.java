/*
 * Holds one Desfire payload for writeData; the varargs build accepts listed bytes or an array, and
 * build() gives an empty payload.
 */
package com.solraria.kaas.core.security;

/**
 * Desfire bytes to send to the vehicle.
 */
public final class DesfireWriteDataRequest {
    private final byte[] payload;

    private DesfireWriteDataRequest(byte[] payload) {
        this.payload = payload;
    }

    public static DesfireWriteDataRequest build(byte... payload) {
        return new DesfireWriteDataRequest(payload);
    }
}
