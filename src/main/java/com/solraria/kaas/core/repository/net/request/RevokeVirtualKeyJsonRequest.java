/*
 * Wraps a single virtual key id behind a Builder. It carries no Gson annotations and exposes the
 * id through getId for the caller to use.
 */
package com.solraria.kaas.core.repository.net.request;

/**
 * Names the virtual key to revoke; the request has no body.
 */
public class RevokeVirtualKeyJsonRequest {

    private final String id;

    private RevokeVirtualKeyJsonRequest(final Builder builder) {
        id = builder.id;
    }

    public String getId() {
        return id;
    }

    public static class Builder {

        private final String id;

        public Builder(final String id) {
            this.id = id;
        }

        public RevokeVirtualKeyJsonRequest build() {
            return new RevokeVirtualKeyJsonRequest(this);
        }
    }
}
