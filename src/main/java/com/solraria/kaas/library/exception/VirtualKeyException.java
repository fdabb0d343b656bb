/*
 * Unchecked exception whose only constructor requires a message describing the failure.
 */
package com.solraria.kaas.library.exception;

public class VirtualKeyException extends RuntimeException {
    public VirtualKeyException(String message) {
        super(message);
    }
}
