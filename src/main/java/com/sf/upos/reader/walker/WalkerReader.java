/*
 * Wraps the swipe controller for a transaction and turns its asynchronous callbacks into one
 * blocking call. checkCard asks the controller to read a card, then waits on the witness monitor
 * until a callback calls notifyResponse or 60 s pass, and returns the TransactionDataResult the
 * callbacks left in transactionDataResultFromSwitch. A swiped card is checked and handed to the
 * WalkerReaderListener. An inserted card starts EMV processing, during which the controller asks
 * for terminal time, online processing through the listener and final confirmation before it
 * reports the transaction result. Plug and unplug callbacks keep the isConnected flag that the
 * caller polls.
 */
package com.sf.upos.reader.walker;

import android.content.Context;
import android.util.Log;

import com.bbpos.emvswipe.EmvSwipeController;
import com.sf.upos.reader.GenericReader;
import com.obsatro.upos.reader.TransactionDataResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class WalkerReader implements EmvSwipeController.EmvSwipeControllerListener {

    private static final String TAG = "WalkerReader";
    /**
     * Created in the constructor with this object as its listener, so every controller event
     * arrives in the methods below.
     */
    private final EmvSwipeController readerController;
    private boolean isConnected;
    /**
     * Receives swipe data, online requests, status text and the entry mode, and must be set before
     * checkCard.
     */
    private WalkerReaderListener walkerReaderListener;
    // Monitor used to block checkCard() until the reader answers
    private final String witness;
    /**
     * The outcome returned by checkCard. It is cleared when checkCard starts and written by the
     * callbacks, and a chip transaction can replace it twice: once at the check result and again
     * at online processing.
     */
    TransactionDataResult transactionDataResultFromSwitch;
    /**
     * The amount handed to the controller when a chip card is detected. checkCard refuses it when
     * null or empty.
     */
    private String amount;
    // Set by notifyResponse and cleared by checkCard, always while holding witness
    private boolean responseReady;
    /**
     * Static, so one setting applies to every instance.
     */
    private static boolean buildConfigDebug = false;

    public static void setBuildConfigDebug(boolean debug) {
        buildConfigDebug = debug;
    }

    public WalkerReader(Context context) {
        readerController = new EmvSwipeController(context, this);
        // new String() creates a distinct object, so this monitor is never shared with an interned
        // string literal used elsewhere.
        witness = new String();
    }

    public void startReader() {

        if (buildConfigDebug) {
            Log.d(TAG, "== startReader() ==");
        }

        readerController.startAudio();
    }

    public void stopReader() {

        if (buildConfigDebug) {
            Log.d(TAG, "== stopReader() ==");
        }
        
        // Called from the worker's finally block after every transaction, whether it succeeded or
        // failed.
        readerController.stopAudio();
        readerController.resetEmvSwipeController();
    }

    public boolean isConnected() {
        return isConnected;
    }

    TransactionDataResult checkCard() {
        if (buildConfigDebug) {
            Log.d(TAG, "== checkCard(WalkerReaderListener listener) ==");
        }

        // Throws before touching the controller when the listener or the amount is missing, and
        // the worker turns that into a failed result.
        validatePreConditions();
        transactionDataResultFromSwitch = null;
        synchronized (witness) {
            // Cleared under the lock before the read starts, so a notification left over from an
            // earlier check cannot end this wait early.
            responseReady = false;
        }
        // Returns before any card is read, and the answer arrives later in
        // onReturnCheckCardResult.
        readerController.checkCard();
        waitForResponse();
        // Null when no callback stored a result before the wait ended.
        return transactionDataResultFromSwitch;
    }

    private void waitForResponse() {
        if (buildConfigDebug) {
            Log.d(TAG, "== waitForResponse() ==");
        }
        
        synchronized (witness) {
            try {
                // Skips the wait when the response was already signalled between
                // readerController.checkCard() and this point.
                if (!responseReady) {
                    // Waits at most 60000 ms. On a timeout or any exception the method simply
                    // returns, and the exception is ignored.
                    witness.wait(60000);
                }
            } catch (Exception e) {
            }
        }

        if (buildConfigDebug) {
            Log.d(TAG, "end... waitForResponse()");
        }
    }

    void setListener(WalkerReaderListener listener) {
        this.walkerReaderListener = listener;
    }

    void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void onWaitingForCard() {
        if (buildConfigDebug) {
            Log.d(TAG, "== EmvSwipeControllerListener.onWaitingForCard() ==");
        }
    }

    @Override
    public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        if (buildConfigDebug) {
            Log.d(TAG, "== EmvSwipeControllerListener.onReturnCheckCardResult() ==");
            Log.d(TAG, "checkCardResult --> " + checkCardResult);
        }

        // Starts as a generic no-answer message, so a result value without its own case is still
        // reported with text. An empty string means the branch has already notified or will notify
        // later.
        String holdOnNotifyWithErrorMsg = "El lector no respondio, reintente";
        // A new result for each card check, which the chip path later replaces in
        // onRequestOnlineProcess.
        transactionDataResultFromSwitch = new TransactionDataResult();

        switch (checkCardResult) {
            case ICC:
                walkerReaderListener.setPOSEntryMode(GenericReader.POSEntryMode.chip);
                // The chip path needs the amount stored by setAmount here, while the other two
                // arguments are the same for every transaction.
                readerController.setAmount(amount, "0.0", "484", EmvSwipeController.TransactionType.PAYMENT);
                // EMV processing continues through the onRequest callbacks, and checkCard's wait
                // ends at onReturnTransactionResult.
                readerController.startEmv(EmvSwipeController.EmvOption.START);
                holdOnNotifyWithErrorMsg = "";
                break;
            case MCR:
            case TRACK2_ONLY:
                // processSwipedTransaction calls notifyResponse itself, so the message is emptied
                // to avoid a second notify.
                processSwipedTransaction(decodeData);
                holdOnNotifyWithErrorMsg = "";
                break;
            case BAD_SWIPE:
                holdOnNotifyWithErrorMsg = "Error al leer la banda, reintente";
                break;
            case NO_RESPONSE:
                holdOnNotifyWithErrorMsg = "No fue posible realizar la lectura, reintente";
                break;
            case NONE:
                holdOnNotifyWithErrorMsg = "No fue posible realizar la lectura, reintente";
        }

        // Only error cases notify here, waking checkCard with a result that carries a description
        // but no response code.
        if (!"".equals(holdOnNotifyWithErrorMsg)) {
            transactionDataResultFromSwitch.setResponseCodeDescription(holdOnNotifyWithErrorMsg);
            notifyResponse();
        }
    }

    @Override
    public void onReturnEncryptPinResult(String clearPinBlock, String ksn) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnEncryptDataResult(String clearData, String asciiConversion) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult startEmvResult, String tlvData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> infoData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReturnTransactionResult(TransactionResult transactionResult) ==");
            Log.d(TAG, "transactionResult --> " + transactionResult);
        }
        
        // Ends the chip transaction's wait. checkCard returns the result stored by
        // onRequestOnlineProcess, or the one from onReturnCheckCardResult if online processing
        // never ran, and transactionResult itself is only logged.
        notifyResponse();
    }

    @Override
    public void onReturnBatchData(String batchData) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReturnBatchData(String tlv) ==");
            Log.d(TAG, "tlv --> " + batchData);
        }
    }

    @Override
    public void onReturnTransactionLog(String tlv) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnReversalData(String tlv) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnPowerOffIccResult(boolean isSuccess) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnApduResult(boolean isSuccess, String apdu, int apduLength) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnPowerOnNfcResult(boolean isSuccess, String data, int dataLength) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnPowerOffNfcResult(boolean isSuccess) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnNfcDataResult(boolean isSuccess, String data, int dataLength) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onReturnKsn(Hashtable<String, String> ksn) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestSelectApplication(ArrayList<String> applicationList) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onRequestSelectApplication(ArrayList<String> applicationList) ==");
            Log.d(TAG, "applicationList.size() --> " + applicationList.size());
        }

        if (applicationList.size() > 1) {
            Log.w(TAG, "more than one application there is in the Card chip!!!!");
        }

        // The first application is always chosen, and more than one only adds a warning to the
        // log.
        readerController.selectApplication(0);
    }

    @Override
    public void onRequestSetAmount() {
        if (buildConfigDebug) {
            Log.d(TAG, "== EmvSwipeControllerListener.onRequestSetAmount() ==");
        }

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestPinEntry() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestCheckServerConnectivity() {
        if (buildConfigDebug) {
            Log.d(TAG, "== onRequestCheckServerConnectivity() ==");
        }

        // Always reports connectivity as available, without checking.
        readerController.sendServerConnectivity(true);
    }

    @Override
    public void onRequestOnlineProcess(String tlvData) {
        if (buildConfigDebug) {
            Log.d(TAG, "== EmvSwipeControllerListener.onRequestOnlineProcess(String tlv) ==");
        }

        // The listener's result becomes the transaction outcome and also supplies the TLV reply
        // sent back to the controller, so processOnline must return a non-null result.
        transactionDataResultFromSwitch = walkerReaderListener.processOnline(tlvData);
        readerController.sendOnlineProcessResult(transactionDataResultFromSwitch.getTlvResponse());
    }

    @Override
    public void onRequestTerminalTime() {
        if (buildConfigDebug) {
            Log.d(TAG, "== EmvSwipeControllerListener.onRequestTerminalTime() ==");
        }

        // The current local time as 12 digits, two each for year, month, day, hour, minute and
        // second.
        String terminalMessage = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
        readerController.sendTerminalTime(terminalMessage);
    }

    @Override
    public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onRequestDisplayText(DisplayText displayText) ==");
            Log.d(TAG, "displayText --> " + displayText);
        }

        // Four prompts become status text for the listener, which shows it in the progress dialog,
        // while other values are only logged.
        switch (displayText) {
            case INSERT_CARD:
                walkerReaderListener.update_status("Inserte tarjeta");
                break;
            case PLEASE_WAIT:
                walkerReaderListener.update_status("Por favor, espere");
                break;
            case APPROVED:
                walkerReaderListener.update_status("Lectura correcta");
                break;
            case REMOVE_CARD:
                walkerReaderListener.update_status("Ultimos detalles.. espere un momento por favor");
                break;
            default:
                Log.w(TAG, "text must be customized : " + displayText);
                break;
        }
    }

    @Override
    public void onRequestClearDisplay() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestReferProcess(String pan) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestAdviceProcess(String tlv) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void onRequestFinalConfirm() {
        if (buildConfigDebug) {
            Log.d(TAG, "== onRequestFinalConfirm(DisplayText displayText) ==");
        }

        // Always confirms, without asking the user.
        readerController.sendFinalConfirmResult(true);
    }

    @Override
    public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
        
        if (buildConfigDebug) {
            Log.d(TAG, TAG);
        }
        
        // Replaces any result so far and wakes checkCard, so the transaction ends with the
        // low-battery message.
        transactionDataResultFromSwitch = new TransactionDataResult();
        transactionDataResultFromSwitch.setResponseCodeDescription("Bateria Baja, recargar lector");
        notifyResponse();
    }

    @Override
    public void onNoDeviceDetected() {
        if (buildConfigDebug) {
            Log.d(TAG, "== onNoDeviceDetected() ==");
        }
    }

    @Override
    public void onDevicePlugged() {
        if (buildConfigDebug) {
            Log.d(TAG, "== onDevicePlugged() ==");
        }

        // Read by WalkerHALReaderImpl.waitUntilReaderIsConnected, which polls it for up to 20 s
        // before checkCard is called.
        isConnected = true;
    }

    @Override
    public void onDeviceUnplugged() {
        if (buildConfigDebug) {
            Log.d(TAG, "== onDeviceUnplugged() ==");
        }

        isConnected = false;
    }

    @Override
    public void onDeviceHere(boolean isHere) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onDeviceHere(boolean isHere) ==");
            Log.d(TAG, "isHere ? " + isHere);
        }
    }

    @Override
    public void onError(EmvSwipeController.Error errorState) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onError() ==");
            Log.d(TAG, "errorState --> " + errorState);
        }
    }

    @Override
    public void onPowerDown() {
        if (buildConfigDebug) {
            Log.d(TAG, "== onPowerDown() ==");
        }
    }

    private void processSwipedTransaction(Hashtable<String, String> decodeData) {
        
        if (buildConfigDebug) {
            Log.d(TAG, "== processSwipedTransaction( decodeData ) ==");
        }
        walkerReaderListener.setPOSEntryMode(GenericReader.POSEntryMode.swipe);
        String serviceCode = decodeData.get("serviceCode");
        // Service codes starting with 2 or 6 denote chip cards, which must be inserted
        if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
            // A rejected swipe sets the description only: the response code stays unset and the
            // listener is not called.
            transactionDataResultFromSwitch.setResponseCodeDescription("Tarjeta EMV, debe ser insertada");
        } else {
            // An accepted swipe gives the listener the raw decode data first, and only then is the
            // result marked with response code 0.
            walkerReaderListener.onSwipedTransaction(decodeData);
            transactionDataResultFromSwitch.setResponseCode(0);
        }
        // Both branches notify, which is why onReturnCheckCardResult empties its own message for
        // swipes.
        notifyResponse();

    }

    private void validatePreConditions() {

        if (buildConfigDebug) {
            Log.d(TAG, "== validatePreConditions() ==");
        }

        if (walkerReaderListener == null) {
            throw new RuntimeException("Walker reader listener not set");
        }
        // An empty string counts as missing, just like null.
        if (amount == null || amount.equals("")) {
            throw new RuntimeException("Amount not set");
        }
    }

    private void notifyResponse() {
        if (buildConfigDebug) {
            Log.d(TAG, "== notifyResponse() ==");
        }

        synchronized (witness) {
            // The flag is set before notify and under the same lock, so a waiter that has not yet
            // reached wait() sees it and skips waiting.
            responseReady = true;
            // Wakes the thread blocked in waitForResponse.
            witness.notify();
        }
    }

    public enum Status {

        waiting_for_card,
        insert_card,
        reading_card,
        sending_online,
        approved,
        remove_card
    }

    /**
     * Callbacks this reader makes into its owner. WalkerHALReaderImpl implements them and
     * registers itself before checkCard.
     */
    interface WalkerReaderListener {

        void onSwipedTransaction(Hashtable<String, String> transactionData);

        TransactionDataResult processOnline(String tlv);

        void update_status(String status);

        public void setPOSEntryMode(GenericReader.POSEntryMode currentPOSEntryMode);
    }
}
