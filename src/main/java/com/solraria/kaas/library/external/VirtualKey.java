/*
 * A mutable holder for a virtual key's properties, filled in field by field through setters. Only
 * the id can be read back through a getter; every other field is visible only in toString. No
 * value is validated or converted on the way in.
 */
package com.solraria.kaas.library.external;

import com.solraria.kaas.core.repository.entity.ModuleType;

import org.joda.time.DateTime;

/**
 * A virtual key as the integrator sees it.
 */
public class VirtualKey {
    /**
     * Object fields stay null and primitive fields stay 0 or false until their setters run,
     * because no constructor is declared that sets anything.
     */
    private String id;
    private String actionsAllowedMask;
    /**
     * A plain int stored as given; the setter accepts any value, negatives included.
     */
    private int numberOfActionsAllowed;
    private String bluetoothName;
    private boolean enableUserAuthenticated;
    private long serialNumber;
    private String vehicleId;
    private ModuleType sharedDeviceModuleType;
    /**
     * Joda DateTime values stored as given; neither setter compares the start with the end.
     */
    private DateTime validityStartDate;
    private DateTime validityEndDate;
    private long virtualKeyVersion;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setActionsAllowedMask(String actionsAllowedMask) {
        this.actionsAllowedMask = actionsAllowedMask;
    }

    public void setNumberOfActionsAllowed(int numberOfActionsAllowed) {
        this.numberOfActionsAllowed = numberOfActionsAllowed;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public void setEnableUserAuthenticated(boolean enableUserAuthenticated) {
        this.enableUserAuthenticated = enableUserAuthenticated;
    }

    public void setSerialNumber(long serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setSharedDeviceModuleType(ModuleType sharedDeviceModuleType) {
        this.sharedDeviceModuleType = sharedDeviceModuleType;
    }

    public void setValidityStartDate(DateTime validityStartDate) {
        this.validityStartDate = validityStartDate;
    }

    public void setValidityEndDate(DateTime validityEndDate) {
        this.validityEndDate = validityEndDate;
    }

    public void setVirtualKeyVersion(long virtualKeyVersion) {
        this.virtualKeyVersion = virtualKeyVersion;
    }

    /**
     * Unset fields print as null, 0 or false, and a set Joda DateTime prints in its ISO-8601 form.
     */
    @Override
    public String toString() {
        return "VirtualKey{id=" + id + ", actionsAllowedMask=" + actionsAllowedMask
                + ", numberOfActionsAllowed=" + numberOfActionsAllowed + ", bluetoothName=" + bluetoothName
                + ", enableUserAuthenticated=" + enableUserAuthenticated + ", serialNumber=" + serialNumber
                + ", vehicleId=" + vehicleId + ", sharedDeviceModuleType=" + sharedDeviceModuleType
                + ", validityStartDate=" + validityStartDate + ", validityEndDate=" + validityEndDate
                + ", virtualKeyVersion=" + virtualKeyVersion + "}";
    }
}
