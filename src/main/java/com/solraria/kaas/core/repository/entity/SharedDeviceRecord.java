/*
 * Plain mutable bean for one stored message of a shared device, holding a numeric id, the device
 * id, a serial number and the encoded message text. EcuMessageMapper.toEcuMessage copies all four
 * fields into an EcuMessagePrivate.
 */
package com.solraria.kaas.core.repository.entity;

/**
 * Shared device record.
 */
public final class SharedDeviceRecord {
    /**
     * The id is primitive, so a record whose id was never set reads 0 rather than null;
     * serialNumber behaves the same way.
     */
    private long id;
    private String sharedDeviceId;
    private long serialNumber;
    private String encodedMessage;

    public final long getId() {
        return id;
    }

    public final void setId(final long id) {
        this.id = id;
    }

    public final String getSharedDeviceId() {
        return sharedDeviceId;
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
