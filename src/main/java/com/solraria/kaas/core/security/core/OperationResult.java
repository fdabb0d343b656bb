/*
 * Immutable result of an operation, held as an int code where 0 means success; equal codes make
 * equal values, and an instance also equals an Integer holding the same code.
 */
package com.solraria.kaas.core.security.core;

import java.util.Objects;

public final class OperationResult {

    private final int code;

    private OperationResult(int code) {
        this.code = code;
    }

    public final boolean isSuccess(){
        return code==0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // The Integer check runs before the class check, which would reject it:
        // OperationResult.of(0).equals(0) is true, though Integer.valueOf(0).equals on the result
        // is false.
        if (o instanceof Integer) {
            int code = (Integer) o;
            return this.code == code;
        }
        if (getClass() != o.getClass()) return false;
        OperationResult that = (OperationResult) o;
        return code == that.code;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public final String toString() {
        String str = "";
        // Only 0 has its own label; every nonzero code reads "Unknown error".
        switch (code) {
            case 0:
                str = "OK";
                break;
            default:
                str = "Unknown error";
                break;
        }
        return str;
    }

    public static OperationResult of(int code) {
        return new OperationResult(code);
    }

}
