/*
 * Immutable set of update values. The constructor stores each argument unchecked and each getter
 * returns it unchanged, so an empty id, a null date or a negative action count all pass through as
 * given.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

/**
 * Updates a key named by its backend id or, when that is empty, by the integrator's id.
 */
public class UpdateVirtualKeyRequest {
    /**
     * Both id and integratorId are kept; neither is cleared when the other is set.
     */
    private final String id;
    private final String integratorId;
    /**
     * Any long is accepted, including zero and negative values.
     */
    private final long version;
    private final DateTime validityStartDate;
    private final DateTime validityEndDate;
    private final int accessDeviceNumberOfActionsAllowed;
    private final String accessDeviceActionsAllowed;
    private final boolean flagAccessDevicePublicKeyOnline;

    /**
     * The arguments are positional. id, integratorId and accessDeviceActionsAllowed are all
     * Strings, and the two validity dates are both DateTime, so swapped values compile and are
     * stored without complaint.
     */
    public UpdateVirtualKeyRequest(String id, String integratorId, long version, DateTime validityStartDate,
                                   DateTime validityEndDate, int accessDeviceNumberOfActionsAllowed,
                                   String accessDeviceActionsAllowed, boolean flagAccessDevicePublicKeyOnline) {
        this.id = id;
        this.integratorId = integratorId;
        this.version = version;
        this.validityStartDate = validityStartDate;
        this.validityEndDate = validityEndDate;
        this.accessDeviceNumberOfActionsAllowed = accessDeviceNumberOfActionsAllowed;
        this.accessDeviceActionsAllowed = accessDeviceActionsAllowed;
        this.flagAccessDevicePublicKeyOnline = flagAccessDevicePublicKeyOnline;
    }

    public String getId() {
        return id;
    }

    public String getIntegratorId() {
        return integratorId;
    }

    public long getVersion() {
        return version;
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
     * This boolean getter uses the get prefix rather than is.
     */
    public boolean getFlagAccessDevicePublicKeyOnline() {
        return flagAccessDevicePublicKeyOnline;
    }
}
