package com.solraria.kaas.core.repository;

import com.solraria.kaas.core.EcuMessagePrivate;

/**
 * Result of an RTC sync: the ECU message that sets the vehicle's clock.
 */
public final class RtcSyncPrivate {

    /**
     * Stored as given; the constructor does not check for null.
     */
    private final EcuMessagePrivate ecuMessagePrivate;

    public RtcSyncPrivate(final EcuMessagePrivate ecuMessagePrivate) {
        this.ecuMessagePrivate = ecuMessagePrivate;
    }

    public final EcuMessagePrivate getEcuMessagePrivate() {
        return ecuMessagePrivate;
    }
}
