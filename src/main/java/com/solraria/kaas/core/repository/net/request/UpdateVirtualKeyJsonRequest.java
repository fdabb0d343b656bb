/*
 * Gson-serialized body for a virtual key update. Callers pass every value to the Builder
 * constructor, and build() copies them into an immutable request. Gson writes each annotated field
 * under its snake_case key and skips the transient id, which the caller reads back through getId.
 */
package com.solraria.kaas.core.repository.net.request;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Request body of a virtual key update; the id goes in the path only, dates go out as Unix
 * seconds.
 */
public class UpdateVirtualKeyJsonRequest {

    /**
     * Because this field is transient, Gson leaves the id out of the serialized JSON, so it never
     * appears in the body.
     */
    private final transient String id;
    @SerializedName("version")
    private final long version;
    @SerializedName("validity_start_date")
    private final DateTime validityStartDate;
    @SerializedName("validity_end_date")
    private final DateTime validityEndDate;
    @SerializedName("client_device_number_of_actions_allowed")
    private final int clientDeviceNumberOfActionsAllowed;
    @SerializedName("client_device_actions_allowed")
    private final String clientDeviceActionsAllowed;
    @SerializedName("client_device_public_key_online_flag")
    private final boolean clientDevicePublicKeyOnlineFlag;

    /**
     * Only Builder.build calls this private constructor, so each request is a field-for-field copy
     * of one builder.
     */
    private UpdateVirtualKeyJsonRequest(final Builder builder) {
        id = builder.id;
        version = builder.version;
        validityStartDate = builder.validityStartDate;
        validityEndDate = builder.validityEndDate;
        clientDeviceNumberOfActionsAllowed = builder.clientDeviceNumberOfActionsAllowed;
        clientDeviceActionsAllowed = builder.clientDeviceActionsAllowed;
        clientDevicePublicKeyOnlineFlag = builder.clientDevicePublicKeyOnlineFlag;
    }

    /**
     * The backend's virtual key ids are numeric.
     */
    public long getId() {
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric id; for
        // example "42" gives 42, but "k42" throws.
        return Long.parseLong(id);
    }

    public static class Builder {

        private final String id;
        private final long version;
        private final DateTime validityStartDate;
        private final DateTime validityEndDate;
        private final int clientDeviceNumberOfActionsAllowed;
        private final String clientDeviceActionsAllowed;
        private final boolean clientDevicePublicKeyOnlineFlag;

        /**
         * The arguments are positional, and the two DateTime values share a type, so swapping
         * start and end still compiles.
         */
        public Builder(final String id, final long version, final DateTime validityStartDate,
                       final DateTime validityEndDate, final int clientDeviceNumberOfActionsAllowed,
                       final String clientDeviceActionsAllowed, final boolean clientDevicePublicKeyOnlineFlag) {
            this.id = id;
            this.version = version;
            this.validityStartDate = validityStartDate;
            this.validityEndDate = validityEndDate;
            this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
            this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
            this.clientDevicePublicKeyOnlineFlag = clientDevicePublicKeyOnlineFlag;
        }

        /**
         * Each call makes a new request from the same values, so one builder can produce several
         * identical requests.
         */
        public UpdateVirtualKeyJsonRequest build() {
            return new UpdateVirtualKeyJsonRequest(this);
        }
    }
}
