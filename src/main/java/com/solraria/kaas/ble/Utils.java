package com.solraria.kaas.ble;

import java.util.Arrays;
import java.util.Locale;

import org.joda.time.DateTime;

public final class Utils {
    private Utils() {
    }

    /**
     * The time between two instants as "mm:ss.SSS", as the speed logs show it.
     */
    public static String parseToIntervalTime(DateTime start, DateTime end) {
        long millis = end.getMillis() - start.getMillis();
        // For example, 75250 ms gives "01:15.250". Minutes are not capped at 60.
        return String.format(Locale.US, "%02d:%02d.%03d", millis / 60000, millis / 1000 % 60, millis % 1000);
    }

    public static byte[] removeFirstBytes(int count, byte[] data) {
        // A count of 0 gives a full copy. A count above data.length throws
        // IllegalArgumentException.
        return Arrays.copyOfRange(data, count, data.length);
    }

    /**
     * The first four bytes as an unsigned 32-bit number, most significant byte first.
     */
    public static long uint32(byte[] data) {
        // For example, {0x01, 0x02, 0x03, 0x04} gives 16909060. The masks turn a byte 0xFF into
        // 255 rather than -1. data needs at least four bytes.
        return ((data[0] & 0xFFL) << 24) | ((data[1] & 0xFFL) << 16) | ((data[2] & 0xFFL) << 8) | (data[3] & 0xFFL);
    }
}
