/*
 * Unchecked exception whose only constructor requires a message describing the failure.
 */
package com.solraria.kaas.library.exception;

public class SessionClosedException extends RuntimeException {
    public SessionClosedException(String message) {
        super(message);
    }
}
