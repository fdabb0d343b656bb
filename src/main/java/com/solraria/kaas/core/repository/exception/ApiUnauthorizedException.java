package com.solraria.kaas.core.repository.exception;

/**
 * The backend refused the credentials (401 or 412 with a JSON error body).
 */
public class ApiUnauthorizedException extends Exception {

    /**
     * Extends Exception, not ApiException, so catching ApiException misses it.
     */
    public ApiUnauthorizedException(final int code, final String message) {
        super(message);
    }
}
