/*
 * Unchecked exception whose only constructor requires a message describing the failure.
 */
package com.solraria.kaas.library.exception;

public class NoSelectedVirtualKeyException extends RuntimeException {
    public NoSelectedVirtualKeyException(String message) {
        super(message);
    }
}
