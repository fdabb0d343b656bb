package com.solraria.kaas.library.external;

/**
 * Units the vehicle reports, by name.
 */
public enum Unit {
    /**
     * Renaming a constant breaks lookup of that reported name.
     */
    M,
    KM,
    MILES
}
