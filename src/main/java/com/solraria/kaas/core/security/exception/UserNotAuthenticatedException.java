package com.solraria.kaas.core.security.exception;

/**
 * The user has not been authenticated recently enough to use the vault key.
 */
public class UserNotAuthenticatedException extends RuntimeException {
    /**
     * The only constructor takes a cause alongside the message.
     */
    public UserNotAuthenticatedException(String message, Throwable cause) {
        super(message, cause);
    }
}
