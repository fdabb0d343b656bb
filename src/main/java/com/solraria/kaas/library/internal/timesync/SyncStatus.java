/*
 * Maps the device's one-byte time status to a sync state; fromByte returns ACCEPTABLE for any byte
 * other than 0, 1 or 2.
 */
package com.solraria.kaas.library.internal.timesync;

public enum SyncStatus {

    SYNCHRONISED(0),
    ACCEPTABLE(1),
    NEEDED(2);

    private Integer code;

    SyncStatus(Integer code) {
        this.code = code;
    }

    public static SyncStatus fromByte(byte code) {
        for (SyncStatus status : SyncStatus.values())
            if (status.code == code)
                return status;

        return ACCEPTABLE;
    }
}
