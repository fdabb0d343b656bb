/*
 * isVisible is true only for VISIBLE; NOT_VISIBLE is the other outcome.
 */
package com.solraria.kaas.library.external;

public enum ScanResult {
    VISIBLE,
    NOT_VISIBLE;

    public boolean isVisible() {
        return this == VISIBLE;
    }
}
