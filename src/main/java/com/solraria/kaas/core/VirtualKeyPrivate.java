/*
 * Mutable holder of a virtual key's fields, filled through setters and read through getters. The
 * only conversion is setSharedDeviceModuleType: it stores the enum for the name given, so an
 * unknown name throws IllegalArgumentException from Enum.valueOf. Primitive fields read as zero or
 * false until set. The object fields, including the dates, slotId and the module type, stay null
 * until set.
 */
package com.solraria.kaas.core;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

/**
 * Virtual key as the SDK works with it: the backend's key, its signature and the vehicle it opens.
 */
public final class VirtualKeyPrivate {

    /**
     * A String id, unlike the long id of EcuMessagePrivate.
     */
    private String id;
    private String sharedDeviceId;
    private String bluetoothName;
    private ModuleType sharedDeviceModuleType;
    /**
     * Plain long, so an unset version reads as 0, not null.
     */
    private long ecuMessageVersion;
    private long virtualKeyVersion;
    /**
     * Plain long like the versions: an unset serial number reads as 0.
     */
    private long serialNumber;
    private String clientDeviceActionsAllowed;
    /**
     * Stored as given; nothing here relates this count to the actions string above.
     */
    private int clientDeviceNumberOfActionsAllowed;
    /**
     * The four dates are Joda DateTime values kept as set. Nothing here checks that a start
     * precedes its end or that either date is present.
     */
    private DateTime validityStartDate;
    private DateTime validityEndDate;
    private DateTime intervalStartDate;
    private DateTime intervalEndDate;
    private String sharedDevicePublicKey;
    private boolean flagClientDevicePublicKeyOnline;
    private String signatureMiddleware;
    /**
     * Integer rather than int, so an unset slot stays null, and unboxing it without a check throws
     * NullPointerException.
     */
    private Integer slotId;
    private String deviceFilterKey;
    /**
     * Kept as text; nothing here parses it into a UUID.
     */
    private String serviceUUID;

    public final String getId() {
        return id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public final void setSharedDeviceId(final String sharedDeviceId) {
        this.sharedDeviceId = sharedDeviceId;
    }

    public final String getBluetoothName() {
        return bluetoothName;
    }

    public final void setBluetoothName(final String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    /**
     * Returns the enum while the setter takes its name. Copying the value means passing name() to
     * the setter, which throws on a null type, so check for null first.
     */
    public final ModuleType getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    /**
     * Takes the module type's name, as the backend sends it and the cache stores it.
     */
    public final void setSharedDeviceModuleType(final String sharedDeviceModuleType) {
        // Null clears the type. Any other string must match a constant's name exactly, case
        // included, or valueOf throws IllegalArgumentException.
        this.sharedDeviceModuleType = sharedDeviceModuleType == null ? null
                : ModuleType.valueOf(sharedDeviceModuleType);
    }

    public final long getEcuMessageVersion() {
        return ecuMessageVersion;
    }

    public final void setEcuMessageVersion(final long ecuMessageVersion) {
        this.ecuMessageVersion = ecuMessageVersion;
    }

    public final long getVirtualKeyVersion() {
        return virtualKeyVersion;
    }

    public final void setVirtualKeyVersion(final long virtualKeyVersion) {
        this.virtualKeyVersion = virtualKeyVersion;
    }

    public final long getSerialNumber() {
        return serialNumber;
    }

    public final void setSerialNumber(final long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public final String getClientDeviceActionsAllowed() {
        return clientDeviceActionsAllowed;
    }

    public final void setClientDeviceActionsAllowed(final String clientDeviceActionsAllowed) {
        this.clientDeviceActionsAllowed = clientDeviceActionsAllowed;
    }

    public final int getClientDeviceNumberOfActionsAllowed() {
        return clientDeviceNumberOfActionsAllowed;
    }

    public final void setClientDeviceNumberOfActionsAllowed(final int clientDeviceNumberOfActionsAllowed) {
        this.clientDeviceNumberOfActionsAllowed = clientDeviceNumberOfActionsAllowed;
    }

    public final DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public final void setValidityStartDate(final DateTime validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public final DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public final void setValidityEndDate(final DateTime validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public final DateTime getIntervalStartDate() {
        return intervalStartDate;
    }

    public final void setIntervalStartDate(final DateTime intervalStartDate) {
        this.intervalStartDate = intervalStartDate;
    }

    public final DateTime getIntervalEndDate() {
        return intervalEndDate;
    }

    public final void setIntervalEndDate(final DateTime intervalEndDate) {
        this.intervalEndDate = intervalEndDate;
    }

    public final String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public final void setSharedDevicePublicKey(final String sharedDevicePublicKey) {
        this.sharedDevicePublicKey = sharedDevicePublicKey;
    }

    public final boolean isFlagClientDevicePublicKeyOnline() {
        return flagClientDevicePublicKeyOnline;
    }

    public final void setFlagClientDevicePublicKeyOnline(final boolean flagClientDevicePublicKeyOnline) {
        this.flagClientDevicePublicKeyOnline = flagClientDevicePublicKeyOnline;
    }

    public final String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public final void setSignatureMiddleware(final String signatureMiddleware) {
        this.signatureMiddleware = signatureMiddleware;
    }

    public final Integer getSlotId() {
        return slotId;
    }

    public final void setSlotId(final Integer slotId) {
        this.slotId = slotId;
    }

    public final String getDeviceFilterKey() {
        return deviceFilterKey;
    }

    public final void setDeviceFilterKey(final String deviceFilterKey) {
        this.deviceFilterKey = deviceFilterKey;
    }

    public final String getServiceUUID() {
        return serviceUUID;
    }

    public final void setServiceUUID(final String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }
}
