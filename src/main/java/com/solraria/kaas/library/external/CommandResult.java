package com.solraria.kaas.library.external;

/**
 * The outcome of a command. A failed reply carries a result code, looked up with valueOf(int).
 */
public enum CommandResult {
    /**
     * 0x90 is 144; only this code counts as success.
     */
    SUCCESSFUL(0x90),
    ERROR_UNKNOWN(-1);

    private final int code;

    CommandResult(int code) {
        this.code = code;
    }

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }

    /**
     * The result with this code, or ERROR_UNKNOWN for a code that has none.
     */
    public static CommandResult valueOf(int code) {
        // An overload beside the built-in valueOf(String); a reply code of -1 also lands on
        // ERROR_UNKNOWN.
        for (CommandResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return ERROR_UNKNOWN;
    }
}
