package com.zallatia.unipay.usb.sdk;

/**
 * Stand-in for the UniPay SDK's helpers: the reader's command frame and hex text.
 */
public class Common {

    /**
     * The reader's frame of a command given in hex: STX, the data length (low byte first), the
     * data, their LRC (xor), their sum, ETX.
     */
    public static byte[] makeCommand(String hexCommand) {
        int n = hexCommand.length() / 2;
        byte[] frame = new byte[n + 6];
        frame[0] = 0x02;
        frame[1] = (byte) n;
        frame[2] = (byte) (n >> 8);
        byte lrc = 0;
        byte sum = 0;
        for (int i = 0; i < n; i++) {
            byte b = (byte) Integer.parseInt(hexCommand.substring(2 * i, 2 * i + 2), 16);
            frame[3 + i] = b;
            lrc ^= b;
            sum += b;
        }
        frame[n + 3] = lrc;
        frame[n + 4] = sum;
        frame[n + 5] = 0x03;
        return frame;
    }

    public static String getHexStringFromBytes(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
