/*
 * Holds one card transaction's data as strings, mostly EMV tag values filled through setters, and
 * turns them into one tag-length-value string for the reader. buildMapTlv pairs each tag with its
 * field, padding the sequence counter and amounts and hex-encoding the application label along the
 * way. builTlvForIdTech then walks that map and appends the tag, a two-digit hex byte length and
 * the value. Because the length is the value's character count halved, each value must already be
 * an even-length hex string when building. The application label and interchange profile start
 * null and must be set before building, or it throws a NullPointerException.
 */
package com.sf.upos.reader.idtech.kernel;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class IDTechTransaction {
    /**
     * Padding sides for getDataBuild; any orientation other than RIGTH pads on the left.
     */
    public static final String LEFT = "L";
    public static final String RIGTH = "R";
    // ---------------------------------------------------------------------------------------------
    public static final String terminalIdentification = "000001";           //9f1c
    public static final String terminalSerial = "3837363534333231";         //9f1e
    public static final String terminalCapabilities = "a02000";            //9f33
    /**
     * Sent as the whole value of tag 9C on every build, so that entry always has a one-byte
     * length.
     */
    public static final String ZERO_ZERO = "00";
    // ---------------------------------------------------------------------------------------------
    private String transactionStatusInformation = ""; //9B
    private String dedicatedFileName = "";//84
    /**
     * No initializer, so null until set; builTlvForIdTech calls length() on every map value and
     * throws if this is still null.
     */
    private String applicationInterchangeProfile;//82
    /**
     * Plain decimal text such as "12.50"; the builder strips the dot and left-pads it to twelve
     * digits for 9F02.
     */
    private String amount = "0";//9f02
    private String amountHexa = "0";

    /**
     * Padded the same way as amount for 9F03, so the default "0" is sent as "000000000000".
     */
    private String amountAdd = "0";//9f03
    private String amountAddHexa = "0";
    private String appCurrCode = "";//9F42
    private String appCurrExp = "";//9F44
    private String appEffDate = "";//5F25
    /**
     * Held as plain text, unlike the hex fields; null until set, and the builder hex-encodes it
     * for tag 50, so building before setAppLabel throws.
     */
    private String appLabel;
    private String appPreferedName = "";//9F12
    private String appPriorityInd = "";//87
    private String appRefCurr = "";//9F3B
    private String appRefCurrExp = "";

    private String appUsgCtrl = "";//9F07
    private String appVersionNum = "";//9f09
    private String authNumber = "";//89
    private String authRespCode = "";// ALPHA(2) (ARC)                            8a
    private String brand = "";//Card Scheme (visa)
    private String bIN = "";
    private String cardholderVM = "";
    private String certAuthPKeyIdx = "";//8F
    /**
     * Readable name; the builder sends chnHexa for 5F20 instead, so callers must store the hex
     * form there themselves.
     */
    private String chn = "";//Cardholder name                               5f20
    private String chnHexa = "";//  5f20
    private String counter = "";//9f36
    /**
     * Sent as tag 9F26, the cryptogram entry in the map.
     */
    private String crypto1 = "";
    private String crypto2 = "";
    private String cryptoInfData = "";//9F27
    private String cvmList = "";
    private String cvmResults = "";//9F34
    private String ddol = "";
    private String iad = "";//9F10
    /**
     * Sent as-is for 5F24, so it must already be hex in the card's date format.
     */
    private String expDate = ""; //5F24  this is exp date

    private String iccPEPKC = "";//9F2D
    private String iccPEPKE = "";//9F2E
    private String iccPEPKR = "";//9F2F
    private String iccPKC = "";//9f46
    private String iccPKE = "";//9f47
    private String iccPKR = "";//9f48
    private String issPubKeyCert = "";//issuer pub k
    private String issPubKeyExp = "";//issuer pub k exponent
    private String issPubKeyRem = "";//IssuerPublicKeyRemainder
    private String issuerActCDef = "";
    private String issuerActCDeny = "";
    private String issuerActCOnL = "";
    private String issuerAppData = "";//9F10
    private String issuerCodIdx = "";
    private String issuerCountryCd = "";// numeric(3(ISO 3166)  9F57
    private String issScriptRes71 = "";//71 Issuer-Script_Tempate1
    private String issScriptRes72 = "";//72 Issuer-Script_Tempate2
    private String languagePref = "";//ALPHA(4)
    private String lowConsOffLimit = "";
    /**
     * Sent unmasked as tag 5A; it must be an even-length hex string like the other values.
     */
    private String pan = "";//(Primary Account Number)             5A
    private String maskedPAN = "";
    private String panSequenceNumber = "";//5F34
    private String pdol = "";
    private String respCode = "";// ALPHA (2)                       8A
    private String serviceCode = "";// NUM(3) from(d1-d3 track2)    5F30
    private String signedStaticAppData = "";
    private String tdol = "";
    private String tdolProcessed = "";
    private String terminalActCDef = "";
    private String terminalActCDeny = "";
    private String terminalActCOnL = "";
    private String terminalAppNumber = "";//9F06
    private String terminalFloorLimit = "";//9F1B
    /**
     * Sent as 9F35 even while empty, which produces a zero-length entry.
     */
    private String terminalType = "";//9F35
    private String terminalCountryCode = ""; //  9f1a
    private String trackII = "";//(Track II Equivalent Data) 57
    private String trackIIDisData = "";
    private String transactionCurrencyCode = "";//5F2A
    private String transactionCurrencyExponent = "";//5F36
    private String transactionDate = "";//9A (T Date)
    /**
     * Starts at "0"; the builder left-pads it to six characters for 9F41, so the default is sent
     * as "000000".
     */
    private String transactionSequenceCounter = "0"; //9F41
    private String transactionTime = "";//(T Time)
    /**
     * Sent as tag 95 exactly as stored.
     */
    private String terminalVerificationResult = ""; //95
    private String unpredictableNumber = ""; //    9f37

    // --------------------------------------------------------------------------------------------
    private int errorCode;
    /**
     * Null until setErrorDescription is called; the builder does not read either error field.
     */
    private String errorDescription;

    /**
     * getAID and setAID are aliases for dedicatedFileName, which the builder sends under both 84
     * and 4F; setAID is package-private, so only this package can set it by that name.
     */
    public String getAID() {
        return getDedicatedFileName();
    }

    void setAID(String AID) {
        setDedicatedFileName(AID);
    }

    public String getTransactionStatusInformation() {
        return transactionStatusInformation;
    }

    public void setTransactionStatusInformation(String transactionStatusInformation) {
        this.transactionStatusInformation = transactionStatusInformation;
    }

    public String getDedicatedFileName() {
        return dedicatedFileName;
    }

    public void setDedicatedFileName(String dedicatedFileName) {
        this.dedicatedFileName = dedicatedFileName;
    }

    public String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    public void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
        this.applicationInterchangeProfile = applicationInterchangeProfile;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmountHexa() {
        return amountHexa;
    }

    public void setAmountHexa(String amountHexa) {
        this.amountHexa = amountHexa;
    }

    public String getAmountAdd() {
        return amountAdd;
    }

    public void setAmountAdd(String amountAdd) {
        this.amountAdd = amountAdd;
    }

    public String getAmountAddHexa() {
        return amountAddHexa;
    }

    public void setAmountAddHexa(String amountAddHexa) {
        this.amountAddHexa = amountAddHexa;
    }

    public String getAppCurrCode() {
        return appCurrCode;
    }

    public void setAppCurrCode(String appCurrCode) {
        this.appCurrCode = appCurrCode;
    }

    public String getAppCurrExp() {
        return appCurrExp;
    }

    public void setAppCurrExp(String appCurrExp) {
        this.appCurrExp = appCurrExp;
    }

    public String getAppEffDate() {
        return appEffDate;
    }

    public void setAppEffDate(String appEffDate) {
        this.appEffDate = appEffDate;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getAppPreferedName() {
        return appPreferedName;
    }

    public void setAppPreferedName(String appPreferedName) {
        this.appPreferedName = appPreferedName;
    }

    public String getAppPriorityInd() {
        return appPriorityInd;
    }

    public void setAppPriorityInd(String appPriorityInd) {
        this.appPriorityInd = appPriorityInd;
    }

    public String getAppRefCurr() {
        return appRefCurr;
    }

    public void setAppRefCurr(String appRefCurr) {
        this.appRefCurr = appRefCurr;
    }

    public String getAppRefCurrExp() {
        return appRefCurrExp;
    }

    public void setAppRefCurrExp(String appRefCurrExp) {
        this.appRefCurrExp = appRefCurrExp;
    }

    public String getAppUsgCtrl() {
        return appUsgCtrl;
    }

    public void setAppUsgCtrl(String appUsgCtrl) {
        this.appUsgCtrl = appUsgCtrl;
    }

    public String getAppVersionNum() {
        return appVersionNum;
    }

    public void setAppVersionNum(String appVersionNum) {
        this.appVersionNum = appVersionNum;
    }

    public String getAuthNumber() {
        return authNumber;
    }

    public void setAuthNumber(String authNumber) {
        this.authNumber = authNumber;
    }

    public String getAuthRespCode() {
        return authRespCode;
    }

    public void setAuthRespCode(String authRespCode) {
        this.authRespCode = authRespCode;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBIN() {
        return bIN;
    }

    public void setBIN(String BIN) {
        this.bIN = BIN;
    }

    public String getCardholderVM() {
        return cardholderVM;
    }

    public void setCardholderVM(String cardholderVM) {
        this.cardholderVM = cardholderVM;
    }

    public String getCertAuthPKeyIdx() {
        return certAuthPKeyIdx;
    }

    public void setCertAuthPKeyIdx(String certAuthPKeyIdx) {
        this.certAuthPKeyIdx = certAuthPKeyIdx;
    }

    public String getCHN() {
        return chn;
    }

    public void setCHN(final String CHN) {
        chn = CHN;
    }

    public String getCHNHexa() {
        return chnHexa;
    }

    public void setCHNHexa(String CHNHexa) {
        this.chnHexa = CHNHexa;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getCrypto1() {
        return crypto1;
    }

    public void setCrypto1(String crypto1) {
        this.crypto1 = crypto1;
    }

    public String getCrypto2() {
        return crypto2;
    }

    public void setCrypto2(String crypto2) {
        this.crypto2 = crypto2;
    }

    public String getCryptoInfData() {
        return cryptoInfData;
    }

    public void setCryptoInfData(String cryptoInfData) {
        this.cryptoInfData = cryptoInfData;
    }

    public String getCVMList() {
        return cvmList;
    }

    public void setCVMList(String cvmList) {
        this.cvmList = cvmList;
    }

    public String getCVMResults() {
        return cvmResults;
    }

    public void setCVMResults(String cvmResults) {
        this.cvmResults = cvmResults;
    }

    public String getDdol() {
        return ddol;
    }

    public void setDdol(String ddol) {
        this.ddol = ddol;
    }

    public String getIad() {
        return iad;
    }

    public void setIad(String iad) {
        this.iad = iad;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getIccPEPKC() {
        return iccPEPKC;
    }

    public void setIccPEPKC(String iccPEPKC) {
        this.iccPEPKC = iccPEPKC;
    }

    public String getIccPEPKE() {
        return iccPEPKE;
    }

    public void setIccPEPKE(String iccPEPKE) {
        this.iccPEPKE = iccPEPKE;
    }

    public String getIccPEPKR() {
        return iccPEPKR;
    }

    public void setIccPEPKR(String iccPEPKR) {
        this.iccPEPKR = iccPEPKR;
    }

    public String getIccPKC() {
        return iccPKC;
    }

    public void setIccPKC(String iccPKC) {
        this.iccPKC = iccPKC;
    }

    public String getIccPKE() {
        return iccPKE;
    }

    public void setIccPKE(String iccPKE) {
        this.iccPKE = iccPKE;
    }

    public String getIccPKR() {
        return iccPKR;
    }

    public void setIccPKR(String iccPKR) {
        this.iccPKR = iccPKR;
    }

    public String getIssPubKeyCert() {
        return issPubKeyCert;
    }

    public void setIssPubKeyCert(String issPubKeyCert) {
        this.issPubKeyCert = issPubKeyCert;
    }

    public String getIssPubKeyExp() {
        return issPubKeyExp;
    }

    public void setIssPubKeyExp(String issPubKeyExp) {
        this.issPubKeyExp = issPubKeyExp;
    }

    public String getIssPubKeyRem() {
        return issPubKeyRem;
    }

    public void setIssPubKeyRem(String issPubKeyRem) {
        this.issPubKeyRem = issPubKeyRem;
    }

    public String getIssuerActCDef() {
        return issuerActCDef;
    }

    public void setIssuerActCDef(String issuerActCDef) {
        this.issuerActCDef = issuerActCDef;
    }

    public String getIssuerActCDeny() {
        return issuerActCDeny;
    }

    public void setIssuerActCDeny(String issuerActCDeny) {
        this.issuerActCDeny = issuerActCDeny;
    }

    public String getIssuerActCOnL() {
        return issuerActCOnL;
    }

    public void setIssuerActCOnL(String issuerActCOnL) {
        this.issuerActCOnL = issuerActCOnL;
    }

    public String getIssuerAppData() {
        return issuerAppData;
    }

    public void setIssuerAppData(String issuerAppData) {
        this.issuerAppData = issuerAppData;
    }

    public String getIssuerCodIdx() {
        return issuerCodIdx;
    }

    public void setIssuerCodIdx(String issuerCodIdx) {
        this.issuerCodIdx = issuerCodIdx;
    }

    public String getIssuerCountryCd() {
        return issuerCountryCd;
    }

    public void setIssuerCountryCd(String issuerCountryCd) {
        this.issuerCountryCd = issuerCountryCd;
    }

    public String getIssScriptRes71() {
        return issScriptRes71;
    }

    public void setIssScriptRes71(String issScriptRes71) {
        this.issScriptRes71 = issScriptRes71;
    }

    public String getIssScriptRes72() {
        return issScriptRes72;
    }

    public void setIssScriptRes72(String issScriptRes72) {
        this.issScriptRes72 = issScriptRes72;
    }

    public String getLanguagePref() {
        return languagePref;
    }

    public void setLanguagePref(String languagePref) {
        this.languagePref = languagePref;
    }

    public String getLowConsOffLimit() {
        return lowConsOffLimit;
    }

    public void setLowConsOffLimit(String lowConsOffLimit) {
        this.lowConsOffLimit = lowConsOffLimit;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public String getPanSequenceNumber() {
        return panSequenceNumber;
    }

    public void setPanSequenceNumber(String panSequenceNumber) {
        this.panSequenceNumber = panSequenceNumber;
    }

    public String getPdol() {
        return pdol;
    }

    public void setPdol(String pdol) {
        this.pdol = pdol;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getSignedStaticAppData() {
        return signedStaticAppData;
    }

    public void setSignedStaticAppData(String signedStaticAppData) {
        this.signedStaticAppData = signedStaticAppData;
    }

    public String getTdol() {
        return tdol;
    }

    public void setTdol(String tdol) {
        this.tdol = tdol;
    }

    public String getTdolProcessed() {
        return tdolProcessed;
    }

    public void setTdolProcessed(String tdolProcessed) {
        this.tdolProcessed = tdolProcessed;
    }

    public String getTerminalActCDef() {
        return terminalActCDef;
    }

    public void setTerminalActCDef(String terminalActCDef) {
        this.terminalActCDef = terminalActCDef;
    }

    public String getTerminalActCDeny() {
        return terminalActCDeny;
    }

    public void setTerminalActCDeny(String terminalActCDeny) {
        this.terminalActCDeny = terminalActCDeny;
    }

    public String getTerminalActCOnL() {
        return terminalActCOnL;
    }

    public void setTerminalActCOnL(String terminalActCOnL) {
        this.terminalActCOnL = terminalActCOnL;
    }

    public String getTerminalAppNumber() {
        return terminalAppNumber;
    }

    public void setTerminalAppNumber(String terminalAppNumber) {
        this.terminalAppNumber = terminalAppNumber;
    }

    public String getTerminalFloorLimit() {
        return terminalFloorLimit;
    }

    public void setTerminalFloorLimit(String terminalFloorLimit) {
        this.terminalFloorLimit = terminalFloorLimit;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    public String getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public void setTerminalCountryCode(String terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public String getTrackII() {
        return trackII;
    }

    public void setTrackII(String trackII) {
        this.trackII = trackII;
    }

    public String getTrackIIDisData() {
        return trackIIDisData;
    }

    public void setTrackIIDisData(String trackIIDisData) {
        this.trackIIDisData = trackIIDisData;
    }

    public String getTransactionCurrencyCode() {
        return transactionCurrencyCode;
    }

    public void setTransactionCurrencyCode(String transactionCurrencyCode) {
        this.transactionCurrencyCode = transactionCurrencyCode;
    }

    public String getTransactionCurrencyExponent() {
        return transactionCurrencyExponent;
    }

    public void setTransactionCurrencyExponent(String transactionCurrencyExponent) {
        this.transactionCurrencyExponent = transactionCurrencyExponent;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionSequenceCounter() {
        return transactionSequenceCounter;
    }

    public void setTransactionSequenceCounter(String transactionSequenceCounter) {
        this.transactionSequenceCounter = transactionSequenceCounter;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    public void setTerminalVerificationResult(String terminalVerificationResult) {
        this.terminalVerificationResult = terminalVerificationResult;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public StringBuilder builTlvForIdTech() {
        StringBuilder tlvToSend = new StringBuilder();
        // HashMap iteration order is unspecified, so tags come out in no fixed order rather than
        // the order they were put in; each tag appears once because map keys are unique.
        HashMap<String, String> myMap = buildMapTlv();

        for (Map.Entry<String, String> item : myMap.entrySet()) {
            tlvToSend.append(item.getKey());
            // Length is the value's character count halved, which is its byte count when the value
            // is hex; an odd count drops the last half byte. Example: "000000001250" has 12
            // characters, so 6 bytes, hex "6", padded to "06", and the entry is
            // "9F0206000000001250".
            tlvToSend.append(convertLengtHexa(convertIntToHex(item.getValue().length() / 2)));
            // The value is appended exactly as stored, with no case change or padding.
            tlvToSend.append(item.getValue());
        }
        return tlvToSend;
    }


    public HashMap<String, String> buildMapTlv() {
        // Values are read when this runs, so the map only reflects setters called before it; keys
        // are tag names in upper-case hex.
        HashMap<String, String> mapToSend = new HashMap<>();
        mapToSend.put("9F1C", terminalIdentification);
        // Left-pads the counter with zeros to six characters; a counter already six or more
        // characters long is used unchanged.
        mapToSend.put("9F41", getDataBuild(getTransactionSequenceCounter(), 6, "0", LEFT));
        mapToSend.put("9C", ZERO_ZERO);
        mapToSend.put("9F35", getTerminalType());
        mapToSend.put("9F1E", terminalSerial);
        mapToSend.put("9F1A", getTerminalCountryCode());
        mapToSend.put("9F33", terminalCapabilities);
        mapToSend.put("5F2A", getTransactionCurrencyCode());
        mapToSend.put("9F09", getAppVersionNum());
        mapToSend.put("5F24", getExpDate());
        mapToSend.put("9F37", getUnpredictableNumber());
        mapToSend.put("95", getTerminalVerificationResult());
        mapToSend.put("9F34", getCVMResults());
        // The same AID value also goes under 4F below, so both entries always match.
        mapToSend.put("84", getDedicatedFileName());
        mapToSend.put("57", getTrackII());
        mapToSend.put("5A", getPan());
        mapToSend.put("5F34", getPanSequenceNumber());
        mapToSend.put("82", getApplicationInterchangeProfile());
        mapToSend.put("9F26", getCrypto1());        //Cryptogram
        mapToSend.put("9F27", getCryptoInfData());
        mapToSend.put("9F36", getCounter());
        mapToSend.put("9F10", getIssuerAppData());
        // Only the label is converted here; every other value must already be stored as hex.
        mapToSend.put("50", convertStringToHexadecimal(getAppLabel()));
        // Uses chnHexa, not chn, so the readable name field has no effect on the output.
        mapToSend.put("5F20", getCHNHexa());        //CHN holder Name
        // Both amounts go through completAmount, so each is sent as at least twelve digits.
        mapToSend.put("9F02", completAmount(getAmount()));
        mapToSend.put("9F03", completAmount(getAmountAdd()));
        mapToSend.put("9A", getTransactionDate());
        mapToSend.put("4F", getDedicatedFileName());

        return mapToSend;
    }


    /**
     * Pads a one-digit hex length to two digits: "6" becomes "06" and "1a" stays. Lengths up to
     * 255 bytes fit in two digits; 256 or more gives three digits, which pass through unchanged.
     */
    public String convertLengtHexa(String lengHexa) {
        if (lengHexa.length() == 1) {
            return "0" + lengHexa;
        }
        return lengHexa;
    }

    public String convertStringToHexadecimal(final String cadena) {

        // Treats the string's bytes, in the platform default charset, as one unsigned number
        // printed in lowercase hex. For example, "VISA" gives bytes 56 49 53 41 and so "56495341".
        // The zero-pad width is the character count, which is smaller than the two digits per byte
        // of the output. A null argument throws here.
        return String.format("%0" + cadena.length() + "x", new BigInteger(1, cadena.getBytes()));
    }

    public String convertIntToHex(int lengtHexa) {
        // Lowercase and unpadded: 6 gives "6" and 26 gives "1a", which is why convertLengtHexa
        // pads the result.
        return Integer.toHexString(lengtHexa);
    }

    public String completAmount(String amount) {
        // Removes every dot and then left-pads with zeros to twelve characters: "12.50" becomes
        // "1250" and then "000000001250". Input that is already twelve or more characters after
        // removing the dot is returned unchanged.
        return getDataBuild(amount.replace(".", ""), 12, "0", LEFT);
    }

    // Pads dataToComplete with itemToComplet on the given side until it reaches numberToFill characters
    public String getDataBuild(String dataToComplete, int numberToFill, String itemToComplet, String orientation) {
        // Each pass adds the pad once. With the one-character "0" used in this class, the loop
        // stops exactly at numberToFill, and input already that long or longer is returned as it
        // was. The pad must be non-empty, or the length never grows and the loop never ends.
        while (dataToComplete.length() < numberToFill) {
            // Only the exact RIGTH value pads on the right; LEFT and any other string pad on the
            // left.
            if (orientation.equals(RIGTH)) {
                dataToComplete = dataToComplete + itemToComplet;
            } else {
                dataToComplete = itemToComplet + dataToComplete;
            }

        }
        // The result is never shortened, so input longer than numberToFill is returned whole.
        return dataToComplete;
    }


}
