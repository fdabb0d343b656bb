/*
 * Carries one virtual key as the backend sends it: its ids, the shared device it belongs to with
 * that device's public key and module type, validity and interval windows, the client device's
 * allowed actions, and Bluetooth discovery values. Gson fills the private fields from the key in
 * each SerializedName, and the getters return them unchanged, with no setters or checks in
 * between.
 */
package com.solraria.kaas.core.repository.net.entity;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Gson model of a virtual key returned by the backend. Primitive fields read as 0 or
 * false when their key is absent, so a zero cannot be told apart from a missing value.
 */
public class VirtualKeyJson {
    @SerializedName("id")
    private String id;

    @SerializedName("shared_device_id")
    private String sharedDeviceId;

    @SerializedName("client_device_number_of_actions_allowed")
    private int clientDeviceNumberOfActionsAllowed;

    /**
     * Read from its own key and kept apart from the version field below; nothing in this class
     * relates the two numbers.
     */
    @SerializedName("ecu_message_version")
    private long ecuMessageVersion;

    @SerializedName("shared_device_module_type")
    private String sharedDeviceModuleType;

    @SerializedName("shared_device_public_key")
    private String sharedDevicePublicKey;

    @SerializedName("serial_number")
    private long serialNumber;

    /**
     * Each DateTime stays null when its key is absent, and nothing here checks that a start date
     * comes before its end date.
     */
    @SerializedName("validity_start_date")
    private DateTime validityStartDate;

    @SerializedName("validity_end_date")
    private DateTime validityEndDate;

    /**
     * A second start and end pair, filled independently of the validity dates, so a caller may
     * find one pair set and the other null.
     */
    @SerializedName("interval_start_date")
    private DateTime intervalStartDate;

    @SerializedName("interval_end_date")
    private DateTime intervalEndDate;

    @SerializedName("version")
    private long version;

    /**
     * Kept as the raw string the backend sends and not parsed here; the count of allowed actions
     * is held separately in the int field above.
     */
    @SerializedName("client_device_actions_allowed")
    private String clientDeviceActionsAllowed;

    @SerializedName("client_device_public_key_online_flag")
    private boolean clientDevicePublicKeyOnlineFlag;

    @SerializedName("bluetooth_name")
    private String bluetoothName;

    @SerializedName("signature_middleware")
    private String signatureMiddleware;

    @SerializedName("device_filter_key")
    private String deviceFilterKey;

    @SerializedName("service_uuid")
    private String serviceUuid;

    public final String getId() {
        return id;
    }

    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public final String getBluetoothName() {
        return bluetoothName;
    }

    public final long getEcuMessageVersion() {
        return ecuMessageVersion;
    }

    public final long getVersion() {
        return version;
    }

    public final long getSerialNumber() {
        return serialNumber;
    }

    public final DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public final DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public final DateTime getIntervalStartDate() {
        return intervalStartDate;
    }

    public final DateTime getIntervalEndDate() {
        return intervalEndDate;
    }

    public final boolean isClientDevicePublicKeyOnlineFlag() {
        return clientDevicePublicKeyOnlineFlag;
    }

    public final String getClientDeviceActionsAllowed() {
        return clientDeviceActionsAllowed;
    }

    public final int getClientDeviceNumberOfActionsAllowed() {
        return clientDeviceNumberOfActionsAllowed;
    }

    public final String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public final String getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public final String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public final String getDeviceFilterKey() {
        return deviceFilterKey;
    }

    /**
     * Returned as a plain string; no conversion to a UUID type happens in this class.
     */
    public final String getServiceUuid() {
        return serviceUuid;
    }
}
