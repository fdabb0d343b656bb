package com.solraria.kaas.core.security;

/**
 * Argument checks and big-endian conversions used by the security core.
 */
public final class Utils {
    private Utils() {
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static boolean isNull(Object value) {
        return value == null;
    }

    /**
     * The low size bytes of value, most significant first.
     */
    public static byte[] intToByteArray(int value, int size) {
        final byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // For example value 0x1234 and size 3 give {0x00, 0x12, 0x34}. Size must be at most 4:
            // Java takes int shift counts modulo 32, so a shift of 32 acts as 0 and repeats the
            // low byte instead of padding.
            bytes[i] = (byte) (value >>> (8 * (size - 1 - i)));
        }
        return bytes;
    }

    /**
     * Reads the bytes as one unsigned big-endian number.
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Only the last four bytes count. For example {0x01, 0x00} gives 256, four 0xFF bytes
            // give -1, and an empty array gives 0.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
