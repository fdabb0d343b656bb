/*
 * Wraps an int buffer status code as an immutable value compared by code alone, with a readable
 * label for each known code.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class BufferStatus {

    private final int code;

    private BufferStatus(int code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so comparing with a bare Integer returns false;
        // compare against BufferStatus.of(n) instead.
        if (o == null || getClass() != o.getClass()) return false;
        BufferStatus that = (BufferStatus) o;
        return code == that.code;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public final String toString() {
        String str = "";
        // Codes 0, -1, -2 and -4 have labels; anything else, including -3, gives "Unknown error".
        switch (code) {
            case 0:
                str = "OK";
                break;
            case -1:
                str = "Buffer error";
                break;
            case -2:
                str = "Decrypt data error";
                break;
            case -4:
                str = "Tls alert error";
                break;
            default:
                str = "Unknown error";
                break;
        }
        return str;
    }

    /**
     * Builds a new instance on each call, so compare results with equals rather than ==.
     */
    public static BufferStatus of(int code) {
        return new BufferStatus(code);
    }
}
