package com.sf.upos.reader.idtech.kernel;

import android.util.Log;

import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl;
import com.sf.upos.reader.idtech.IUniPayReader;
import java.util.SortedMap;

public class IDTechKernel {
    private static final String TAG;
    private String[] sCommands;
    private int errorCode;
    private String errorDescription;
    private String sInterfaceDevSN;
    private boolean isFinishDayHour;
    private int configID;
    private IDTechTransaction idTechTransaction;
    private CryptoInfoDataHelper cryptoIDHelper;
    private String globalOtherAmount;
    private String globalAuthorizationAmount;
    private String globalDate;
    private SortedMap<Integer, String> smCDOL1;
    private SortedMap<Integer, String> smCDOL2;
    private IUniPayReader myUniPayReader = null;
    private TerminalCapabilities termCap;

    private int applicationsCounter = 0;

    private String[] arrAID;
    private boolean[] arrAIDMultiple;

    private String commandResponse;

    private String[] arrBrand;

    private int cryptoTypeCode = 0;
    private String cryptoTypeAsString = "";

    private boolean bPerformFallback = false;
    private boolean FindCVMlist = false;
    private boolean bGenCrypto = false;
    private boolean bFinaliceTran = false;
    private String sUppConsOffLimit = "";
    private boolean isCdol1 = false;
    private boolean isCdol2 = false;
    private boolean bSwipeCard = false;
    private int iCommands = 0;
    private static boolean buildConfigDebug;
    private final UtilsHelper utilsHelper;

    private void asyncReadCard() {
        if (buildConfigDebug) {
            Log.d(TAG, "== asyncReadCard() ==");
        }
        cleanAttributes();
        initializeTransaction();
        if (buildConfigDebug) {
            Log.d(TAG, "globalAuthorizationAmount --> " + globalAuthorizationAmount);
            Log.d(TAG, "globalOtherAmount --> " + globalOtherAmount);
            // With debug logging on, both amounts must parse as doubles. This line runs before the
            // try blocks, so a null or non-numeric amount throws straight out of the method.
            Log.d(TAG, "sum --> " + (Double.parseDouble(globalAuthorizationAmount) + Double.parseDouble(globalOtherAmount)));
            Log.d(TAG, "AmountAddHexa --> " + idTechTransaction.getAmountAddHexa());
        }
        setTransactionDateValues();
        idTechTransaction.setTerminalType("21");
        try {
            if (!isReaderConnected()) {
                setErrorCode(-1);
                setErrorDescription("No se ha conectado el dispositivo lector");
                return;
            }
            try {
                if (!turnOnICC()) {
                    if (buildConfigDebug) {
                        Log.d(TAG, "retrying to turnOnICC");
                    }
                    IDTechHALReaderImpl.getCurrent().updateDialog("Inserte la Tarjeta por favor");
                    int i = 1;
                    boolean iccOn;
                    // One attempt is made before the loop, then up to four retries 2 s apart (i
                    // goes 2..5), so five turnOnICC calls and about 8 s of sleeping in all. Giving
                    // up returns without setting an error code.
                    do {
                        Thread.sleep(2000); i++;
                        if(buildConfigDebug) Log.d(TAG,"try --> " + i);
                        iccOn = turnOnICC();
                    } while(!iccOn && i < 5);
                    if(!iccOn) {
                        return;
                    }
                }
                IDTechHALReaderImpl.getCurrent().updateDialog("Procesando Tarjeta de Chip\nNo retire " +
                        "la tarjeta por favor");
                if (!findCardAID()) {
                    return;
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "applicationsCounter --> " + applicationsCounter);
                }
                if (applicationsCounter > 1) {
                    boolean repCryptoCom = true;
                    // The loop ends only when getChallenge succeeds or a return is taken. With
                    // several applications left, each failure asks showAIDPopUp for another choice
                    // before retrying.
                    while (applicationsCounter >= 1 && repCryptoCom) {
                        if (!getChallenge(validPDOL(commandResponse))) {
                            if (applicationsCounter > 1) {
                                if (!showAIDPopUp()) {
                                    Log.e(TAG, "isResponseAIDCommand ? false --> " + getErrorDescription());
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            repCryptoCom = false;
                        }
                    }
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "commandResponse ( getChallenge() ) --> " + commandResponse);
                    }
                    if (!getChallenge(validPDOL(commandResponse))) {
                        return;
                    }
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "currentPDOL --> " + idTechTransaction.getPdol());
                }
                // A failed challenge command marks the transaction finished, so the finally block
                // below powers the card off.
                if (!getChallengeCommand(commandResponse)) {
                    setFinaliceTran(true);
                    setbGenCrypto(false);
                    return;
                }
                if (!sweepFiles() && !haveBeenGeneneratedCrypto()) {
                    return;
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "end sweepFiles. ErrorDescription --> " + getErrorDescription());
                }
                if (getErrorCode() == 0) {
                    cryptoTypeCode = 0;
                    if (!validMandatoryDataObj() && !haveBeenGeneneratedCrypto()) {
                        return;
                    }
                }
                if (buildConfigDebug) {
                    Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                }
                if (getErrorCode() == 0) {
                    // Failed processing restrictions do not stop the transaction. They only raise
                    // the TVR and TSI byte 1 bit 8 flags.
                    if (!validProcessingRestrictions()) {
                        termCap.setTVRB1b8(true);
                        termCap.setTSIB1b8(true);
                    }
                    Log.w(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                    if (!haveBeenGeneneratedCrypto()) {
                        return;
                    }
                }
                // A non-empty CVM list must pass validCVM or the transaction stops. Passing it
                // forces cryptoTypeCode to 0 and enables cryptogram generation.
                if (!"".equals(idTechTransaction.getCVMList())) {
                    setFindCVMlist(true);
                    if (buildConfigDebug) {
                        Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                    }
                    if (!validCVM(idTechTransaction.getCVMList())) {
                        if (buildConfigDebug) {
                            Log.d(TAG, "CVMResults --> " + idTechTransaction.getCVMResults());
                            Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                        }
                        return;
                    }
                    cryptoTypeCode = 0;
                    bGenCrypto = true;
                    if (buildConfigDebug) {
                        Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                    }
                }
                if (getErrorCode() == 0) {
                    //Obetenemos el TVR actualizado
                    idTechTransaction.setTerminalVerificationResult(termCap
                            .getTVRResult());
                    //Perform Terminal Action Analysis
                    Log.w(TAG, "5626 - Mi tipo de crypto sigue siendo: " + cryptoTypeCode);
                    if (!validTerminalActAnalysis() && !haveBeenGeneneratedCrypto()) {
                        return;
                    }
                    Log.w(TAG, "5633 - Mi tipo de crypto sigue siendo: " + cryptoTypeCode);
                    //modificación TSI.
                    termCap.setTSIB1b8(true);
                    if (buildConfigDebug) {
                        Log.e(TAG, "emvTransaction.getCVMList() --> " + idTechTransaction.getCVMList());
                        Log.e(TAG, "MI AIP Vale: " + idTechTransaction.getApplicationInterchangeProfile());
                    }
                    if (!validCVMList()) {
                        return;
                    }
                    if (buildConfigDebug) {
                        Log.d(TAG, "emvTransaction.getCVMList() --> " +
                                idTechTransaction.getCVMList());
                    }
                    validTerminalRiskManagement();
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                    }
                    setFinaliceTran(true);
                    idTechTransaction.setTerminalVerificationResult(termCap
                            .getTVRResult());
                    idTechTransaction.setAuthRespCode("Z1");
                    if (buildConfigDebug) {
                        Log.d(TAG, "-- UNABLE TO GO ONLINE --");
                    }
                }
                //Seteamos el TSI
                idTechTransaction.setTransactionStatusInformation(termCap.getTSIResult());
                // The response code is hex-encoded exactly once here, on every path that reaches
                // this line. It must still hold the plain code at this point.
                idTechTransaction.setAuthRespCode(UtilsHelper
                        .stringToHex(idTechTransaction.getAuthRespCode()));
                if (buildConfigDebug) {
                    Log.d(TAG, "Error --> " + getErrorCode());
                    Log.d(TAG, "TSI --> " + termCap.getTSIResult());
                    Log.d(TAG, "TVR --> " +
                            idTechTransaction.getTerminalVerificationResult());
                    Log.d(TAG, "cryptoTypeCode --> " + cryptoTypeCode);
                }
                // The TDOL map is built only when the card supplied a TDOL.
                if (!"".equals(idTechTransaction.getTdol())) {
                    setMapTDOL();
                }
                if (haveBeenGeneneratedCrypto()) {
                    if (!genCryptoOne()) {
                        return;
                    }
                    if (buildConfigDebug) {
                        Log.d(TAG, "genCryptoOne().. ok");
                        Log.d(TAG, "issuerApplicationData --> " + idTechTransaction.getIssuerAppData());
                    }
                    // A CID that does not match the requested cryptogram type copies the helper's
                    // error and ends the transaction, so the card is powered off.
                    if (!cryptoIDHelper.validCID(idTechTransaction.getCryptoInfData(),
                            cryptoTypeAsString, true)) {
                        setErrorCode(cryptoIDHelper.getErrorCode());
                        setErrorDescription(cryptoIDHelper.getErrorDescription());
                        bFinaliceTran = true;
                        return;
                    }
                    if (buildConfigDebug) {
                        Log.d(TAG, "authRespCode --> " + idTechTransaction.getAuthRespCode());
                    }
                    if (bFinaliceTran) {
                        return;
                    }
                }
                // Only a full successful run clears the finish flag, which keeps the card powered
                // on when the finally block runs. Earlier returns leave the flag as they found it.
                setFinaliceTran(false);
            } catch (InterruptedException e) {
                Log.e(TAG, "" + e.getMessage());
                setErrorCode(-1);
                setErrorDescription(e.getMessage());
                e.printStackTrace();
            } finally {
                if (isFinaliceTran() && !turnOffICC()) {
                    Log.d(TAG, "turnOffICC().. ok");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void setTransactionDateValues() {
        if (buildConfigDebug) {
            Log.d(TAG, "== setTransactionDateValues() ==");
        }
        // An empty globalDate means today's date. A null globalDate is passed through as is.
        if ("".equals(globalDate)) {
            idTechTransaction.setTransactionDate(utilsHelper.getDate());
        } else {
            idTechTransaction.setTransactionDate(globalDate);
        }
        // The end-of-day flag forces 23:59:00, which the next step then rolls over.
        if (isFinishDayHour) {
            idTechTransaction.setTransactionTime("235900");
        } else {
            idTechTransaction.setTransactionTime(utilsHelper.getTime());
        }
        // 23:59 se envía como 00:00 del día siguiente
        if (idTechTransaction.getTransactionTime().startsWith("2359")) {
            idTechTransaction.setTransactionTime("000000");
            idTechTransaction.setTransactionDate(
                    UtilsHelper.getNextDay(idTechTransaction.getTransactionDate()));
        }
        if (buildConfigDebug) {
            Log.d(TAG, "transactionDate --> " + idTechTransaction.getTransactionDate());
        }
        if (buildConfigDebug) {
            Log.d(TAG, "transactionTime --> " + idTechTransaction.getTransactionTime());
        }
    }

    private void retrieveConfigurationInitialValues() {
        if (buildConfigDebug) {
            Log.d(TAG, "== retrieveConfigurationInitialValues() ==");
        }
        // Every value here comes from the configuration selected by configID. The AID,
        // multiple-AID and brand arrays are replaced, not merged.
        ConfigHelper helper = new ConfigHelper(configID);
        arrAIDMultiple = helper.getArrAIDMultiple();
        arrAID = helper.getArrAID();
        arrBrand = helper.getArrBrand();
        idTechTransaction.setTerminalActCDef(helper.getsTermActCDef());
        idTechTransaction.setTerminalActCDeny(helper.getsTermActCDeny());
        idTechTransaction.setTerminalActCOnL(helper.getsTermActCOnL());
        idTechTransaction.setTerminalCountryCode(helper.getsTermCountryC());
        idTechTransaction.setTerminalFloorLimit(helper.getsTermFloorLimit());
        idTechTransaction.setTransactionCurrencyExponent(helper.getsTXNCurrExp());
        idTechTransaction.setTerminalAppNumber(helper.getsAppVernNum());
        idTechTransaction.setTransactionCurrencyCode(helper.getsTXNCurrCode());
    }

    private boolean sendExternalAuthenticate() {
        // The APDU is header 00 82 00 00, then a length byte, then the issuer authentication data.
        // The length is the IAD hex string length halved, e.g. 16 hex chars give 8.
        String command = "00820000" + UtilsHelper.toHex(idTechTransaction.getIad().length() / 2) +
                idTechTransaction.getIad();
        Log.v(TAG, "Mi comando hasta el momento es: " + command);
        if (exchangeAPDU(command, 50)) {
            // The last four hex characters are the status word. A response shorter than four
            // characters would throw here.
            String sw1sw2 = commandResponse.substring(commandResponse.length() - 4);
            // The TSI bit is set whether or not the card accepts the data. A rejection is reported
            // only through TVR byte 5 bit 7, and the method still returns true.
            termCap.setTSIB1b5(true);
            if (sw1sw2.contains("9000")) {
                termCap.setTVRB5b7(false); //No fallo el authenticate
                if (buildConfigDebug) {
                    Log.d(TAG, "Todo esta OK");
                }
            } else {
                Log.e(TAG, "Fallo el external authenticate, lo indica en el TVR");
                termCap.setTVRB5b7(true); //Fallo el authenticate
            }
            return true;
        } else {
            // False is returned only when the exchange itself fails, with error -80.
            setTranError(-80, true, false, "Error al ejecutar el External Autenticate");
            return false;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    private void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    private int getCommandCounter() {
        return iCommands;
    }

    private void setiCommands(int iCommands) {
        this.iCommands = iCommands;
    }

    private String[] getCommands() {
        return sCommands;
    }

    private void setsCommands(String[] sCommands) {
        this.sCommands = sCommands;
    }

    private boolean isCDOL1() {
        return isCdol1;
    }

    private void setCDOL1(boolean cdol1) {
        isCdol1 = cdol1;
    }

    private boolean isCDOL2() {
        return isCdol2;
    }

    private void setCDOL2(boolean cdol2) {
        isCdol2 = cdol2;
    }

    public SortedMap<Integer, String> getSmCDOL1() {
        return smCDOL1;
    }

    public SortedMap<Integer, String> getSmCDOL2() {
        return smCDOL2;
    }

    public boolean isbSwipeCard() {
        return bSwipeCard;
    }

    private void setIsSwipeCard(boolean isSwipeCard) {
        this.bSwipeCard = isSwipeCard;
    }

    public String getsUppConsOffLimit() {
        return sUppConsOffLimit;
    }

    private void setsUppConsOffLimit(String sUppConsOffLimit) {
        this.sUppConsOffLimit = sUppConsOffLimit;
    }

    private boolean isFindCVMlist() {
        return FindCVMlist;
    }

    private void setFindCVMlist(boolean findCVMlist) {
        FindCVMlist = findCVMlist;
    }

    public boolean isFinaliceTran() {
        return bFinaliceTran;
    }

    private void setFinaliceTran(boolean finaliceTran) {
        this.bFinaliceTran = finaliceTran;
    }

    /**
     * This flag decides whether failures in later steps stop the flow or are tolerated, and
     * whether genCryptoOne runs.
     */
    public boolean haveBeenGeneneratedCrypto() {
        if (buildConfigDebug) {
            Log.d(TAG, "== haveBeenGeneneratedCrypto() ==");
            Log.d(TAG, "bGenCrypto --> " + bGenCrypto);
        }
        return bGenCrypto;
    }

    private void setbGenCrypto(boolean bGenCrypto) {
        this.bGenCrypto = bGenCrypto;
    }

    public boolean isbPerformFallback() {
        return bPerformFallback;
    }

    private void setbPerformFallback(boolean bPerformFallback) {
        this.bPerformFallback = bPerformFallback;
    }

    public String getsInterfaceDevSN() {
        return sInterfaceDevSN;
    }

    /**
     * A missing reader counts as not connected instead of failing.
     */
    public boolean isReaderConnected() {
        boolean isConnected = false;
        if(myUniPayReader != null) {
            isConnected =  myUniPayReader.isReaderConnected();
        }
        if (buildConfigDebug) {
            Log.d(TAG, "isReaderConnected() ? " + isConnected);
        }
        return isConnected;
    }

    /**
     * Unlike isReaderConnected, this requires myUniPayReader to be non-null.
     */
    public void startAutoConfig(HALReaderCallback listener, int idTechDevice) {
        if (buildConfigDebug) {
            Log.d(TAG, "== startAutoConfig() ==");
        }
        myUniPayReader.startAutoConfig(listener, idTechDevice);
    }

    /**
     * EMV tag of the Processing Options Data Object List.
     */
    private static String getPdol() {
        return "9F38";
    }

    /**
     * EMV tag of the first Card Risk Management Data Object List.
     */
    public String getCdol1() {
        return "8C";
    }

    /**
     * EMV tag of the second Card Risk Management Data Object List.
     */
    public String getCdol2() {
        return "8D";
    }
}
