/*
 * Two revocation outcomes, OK or REVOCATION_FAILED, with no code attached.
 */
package com.solraria.kaas.library.external;

public enum RevokeVirtualKeyResult {
    OK,
    REVOCATION_FAILED
}
