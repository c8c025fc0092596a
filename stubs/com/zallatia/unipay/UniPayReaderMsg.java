package com.zallatia.unipay;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Stand-in for the UniPay audio SDK's listener: the reader's connection, swipes, command results
 * and auto-configuration progress.
 */
public interface UniPayReaderMsg {

    void onReceiveMsgToConnect();

    void onReceiveMsgConnected();

    void onReceiveMsgDisconnected();

    void onReceiveMsgTimeout(String timeoutMessage);

    void onReceiveMsgToSwipeCard();

    void onReceiveMsgProcessingCardData();

    void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData);

    void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn);

    void onReceiveMsgAutoConfigProgress(int progress);

    void onReceiveMsgAutoConfigProgress(int progress, double result, String profileName);

    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);

    void onReceiveMsgFailureInfo(int index, String failureMessage);

    void onReceiveMsgSDCardDFailed(String dstDir);

    boolean getUserGrant(int permissionType, String title);
}
