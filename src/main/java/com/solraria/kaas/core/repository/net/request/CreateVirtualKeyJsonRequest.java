/*
 * Immutable request filled only through its Builder, whose constructor takes all seven values at
 * once. The build method copies them into the private final fields. The @SerializedName
 * annotations give Gson the snake_case JSON keys, and Gson reads fields by reflection, so the
 * class needs no getters.
 */
package com.solraria.kaas.core.repository.net.request;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Request body of a virtual key creation; dates go out as Unix seconds.
 */
public class CreateVirtualKeyJsonRequest {

    /**
     * With Gson's default settings, a null String or date field is left out of the JSON entirely
     * unless the Gson instance is set to serialize nulls.
     */
    @SerializedName("id")
    private final String id;
    @SerializedName("shared_device_id")
    private final String sharedDeviceId;
    @SerializedName("validity_start_date")
    private final DateTime validityStartDate;
    @SerializedName("validity_end_date")
    private final DateTime validityEndDate;
    /**
     * A primitive int is always written. A caller passing 0 sends an explicit 0, never an absent
     * key.
     */
    @SerializedName("client_device_number_of_actions_allowed")
    private final int clientDeviceNumberOfActionsAllowed;
    @SerializedName("client_device_actions_allowed")
    private final String clientDeviceActionsAllowed;
    /**
     * A primitive boolean, so it always appears in the JSON, as true or false.
     */
    @SerializedName("client_device_public_key_online_flag")
    private final boolean clientDevicePublicKeyOnlineFlag;

    /**
     * Private, so building through the Builder is the only way to create a request.
     */
    private CreateVirtualKeyJsonRequest(final Builder builder) {
        id = builder.id;
        sharedDeviceId = builder.sharedDeviceId;
        validityStartDate = builder.validityStartDate;
        validityEndDate = builder.validityEndDate;
        clientDeviceNumberOfActionsAllowed = builder.clientDeviceNumberOfActionsAllowed;
        clientDeviceActionsAllowed = builder.clientDeviceActionsAllowed;
        clientDevicePublicKeyOnlineFlag = builder.clientDevicePublicKeyOnlineFlag;
    }

    /**
     * The Builder has no setters or defaults. Every value, including any null, must be passed to
     * its constructor in this exact order.
     */
    public static class Builder {

        private final String id;
        private final String sharedDeviceId;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final int clientDeviceNumberOfActionsAllowed;
        private final String clientDeviceActionsAllowed;
        private final boolean clientDevicePublicKeyOnlineFlag;

        public Builder(final String id, final String sharedDeviceId, final DateTime validityStartDate,
                       final DateTime validityEndDate, final int clientDeviceNumberOfActionsAllowed,
                       final String clientDeviceActionsAllowed, final boolean clientDevicePublicKeyOnlineFlag) {
            this.id = id;
            this.sharedDeviceId = sharedDeviceId;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
            this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
            this.clientDevicePublicKeyOnlineFlag = clientDevicePublicKeyOnlineFlag;
        }

        /**
         * Each call returns a new request with the same values, so one builder can be reused.
         */
        public CreateVirtualKeyJsonRequest build() {
            return new CreateVirtualKeyJsonRequest(this);
        }
    }
}
