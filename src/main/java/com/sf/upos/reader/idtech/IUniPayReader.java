package com.sf.upos.reader.idtech;

import IDTech.MSR.XMLManager.StructConfigParameters;

import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.kernel.IDTechTransaction;

/**
 * The IDTech UniPay reader as IDTechKernel drives it, over the audio jack (UniPayReaderAudio) or
 * USB (UniPayReaderUsb). The synchronous commands block until the reader answers; getErrorCode and
 * getErrorDescription then tell how the last one ended, and getCommandResponse holds the R-APDU.
 */
public interface IUniPayReader {

    String getCommandResponse();

    int getErrorCode();

    String getErrorDescription();

    String getErrorCode(byte[] errorStatus);

    String getInfoManufacture();

    String getInfoModel();

    String getSDKVersionInfo();

    String getXMLVersionInfo();

    boolean isReaderConnected();

    void registerListen();

    void unregisterListen();

    void release();

    void setVerboseLoggingEnable(boolean status);

    void setXMLFileNameWithPath(String strXmlFileName);

    void loadingConfigurationXMLFile(boolean useDefaultSettingOrNot);

    void connectWithProfile(StructConfigParameters structConfigParameters);

    boolean startAutoConfig(HALReaderCallback callback, int resource);

    boolean turnOnReader();

    boolean turnOffReader();

    boolean sendCommandExchangeAPDUPlaintext(byte[] commandAPDU);

    void sendCommandGetSerialNumber();

    boolean sendCommandEnableSwipingMSRCard();

    boolean sendCommandCancelSwipingMSRCard();

    boolean startSwipeCard();

    void stopSwipeCard();

    boolean swipeCard(IDTechTransaction idtTransaction);
}
