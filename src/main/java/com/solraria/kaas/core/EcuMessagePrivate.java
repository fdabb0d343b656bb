package com.solraria.kaas.core;

/**
 * ECU message the backend has for a shared device, to be written to the vehicle.
 */
public final class EcuMessagePrivate {

    private long id;
    private String sharedDeviceId;
    private long serialNumber;
    /**
     * Base64 of the bytes written to the vehicle.
     */
    private String encodedMessage;

    public final void setId(final long id) {
        this.id = id;
    }

    public final void setSharedDeviceId(final String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public final long getSerialNumber() {
        return serialNumber;
    }

    public final void setSerialNumber(final long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final String getEncodedMessage() {
        return encodedMessage;
    }

    public final void setEncodedMessage(final String encodedMessage) {
        this.encodedMessage = encodedMessage;
    }
}
