package com.solraria.kaas.core.repository.net.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one ECU message as it arrives from the backend; each field name must match its
 * SerializedName key or it stays at its default.
 */
public class EcuMessageJson {

    /**
     * The id is a long here, so an absent key reads as 0.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("shared_device_id")
    private String sharedDeviceId;

    /**
     * An absent serial number also reads as 0 rather than null.
     */
    @SerializedName("serial_number")
    private long serialNumber;

    /**
     * Stays null when the key is absent.
     */
    @SerializedName("encoded_message")
    private String encodedMessage;

    public final long getId() {
        return id;
    }

    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public final long getSerialNumber() {
        return serialNumber;
    }

    public final String getEncodedMessage() {
        return encodedMessage;
    }
}
