/*
 * Holds either two separate byte arrays or one packed array; the static pack, unpackFirst and
 * unpackSecond convert between the forms using a 4 byte length header.
 */
package com.solraria.kaas.core.security.provider.vault;

import com.solraria.kaas.core.security.Utils;

/**
 * This class contains a pair of wrapped keys, or their packed data form.
 */
public final class WrappedKeyPair extends WrappedKey {
    private byte[] primary;
    private byte[] secondary;

    public WrappedKeyPair(byte[] primary, byte[] secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public WrappedKeyPair(byte[] data) {
        this.data = data;
    }

    /**
     * Pack both keys after a 4 byte header holding the 2 byte length of each key
     */
    static byte[] pack(byte[] primary, byte[] secondary) {
        // Example: a 3 byte primary and a 5 byte secondary give a 12 byte array, with primary at
        // offsets 4 to 6 and secondary at 7 to 11.
        byte[] out = new byte[primary.length + secondary.length + 4];

        byte[] primarySize = Utils.intToByteArray(primary.length, 2);
        byte[] secondarySize = Utils.intToByteArray(secondary.length, 2);
        System.arraycopy(primarySize, 0, out, 0, 2);
        System.arraycopy(secondarySize, 0, out, 2, 2);
        System.arraycopy(primary, 0, out, 4, primary.length);
        System.arraycopy(secondary, 0, out, primary.length + 4, secondary.length);

        return out;
    }

    static byte[] unpackSecond(byte[] data) {
        byte[] realData1 = new byte[]{data[2], data[3]};
        int size = Utils.byteArrayToInt(realData1);
        byte[] data2 = new byte[size];

        // The second key is taken from the end of data, not right after the first, so bytes
        // appended after pack would shift it; in the 12 byte example with size 5 the copy starts
        // at offset 7.
        System.arraycopy(data, data.length - size, data2, 0, size);

        return data2;
    }

    static byte[] unpackFirst(byte[] data) {
        byte[] realData1 = new byte[]{data[0], data[1]};
        int size = Utils.byteArrayToInt(realData1);
        byte[] data1 = new byte[size];

        System.arraycopy(data, 4, data1, 0, size);

        return data1;
    }

    public final byte[] getSecondary() {
        return secondary;
    }

    public final byte[] getPrimary() {
        return primary;
    }
}
