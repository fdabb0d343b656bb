package com.solraria.kaas.core;

/**
 * ECU command read from the vehicle, to be sent to the backend.
 */
public final class EcuCommandPrivate {

    private String sharedDeviceId;
    /**
     * Base64 of the bytes read from the vehicle.
     */
    private String encodedCommand;

    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public final void setSharedDeviceId(final String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public final String getEncodedCommand() {
        return encodedCommand;
    }

    public final void setEncodedCommand(final String encodedCommand) {
        this.encodedCommand = encodedCommand;
    }
}
