/*
 * Holds one virtual key's stored fields as a plain mutable bean, with java.util.Date timestamps
 * and a string module type. VirtualKeyPrivateDataMapper builds these beans from VirtualKeyPrivate
 * objects, and VirtualKeyEntityDataMapper turns them back. Every setter stores its argument as
 * given, and every getter returns the field as stored, with no checks. Primitive fields read zero
 * or false until set, while the object fields, including the four dates and the slot id, stay
 * null.
 */
package com.solraria.kaas.core.repository.entity;

import java.util.Date;

/**
 * Virtual key entity.
 */
public final class VirtualKeyEntity {

    private String id;
    private String sharedDeviceId;
    private String bluetoothName;
    private String sharedDeviceModuleType;
    private long ecuMessageVersion;
    private long virtualKeyVersion;
    private long serialNumber;
    private String clientDeviceActionsAllowed;
    /**
     * Primitive int, so an entity that was never given a value here reads 0.
     */
    private int clientDeviceNumberOfActionsAllowed;
    /**
     * Each of the four dates may be null; both mappers convert a date only when it is non-null and
     * otherwise leave the target field untouched.
     */
    private Date validityStartDate;
    private Date validityEndDate;
    private Date intervalStartDate;
    private Date intervalEndDate;
    private String sharedDevicePublicKey;
    private boolean flagClientDevicePublicKeyOnline;
    private String signatureMiddleware;
    /**
     * Boxed so it can hold null. VirtualKeyPrivateDataMapper stores -1 instead of null for a key
     * without a slot, while VirtualKeyEntityDataMapper passes whatever is here through unchanged.
     */
    private Integer slotId;
    private String deviceFilterKey;
    /**
     * Read and written only through getServiceUuid and setServiceUuid, whose casing differs from
     * this field's name.
     */
    private String serviceUUID;

    public final String getId() {
        return id;
    }

    public final void setId(final String aId) {
        id = aId;
    }

    public final String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public final void setSharedDeviceId(final String aSharedDeviceId) {
        sharedDeviceId = aSharedDeviceId;
    }

    public final String getBluetoothName() {
        return bluetoothName;
    }

    public final void setBluetoothName(final String aBluetoothName) {
        bluetoothName = aBluetoothName;
    }

    public final long getEcuMessageVersion() {
        return ecuMessageVersion;
    }

    public final void setEcuMessageVersion(final long aEcuMessageVersion) {
        ecuMessageVersion = aEcuMessageVersion;
    }

    /**
     * Reads and writes virtualKeyVersion under the Vk accessor names, which are the names both
     * mappers call.
     */
    public final long getVkVersion() {
        return virtualKeyVersion;
    }

    public final void setVkVersion(final long aVirtualKeyVersion) {
        virtualKeyVersion = aVirtualKeyVersion;
    }

    public final long getSerialNumber() {
        return serialNumber;
    }

    public final void setSerialNumber(final long aSerialNumber) {
        serialNumber = aSerialNumber;
    }

    /**
     * Returns the stored Date object itself, not a copy, so changing it from outside changes this
     * entity; the other date getters and setters pass the object through the same way.
     */
    public final Date getValidityStartDate() {
        return validityStartDate;
    }

    public final void setValidityStartDate(final Date aValidityStartDate) {
        validityStartDate = aValidityStartDate;
    }

    public final Date getValidityEndDate() {
        return validityEndDate;
    }

    public final void setValidityEndDate(final Date aValidityEndDate) {
        validityEndDate = aValidityEndDate;
    }

    public final Date getIntervalStartDate() {
        return intervalStartDate;
    }

    public final void setIntervalStartDate(final Date aIntervalStartDate) {
        intervalStartDate = aIntervalStartDate;
    }

    public final Date getIntervalEndDate() {
        return intervalEndDate;
    }

    public final void setIntervalEndDate(final Date aIntervalEndDate) {
        intervalEndDate = aIntervalEndDate;
    }

    /**
     * This getter and its setter drop the flag prefix of the field name; the mappers pair them
     * with VirtualKeyPrivate's isFlagClientDevicePublicKeyOnline and
     * setFlagClientDevicePublicKeyOnline.
     */
    public final boolean isClientDevicePublicKeyOnline() {
        return flagClientDevicePublicKeyOnline;
    }

    public final void setClientDevicePublicKeyOnline(
            final boolean aFlagClientDevicePublicKeyOnline) {
        flagClientDevicePublicKeyOnline = aFlagClientDevicePublicKeyOnline;
    }

    public final String getClientDeviceActionsAllowed() {
        return clientDeviceActionsAllowed;
    }

    public final void setClientDeviceActionsAllowed(final String aClientDeviceActionsAllowed) {
        clientDeviceActionsAllowed = aClientDeviceActionsAllowed;
    }

    public final int getClientDeviceNumberOfActionsAllowed() {
        return clientDeviceNumberOfActionsAllowed;
    }

    public final void setClientDeviceNumberOfActionsAllowed(
            final int aClientDeviceNumberOfActionsAllowed) {
        clientDeviceNumberOfActionsAllowed = aClientDeviceNumberOfActionsAllowed;
    }

    public final String getSharedDevicePublicKey() {
        return sharedDevicePublicKey;
    }

    public final void setSharedDevicePublicKey(final String aSharedDevicePublicKey) {
        sharedDevicePublicKey = aSharedDevicePublicKey;
    }

    public final String getSharedDeviceModuleType() {
        return sharedDeviceModuleType;
    }

    public final void setSharedDeviceModuleType(final String aSharedDeviceModuleType) {
        sharedDeviceModuleType = aSharedDeviceModuleType;
    }

    public final String getSignatureMiddleware() {
        return signatureMiddleware;
    }

    public final void setSignatureMiddleware(final String aSignatureMiddleware) {
        signatureMiddleware = aSignatureMiddleware;
    }

    public final Integer getSlotId() {
        return slotId;
    }

    public final void setSlotId(final Integer aSlotId) {
        slotId = aSlotId;
    }

    public final String getServiceUuid() {
        return serviceUUID;
    }

    public final void setServiceUuid(final String aServiceUUID) {
        serviceUUID = aServiceUUID;
    }

    public final String getDeviceFilterKey() {
        return deviceFilterKey;
    }

    public final void setDeviceFilterKey(final String aDeviceFilterKey) {
        deviceFilterKey = aDeviceFilterKey;
    }

}
