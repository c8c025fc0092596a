package com.zallatia.unimagsdk;

import android.util.Log;

/**
 * Stand-in for the UniMag SDK's log, the UniPay SDK's under its other name.
 */
public class UMLog extends com.zallatia.unipay.usb.sdk.UMLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
