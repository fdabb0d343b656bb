/*
 * Immutable wrapper for an int return code, where equals and hashCode follow the code and getCode
 * exposes the raw value; instances also match an Integer of the same code.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class ReturnCode {

    private final int code;

    private ReturnCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Checked before getClass so a boxed int is accepted; for example
        // ReturnCode.of(-2).equals(-2) is true.
        if (o instanceof Integer) {
            int code = (Integer) o;
            return this.code == code;
        }
        if (getClass() != o.getClass()) return false;
        ReturnCode that = (ReturnCode) o;
        return code == that.code;
    }

    @Override
    public final String toString() {
        String str = "";
        // Labels cover 0, -1 and -2; other codes fall to "Unknown error".
        switch (code) {
            case 0:
                str = "OK";
                break;
            case -1:
                str = "Invalid";
                break;
            case -2:
                str = "Invalid key";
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

    /**
     * There is no caching: each call allocates, so identity comparison between two of(0) results
     * is false.
     */
    public static ReturnCode of(int code) {
        return new ReturnCode(code);
    }
}
