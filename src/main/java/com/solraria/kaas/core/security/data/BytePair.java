/*
 * Holds two byte arrays as given, without copying, so changes to the arrays stay visible through
 * both getters.
 */
package com.solraria.kaas.core.security.data;

public final class BytePair {
    private final byte[] first;
    private final byte[] second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public final byte[] getSecond() {
        return this.second;
    }

    public final byte[] getFirst() {
        return this.first;
    }
}
