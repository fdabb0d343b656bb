package com.solraria.kaas.core.repository.exception;

/**
 * The backend could not be reached.
 */
public class NetworkConnectionException extends Exception {

    /**
     * The cause is kept for getCause, and its toString becomes the message.
     */
    public NetworkConnectionException(final Throwable cause) {
        super(cause);
    }
}
