package com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot;

/**
 * The status a box gives a transfer request, one byte on the wire.
 */
public enum SegProtocolError {
    NO_ERROR(0x00),
    RESOURCE_NOT_FOUND(0x01),
    UNKNOWN_ERROR(0xFF);

    private final int code;

    SegProtocolError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only NO_ERROR counts as success; RESOURCE_NOT_FOUND is a failure too.
     */
    public boolean isSuccessful() {
        return this == NO_ERROR;
    }

    /**
     * The status with this code, or UNKNOWN_ERROR.
     */
    public static SegProtocolError fromCode(int code) {
        // A code that is not listed, such as 0x02, maps to UNKNOWN_ERROR, the same as 0xFF.
        for (SegProtocolError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return UNKNOWN_ERROR;
    }
}
