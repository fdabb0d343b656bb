package com.solraria.kaas.core.repository.exception;

/**
 * Error answer of the backend (4xx/5xx with a JSON error body).
 */
public class ApiException extends Exception {

    /**
     * Only message reaches Throwable, so getMessage returns it.
     */
    public ApiException(final int code, final String message) {
        super(message);
    }
}
