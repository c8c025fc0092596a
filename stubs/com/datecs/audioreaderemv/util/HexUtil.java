package com.datecs.audioreaderemv.util;

import standin.Card;

/**
 * Stand-in for the Datecs EMV SDK's hex helpers.
 */
public class HexUtil {

    public static String byteArrayToHexString(byte[] data) {
        return Card.hex(data);
    }

    public static String byteArrayToHexString(byte[] data, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return Card.hex(part);
    }

    /** Hex text, its bytes optionally split by the separator, to bytes; other text is refused. */
    public static byte[] hexStringToByteArray(String text, char separator) {
        String hex = text.replace(String.valueOf(separator), "");
        if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            throw new IllegalArgumentException("Not hex: " + text);
        }
        return Card.bytes(hex);
    }
}
