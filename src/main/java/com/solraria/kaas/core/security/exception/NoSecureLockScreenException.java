package com.solraria.kaas.core.security.exception;

/**
 * A key that needs user authentication was asked for on a phone without a secure lock screen.
 */
public class NoSecureLockScreenException extends RuntimeException {
    /**
     * Unchecked; it carries only a message, no cause.
     */
    public NoSecureLockScreenException(String message) {
        super(message);
    }
}
