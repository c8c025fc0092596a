package com.zallatia.unipay;

/**
 * The audio SDK's name for the UniPay error codes, which the first commit holds in the USB SDK.
 */
public class UniPayErrorCodeInfo extends com.zallatia.unipay.usb.UniPayErrorCodeInfo {
}
