package com.solraria.kaas.core.repository.exception;

/**
 * No cached virtual key matches.
 */
public class VirtualKeyNotFoundException extends Exception {

    /**
     * This is a checked exception, so plain Java callers must catch or declare it.
     */
    public VirtualKeyNotFoundException(final String message) {
        super(message);
    }
}
