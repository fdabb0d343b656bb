package com.solraria.kaas.library.external;

/**
 * A command for the vehicle. Its byte is the whole payload sent over the secure channel, and the
 * vehicle echoes it as the first byte of its reply.
 */
public enum Command {
    /**
     * Changing a byte changes the payload sent and the first byte expected back.
     */
    LOCK((byte) 0x01),
    UNLOCK((byte) 0x02),
    UNLOCK_AND_DISABLE_IMMOBILIZER((byte) 0x03),
    DISABLE_IMMOBILIZER((byte) 0x04),
    ENABLE_IMMOBILIZER((byte) 0x05);

    private final byte value;

    Command(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
