package com.zallatia.unipay.usb.sdk;

import android.util.Log;

/**
 * Stand-in for the UniPay SDK's log: writes to the Android log.
 */
public class UMLog {

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
