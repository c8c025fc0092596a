package com.zallatia.unipay.usb.sdk;

/**
 * Stand-in for the UniPay USB SDK's device-state listener, told by UsbController.
 */
public interface OnReceiveDeviceState {

    void onScreenOn();

    void onDeviceDetached();

    void onDeviceReady();

    void onDeviceNotFind();

    void onDeviceNotPermission();

    boolean onDownloadingState();
}
