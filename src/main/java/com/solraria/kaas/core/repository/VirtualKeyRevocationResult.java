package com.solraria.kaas.core.repository;

/**
 * Outcome of a virtual key revocation.
 */
public enum VirtualKeyRevocationResult {
    /**
     * Sole value, so callers cannot branch on any other outcome.
     */
    SUCCESSFUL
}
