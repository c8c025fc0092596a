/*
 * Shared base for card readers. It keeps the current request, entry mode and callback, turns a
 * reader's TLV into a TransactionData, sends that to the switch connector and builds a
 * TransactionDataResult. processOnline blocks its caller while a worker thread runs doPurchase and
 * buildTransactionDataResult, which also pushes APROBADA or RECHAZADA through updateDialog. Swiped
 * cards take another path: onSwipedTransaction hands the filled data to the callback instead.
 * Subclasses must set the request, entry mode and callback before these methods run, and
 * setSwitchConnector before processOnline.
 */
package com.sf.upos.reader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.sf.connectors.ISwitchConnector;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.util.Hashtable;

import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

public abstract class GenericReader {

    public enum POSEntryMode {
        chip, swipe, nfc
    }

    /**
     * Four-digit form of the peso code; Constants.CURRENCY_CODE_MEXICAN_PESO is the three-digit
     * form.
     */
    public static final String CURRENCY_CODE_SUPPORTED = "0484";
    public static final String TERMINAL_COUNTRY_CODE = "0484";
    public static final String TERMINAL_TYPE = "21";

    private static final String version = "1.0";

    protected HALReaderCallback currentReaderCallback;

    protected TransactionDataRequest currentTransactionDataRequest;

    protected POSEntryMode currentPOSEntryMode;

    protected boolean buildConfigDebug;

    protected ProgressDialog dialog;

    /**
     * Written by the worker thread in processOnline and read by the caller only after join.
     */
    private MobileResponse mobileResponse;

    protected ISwitchConnector switchConnector;

    private TransactionDataResult tdr;

    protected Activity thisActivity;

    public ISwitchConnector getSwitchConnector() {
        return switchConnector;
    }

    public void setSwitchConnector(ISwitchConnector switchConnector) {
        this.switchConnector = switchConnector;
    }

    public void setBuildConfigDebug(boolean buildConfigDebug) {
        this.buildConfigDebug = buildConfigDebug;
    }

    protected abstract String getTAG ();

    public final String getVersion() {
        return version;
    }


    /**
     * Default answer for readers that do not override it.
     */
    public boolean register() {
        return false;
    }


    /**
     * Synchronous from the caller's view: the join makes this return only after the switch replies
     * or the worker dies.
     */
    public TransactionDataResult processOnline(String tlv) {

        if (buildConfigDebug) {
            Log.d(getTAG(), "== GenericReader.processOnline(String tlv) ==");
            Log.d(getTAG(), "tlv --> " + tlv);
            Log.i(getTAG(), "thread : " + Thread.currentThread().getName());

        }
        // Built on the calling thread, so the worker reads a fully filled object.
        final TransactionData transactionData = createTransactionDataWithTLV(tlv);
        // send tlv to switch on a separate thread and wait for it
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mobileResponse = switchConnector.doPurchase(transactionData);
                tdr = buildTransactionDataResult(transactionData, mobileResponse);
            }
        });
        // Cleared before the worker starts, so a result left by an earlier call cannot be returned
        // if this worker fails.
        tdr = null;
        thread.start();
        try{
            thread.join();
        }
        catch(Exception e){
            // An interrupt lands here; the code then goes on with whatever tdr holds, which may
            // still be null.
            Log.e(getTAG(), "" + e.getMessage());
        }
        // A worker that died leaves no result, and the sale is reported as declined.
        if (tdr == null) {
            tdr = new TransactionDataResult();
            tdr.setResponseCodeDescription("No fue posible procesar la respuesta del banco");
            tdr.setTlvResponse("8A023031");
        }

        // return transaction data result
        if (buildConfigDebug) {
            Log.d(getTAG(), "end..  WalkerReaderListener.processOnline(String tlv) ==");
        }
        return tdr;
    }


    /**
     * Merges card-side data from the TransactionData with the switch reply; a response code of 0
     * takes the approval branch and every other code the decline branch.
     */
    private TransactionDataResult buildTransactionDataResult(TransactionData transactionData, MobileResponse mr) {
        if (buildConfigDebug) {
            Log.d(getTAG(), "== buildTransactionDataResult() ==");
        }
        TransactionDataResult tdr = new TransactionDataResult();
        if (buildConfigDebug) {
            Log.d(getTAG(), "== TransactionDataResult || buildTransactionDataResult() ==" + tdr.toString());
        }
        // data from transaction data
        tdr.setAmount(transactionData.getAmount());
        tdr.setCardHolderName(transactionData.getCardHolderName());
        tdr.setFeeAmount(transactionData.getFeeAmount());
        tdr.setPosEntryMode(transactionData.getPosEntryMode());
        tdr.setTransactionID(transactionData.getTransactionID());
        tdr.setARQC(transactionData.getAppCryptogram());
        // Set false on both branches, whatever the entry mode.
        tdr.setSwiped(false);
        tdr.setExpirationDate(transactionData.getExpirationDateEx());
        tdr.setAID(transactionData.getAID());
        // data from server
        tdr.setResponseCode(mr.getResponseCode());
        if (tdr.getResponseCode() == 0) { // Aprove
            updateDialog("APROBADA");
            PrintingInfo pi = new PrintingInfo();
            // On approval the reply's description carries JSON, parsed here for the receipt
            // fields; on decline the same field is kept as plain text.
            pi.fromJSON(mr.getDescription());
            tdr.setAuthorizationNumber(mr.getAuthorizationNumber());
            tdr.setMaskedPAN(pi.getCardNumber());
            tdr.setIssuerName(pi.getIssuerName());
            tdr.setTracingNumber(pi.getTracingNumber());
            tdr.setProductName(pi.getProductName());
            tdr.setProductType(pi.getProductType());
            tdr.setBatNumberInternal(pi.getBatNumberInternal());

            tdr.setEmail(mr.getEmail());
            setTlvResponse(mr, tdr);

        } else { // Decline
            updateDialog("RECHAZADA");
            tdr.setResponseCodeDescription(mr.getDescription());
            tdr.setTlvResponse("8A023031");// API message if Reject
        }
        return tdr;
    }

    /**
     * Builds the TLV handed back to the card: the fixed prefix, then tag 91 when issuer
     * authentication data exists, then the issuer script as received. Example: 20 hex chars of
     * data give length 10, toHexString gives "a", padding gives "0a", so tag 91 becomes "910a"
     * followed by the data.
     */
    private void setTlvResponse(MobileResponse mobileResponse, TransactionDataResult tdr){
        Log.d(getTAG(), "== setTlvResponse() ==  ");
        String tlvCompundTLVRsponse = "";
        Log.d(getTAG(), "== start..(setTlvResponse) ==  ");
        Log.d(getTAG(), " getIssuerAuthenticationData == > " + mobileResponse.getIssuerAuthenticationData());
        Log.d(getTAG(), " getIssuerScript == > " + mobileResponse.getIssuerScript());
        String tlvCompundTag91 = mobileResponse.getIssuerAuthenticationData();
        // When the data is empty, tlvCompundTag91 keeps that empty value, so the result is the
        // prefix plus the script alone.
        if (!mobileResponse.getIssuerAuthenticationData().equals("")){
            // Hex text uses two characters per byte, so the byte length is half the string length.
            int length = mobileResponse.getIssuerAuthenticationData().length()/2;
            String lengthTag91 = convertIntToHex(length);
            lengthTag91 =convertLengtHexa(lengthTag91); // add 0 if has length 1
            tlvCompundTag91 = "91" + lengthTag91 + tlvCompundTag91;
        }
        Log.d(getTAG(), " tlvCompundTag91 == > " + tlvCompundTag91);
        tlvCompundTLVRsponse = tlvCompundTag91;
        if (!mobileResponse.getIssuerScript().equals("")){
            tlvCompundTLVRsponse = tlvCompundTLVRsponse + mobileResponse.getIssuerScript();
        }
        Log.d(getTAG(), " tlvCompundTLVRsponse == > " + tlvCompundTLVRsponse);
        // This prefix differs from the decline value "8A023031" only in its last digit.
        tlvCompundTLVRsponse = "8A023030" + tlvCompundTLVRsponse;
        Log.d(getTAG(), " setTLVResponse() ===> " + tlvCompundTLVRsponse);
        tdr.setTlvResponse(tlvCompundTLVRsponse);
        Log.d(getTAG(), "== endd..(setTlvResponse) ==  ");
    }

    /**
     * Lower-case hex with no padding, for example 10 gives "a" and 255 gives "ff".
     */
    public String convertIntToHex(int cantidad){
        String numeroHex = Integer.toHexString(cantidad);
        return numeroHex;
    }//convertIntToHex

    /**
     * Pads only a single digit, so "a" becomes "0a"; values of three or more digits are passed
     * through unchanged.
     */
    public String convertLengtHexa (String _hexa) {
        String result = "";
        if (_hexa.length() == 1){
            result = "0" + _hexa;
        }else {
            result = _hexa;
        }
        return result;
    }

    /**
     * Copies the current request, adds the reader's TLV and maps the entry mode;
     * currentTransactionDataRequest must be set first.
     */
    private TransactionData createTransactionDataWithTLV(String tlv) {
        Log.d(getTAG(), "== createTransactionDataWithTLV(String tlv) ==");

        TransactionData transactionData = new TransactionData();
        transactionData.loadDataFromTransactionDataRequest(currentTransactionDataRequest);
        transactionData.setTlv(tlv);
        setPOSEntryModeFromWalkerReader(transactionData);
        return transactionData;
    }

    private void setPOSEntryModeFromWalkerReader(TransactionData transactionData) {
        if (buildConfigDebug) {
            Log.d(getTAG(), "== setPOSEntryModeFromWalkerReader(TransactionData transactionData) ==");
            Log.d(getTAG(), "currentPOSEntryMode --> " + currentPOSEntryMode);
        }
        // A null currentPOSEntryMode makes this switch throw NullPointerException; nfc reaches the
        // default case and leaves the entry mode unset.
        switch (currentPOSEntryMode) {
            case chip:
                transactionData.setPosEntryMode(2);
                break;
            case swipe:
                transactionData.setPosEntryMode(1);
                break;
            default:
                Log.e(getTAG(), "invalid POSEntryMode : " + currentPOSEntryMode);
                break;
        }
    }

    /**
     * Needs currentReaderCallback to be set; during processOnline it is called from the worker
     * thread.
     */
    public void updateDialog(String status) {
        if (buildConfigDebug) {
            Log.d(getTAG(), "== updateDialog() ==");
        }
        currentReaderCallback.updateDialog(status);
    }

    /**
     * Swiped data goes to the callback rather than through processOnline, so no switch call
     * happens here.
     */
    public void onSwipedTransaction(Hashtable<String, String> decodeData) {
        Log.d(getTAG(), "== onSwipedTransaction(decodeData) ==");
        final TransactionData transactionData = new TransactionData();
        // Data from App
        transactionData.setAmount(currentTransactionDataRequest.getAmount());
        transactionData.setFeeAmount(currentTransactionDataRequest.getFeeAmount());
        transactionData.setUser(currentTransactionDataRequest.getUser());
        transactionData.setLatitud(currentTransactionDataRequest.getLatitud());
        transactionData.setLongitud(currentTransactionDataRequest.getLongitud());
        transactionData.setTransactionID(currentTransactionDataRequest.getTransactionID());
        // Default
        transactionData.setTransactionCurrencyCode(Constants.CURRENCY_CODE_MEXICAN_PESO);
        // Fixed swipe entry mode, the same value setPOSEntryModeFromWalkerReader uses for swipe.
        transactionData.setPosEntryMode(1);
        // Data from Variables in App
        transactionData.setReference1(currentTransactionDataRequest.getReference1());
        transactionData.setReference2(currentTransactionDataRequest.getReference2());
        transactionData.setMesa(currentTransactionDataRequest.getMesa());
        transactionData.setMesero(currentTransactionDataRequest.getMesero());
        transactionData.setTurno(currentTransactionDataRequest.getTurno());
        transactionData.setField1(currentTransactionDataRequest.getField1());
        transactionData.setField2(currentTransactionDataRequest.getField2());
        transactionData.setField3(currentTransactionDataRequest.getField3());
        // Data from swiped card
        transactionData.setRawPAN(decodeData.get(Constants.QPOS_DT_MASKED_PAN));
        transactionData.setExpirationDate(decodeData.get(Constants.QPOS_DT_EXPIRY_DATE));
        transactionData.setCardHolderName(decodeData.get(Constants.QPOS_DT_CARDHOLDER_NAME));
        // Track KSN and encrypted tracks go in the MSR fields
        transactionData.setMsr1(decodeData.get(Constants.QPOS_DT_TRACK_KSN));
        transactionData.setMsr2(decodeData.get(Constants.QPOS_DT_ENCTRACK1));
        transactionData.setMsr3(decodeData.get(Constants.QPOS_DT_ENCTRACK2));

        currentReaderCallback.onSwipedCard(transactionData);
    }

    protected boolean isSwipedCard() {
        // Calling equals on the constant makes a null entry mode give false instead of throwing.
        boolean result = POSEntryMode.swipe.equals(currentPOSEntryMode);
        if (buildConfigDebug) {
            Log.d(getTAG(), "== isSwipedCard(TransactionDataResult tdr) ==");
            Log.d(getTAG(), "posEntryMode --> " + currentPOSEntryMode);
            Log.d(getTAG(), "result ? " + result);
        }
        return result;
    }

    /**
     * Only -1 counts as not OK; other non-zero codes such as declines return false.
     */
    protected boolean tdrNotOk(TransactionDataResult tdr) {
        boolean result = tdr.getResponseCode() == -1;
        if (buildConfigDebug) {
            Log.d(getTAG(), "== tdrNotOk(TransactionDataResult tdr) ==");
            Log.d(getTAG(), "result --> " + result);
        }
        return result;
    }

}
