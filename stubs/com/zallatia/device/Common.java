package com.zallatia.device;

/**
 * Stand-in for the IDTech Universal SDK's helpers: hex text and the name (or MAC address) of the
 * Bluetooth LE reader to look for.
 */
public class Common {

    private static String bleDeviceName;

    public static String getHexStringFromBytes(byte[] data) {
        return standin.Card.hex(data);
    }

    public static byte[] getByteArray(String hex) {
        return standin.Card.bytes(hex);
    }

    public static String getBLEDeviceName() {
        return bleDeviceName;
    }

    public static void setBLEDeviceName(String name) {
        bleDeviceName = name;
    }
}
