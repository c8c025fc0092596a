package com.zallatia.device;

/**
 * Stand-in for the IDTech Universal SDK's listener, as VP3300Reader implements it.
 */
public interface OnReceiverListener {

    void lcdDisplay(int mode, String[] lines, int timeout);

    void lcdDisplay(int mode, String[] lines, int timeout, byte[] languageCode, byte displayMessageId);

    void emvTransactionData(IDTEMVData emvData);

    void swipeMSRData(IDTMSRData msrData);

    void deviceConnected();

    void deviceDisconnected();

    void timeout(int errorCode);

    void autoConfigCompleted(StructConfigParameters profile);

    void autoConfigProgress(int progress);

    void ICCNotifyInfo(byte[] data, String message);

    void msgBatteryLow();

    void msgToConnectDevice();

    void msgAudioVolumeAjustFailed();

    void msgRKICompleted(String message);

    void dataInOutMonitor(byte[] data, boolean isIncoming);

    void LoadXMLConfigFailureInfo(int index, String message);
}
