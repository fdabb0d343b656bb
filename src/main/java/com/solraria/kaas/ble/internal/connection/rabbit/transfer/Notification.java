/*
 * Filters unasked responses for TransferServiceImpl.observeResource: a response passes only when
 * it is a notification and its whole resource matches the pattern.
 */
package com.solraria.kaas.ble.internal.connection.rabbit.transfer;

/**
 * Which notifications to observe: those whose resource matches a regular expression.
 */
public final class Notification {
    private final String resourcePattern;

    private Notification(String resourcePattern) {
        this.resourcePattern = resourcePattern;
    }

    boolean matches(Response response) {
        // String.matches needs the entire resource to match, so the pattern "door" does not pass
        // "door/state".
        return response.isNotification() && response.getResource().matches(resourcePattern);
    }

    public static final class Builder {
        private final String resourcePattern;

        public Builder(String resourcePattern) {
            this.resourcePattern = resourcePattern;
        }

        public Notification build() {
            return new Notification(resourcePattern);
        }
    }
}
