/*
 * Immutable selection request; the private constructor is reached only through fromVirtualKeyId.
 */
package com.solraria.kaas.library.external;

/**
 * Selects a key, given either the key or its id.
 */
public class SelectVirtualKeyRequest {
    private final VirtualKey virtualKey;
    private final String virtualKeyId;

    private SelectVirtualKeyRequest(VirtualKey virtualKey, String virtualKeyId) {
        this.virtualKey = virtualKey;
        this.virtualKeyId = virtualKeyId;
    }

    /**
     * This leaves virtualKey null, so for requests made here getVirtualKey returns null and only
     * the id is set.
     */
    public static SelectVirtualKeyRequest fromVirtualKeyId(String virtualKeyId) {
        return new SelectVirtualKeyRequest(null, virtualKeyId);
    }

    public VirtualKey getVirtualKey() {
        return virtualKey;
    }

    public String getVirtualKeyId() {
        return virtualKeyId;
    }
}
