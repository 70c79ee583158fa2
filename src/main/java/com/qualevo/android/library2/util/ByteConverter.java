/*
 * Converts ints and shorts to and from bytes, most significant byte first; toBytes allocates an
 * exact-width array and fills it through the matching write overload.
 */
package com.qualevo.android.library2.util;

/**
 * Big-endian (network order) conversions between ints or shorts and bytes.
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    /**
     * Reads the first four bytes.
     */
    public static int toInt(byte[] bytes) {
        // Masking with 0xFF keeps a negative byte from sign-extending over the higher bits; {0x80,
        // 0, 0, 1} gives 0x80000001.
        return ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    /**
     * Reads the first two bytes.
     */
    public static short toShort(byte[] bytes) {
        return (short) (((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
    }

    public static void write(short value, byte[] target, int offset) {
        // The byte cast keeps only the low eight bits, so 0x1234 writes 0x12 then 0x34.
        target[offset] = (byte) (value >> 8);
        target[offset + 1] = (byte) value;
    }

    public static void write(int value, byte[] target, int offset) {
        target[offset] = (byte) (value >> 24);
        target[offset + 1] = (byte) (value >> 16);
        target[offset + 2] = (byte) (value >> 8);
        target[offset + 3] = (byte) value;
    }

    public static byte[] toBytes(int value) {
        byte[] bytes = new byte[4];
        write(value, bytes, 0);
        return bytes;
    }

    public static byte[] toBytes(short value) {
        byte[] bytes = new byte[2];
        write(value, bytes, 0);
        return bytes;
    }
}
