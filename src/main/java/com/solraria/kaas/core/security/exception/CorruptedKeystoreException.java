package com.solraria.kaas.core.security.exception;

/**
 * The vault key pair can no longer be recovered or used.
 */
public class CorruptedKeystoreException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to catch or declare it.
     */
    public CorruptedKeystoreException(String message) {
        super(message);
    }

    public CorruptedKeystoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
