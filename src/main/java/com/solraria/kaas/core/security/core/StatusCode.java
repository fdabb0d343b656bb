/*
 * Immutable status value around an int code, with 0 as success; equality is by code among
 * StatusCode objects only, and toString gives a short label for known codes.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class StatusCode {

    private final int code;

    private StatusCode(int code) {
        this.code = code;
    }

    public static StatusCode of(int code) {
        return new StatusCode(code);
    }

    public final int getCode() {
        return code;
    }

    /**
     * Only exactly 0 counts as success; every negative or positive code is a failure here.
     */
    public final boolean isSuccess() {
        return code == 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Unlike ReturnCode, a bare Integer never equals a StatusCode because the class must
        // match.
        if (o == null || getClass() != o.getClass()) return false;
        StatusCode that = (StatusCode) o;
        return code == that.code;
    }

    @Override
    public final String toString() {
        String str = "";
        // Named codes run from 0 to -3, with -3 being a TLS alert; others read "Unknown error".
        switch (code) {
            case 0:
                str = "OK";
                break;
            case -1:
                str = "Error";
                break;
            case -2:
                str = "Invalid key";
                break;
            case -3:
                str = "Tls alert";
                break;
            default:
                str = "Unknown error";
                break;
        }
        return str;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code);
    }
}
