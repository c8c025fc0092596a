package com.zallatia.unipay.usb;

/**
 * Stand-in for the UniPay USB SDK's listener: the device's state and its swipes.
 */
public interface UniPayReaderMsg {

    void onDeviceReady();

    void onDeviceError(byte errorFlag);

    void onReceiveMsgToSwipeCard();

    void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);
}
