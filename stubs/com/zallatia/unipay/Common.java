package com.zallatia.unipay;

import android.content.Context;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Stand-in for the UniPay audio SDK's helpers; the frame and hex helpers are the USB SDK's.
 */
public class Common extends com.zallatia.unipay.usb.sdk.Common {

    public static Context context;

    public static boolean coverAllBaudRate;

    /** The command that sets the reader's baud rate (from the profile) and output level. */
    public static byte[] makeSetBaudAndLevelCommand(StructConfigParameters config, int level) {
        return makeCommand(String.format("7D5301%04X%02X", config.getBaudRate() & 0xFFFF, level & 0xFF));
    }

    public static String getDoubleValue(double value) {
        return String.format("%.3f", value);
    }

    public static String getMyStorageFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }
}
