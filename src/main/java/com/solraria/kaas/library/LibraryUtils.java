/*
 * Static null, emptiness and byte-conversion helpers; the private constructor blocks instances.
 */
package com.solraria.kaas.library;

import java.util.Collection;

public final class LibraryUtils {
    private LibraryUtils() {
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * A null collection throws NullPointerException rather than counting as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection.isEmpty();
    }

    /**
     * The low length bytes of value, most significant first.
     */
    public static byte[] intToBytes(int value, int length) {
        // For example, value 0x1234 with length 3: i=0 puts 0x34 in bytes[2], i=1 puts 0x12 in
        // bytes[1], and i=2 puts 0x00 in bytes[0], giving 00 12 34.
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[length - 1 - i] = (byte) (value >>> (8 * i));
        }
        return bytes;
    }
}
