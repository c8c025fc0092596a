package com.zallatia.unipay.usb.sdk;

/**
 * Stand-in for the UniPay USB SDK's decoded swipe: what UniPayReaderHelper.parseCardData fills
 * from the reader's card-data packet.
 */
public class Encrypted_CardData {

    public byte cardType;
    public byte codeStatus;
    public int encryptedType;
    public String cardHolderName = "";
    public String expiryDate = "";
    public String redactedNumber = "";
    public String serialNumber = "";
    public String trackKSN = "";
    public byte[] track1Data = new byte[80];
    public byte[] track2Data = new byte[41];
    public byte[] track3Data = new byte[108];
    public int track1DataLength;
    public int track2DataLength;
    public int track3DataLength;
    public String track1EncryptedData = "";
    public String track2EncryptedData = "";
    public String track3EncryptedData = "";
}
