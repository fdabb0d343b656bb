/*
 * Unchecked exception with neither message nor cause; its type alone signals the failure.
 */
package com.solraria.kaas.library.exception;

public class NotInitializedException extends RuntimeException {
    public NotInitializedException() {
    }
}
