/*
 * Immutable holder of the id of the key to revoke, stored unchecked.
 */
package com.solraria.kaas.library.external;

public class RevokeVirtualKeyRequest {
    private final String id;

    public RevokeVirtualKeyRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
