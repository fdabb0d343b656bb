/*
 * Wraps an integer status code returned by IO functions as a value object. Equality and hashing
 * depend only on the code. Instances come from the of factory, and toString maps 0 to OK, -1 to
 * Buffer error and any other code to Unknown error.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

/**
 * IO function return status.
 */
public final class IoStatus {
    private final int code;

    private IoStatus(int code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        IoStatus ioStatus = (IoStatus) o;
        return code == ioStatus.code;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public final String toString() {
        switch (code) {
            case 0:
                return "OK";
            case -1:
                return "Buffer error";
            default:
                return "Unknown error";
        }
    }

    /**
     * Creates a new instance on every call, so statuses must be compared with equals, not ==.
     */
    public static IoStatus of(int code) {
        return new IoStatus(code);
    }
}
