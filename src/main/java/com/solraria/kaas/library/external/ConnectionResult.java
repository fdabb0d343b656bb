/*
 * SUCCESSFUL is the only constant, so isSuccessful always returns true.
 */
package com.solraria.kaas.library.external;

public enum ConnectionResult {
    SUCCESSFUL;

    public boolean isSuccessful() {
        return this == SUCCESSFUL;
    }
}
