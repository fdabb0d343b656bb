/*
 * Gson request body that pairs a shared device id with an encoded message; the fields are filled
 * only through the setters and written under their SerializedName keys.
 */
package com.solraria.kaas.core.repository.net.entity;

import com.google.gson.annotations.SerializedName;

public final class EncodedCommandBody {
    @SerializedName("shared_device_id") private String sharedDeviceId;
    @SerializedName("encoded_message") private String encodedMessage;

    public final void setSharedDeviceId(String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public final void setEncodedMessage(String encodedMessage) {
        this.encodedMessage = encodedMessage;
    }
}
