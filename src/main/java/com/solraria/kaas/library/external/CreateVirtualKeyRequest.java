/*
 * Immutable set of values for creating a virtual key. The constructor stores each argument as
 * given, with no null, range or date-order checks, and each getter returns its field unchanged.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

public class CreateVirtualKeyRequest {
    private final String id;
    private final String sharedDeviceId;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    /**
     * Any int is kept, negative values and zero included.
     */
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    private final boolean flagAccessDevicePublicKeyOnline;

    /**
     * The arguments are positional. The three Strings share a type, as do the two DateTimes, so a
     * swapped pair still compiles and is stored without complaint.
     */
    public CreateVirtualKeyRequest(String id, String sharedDeviceId, DateTime validityStartDate,
                                   DateTime validityEndDate, int accessDeviceNumberOfActionsAllowed,
                                   String accessDeviceActionsAllowed, boolean flagAccessDevicePublicKeyOnline) {
        this.id = id;
        this.sharedDeviceId = sharedDeviceId;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public String getSharedDeviceId() {
        return sharedDeviceId;
    }

    public DateTime getValidityStartDate() {
        return validityStartDate;
    }

    public DateTime getValidityEndDate() {
        return validityEndDate;
    }

    public int getAccessDeviceNumberOfActionsAllowed() {
        return accessDeviceNumberOfActionsAllowed;
    }

    public String getAccessDeviceActionsAllowed() {
        return accessDeviceActionsAllowed;
    }

    /**
     * This boolean getter keeps the get prefix rather than is.
     */
    public boolean getFlagAccessDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }
}
