package com.solraria.kaas.core.security.exception;

/**
 * A keystore or cipher failure of the security vault.
 */
public class SecurityException extends RuntimeException {
    /**
     * Shares its simple name with java.lang.SecurityException, so other packages must import this
     * class by name to use it.
     */
    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }
}
