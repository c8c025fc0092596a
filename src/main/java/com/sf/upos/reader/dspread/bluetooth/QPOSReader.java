/*
 * Drives a Bluetooth card reader from the QPOS service and turns its callbacks into one blocking
 * trade. startReader builds the service and registers this object as its listener. scan and
 * onDeviceFound report readers as "name|address", and connect reads the stored choice and
 * connects. setAmount stores the amount in hundredths, and doTrade starts a trade and blocks on a
 * one-count latch until a callback fills the shared result tdr and releases it. Chip reads go
 * through the EMV callbacks to onRequestOnlineProcess, which checks for a promotion or sends the
 * TLV online through the listener; swipes and errors end the wait directly.
 */
package com.sf.upos.reader.dspread.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dspread.xpos.QPOSService;
import com.dspread.xpos.Tlv;
import com.sf.upos.reader.GenericReader;
import com.sf.utils.PromotionBINUtils;
import com.obsatro.upos.reader.TransactionDataResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;

public class QPOSReader implements QPOSService.QPOSServiceListener {
    private static final String TAG = "QPOSReader";

    public static final String DEVICE_ID = "DEVICE_ID";
    private static final String BATTERY_PERCENTAGE = "batteryPercentage";

    private static final String C4_TAG = "C408";
    private static final String FFFFFF = "FFFFFF";

    /**
     * Used for preferences, for scanning and as the source of the application context given to the
     * service in open.
     */
    private Context context;
    /**
     * Null until startReader runs open; every method that calls it without a null check assumes
     * startReader has already run.
     */
    private QPOSService device;
    private QPOSReaderListener listener;
    /**
     * Created by each doTrade and set back to null after its wait ends, so finishCountDownLatch
     * does nothing outside a trade and extra releases within one have no effect.
     */
    private CountDownLatch countDownLatch;
    /**
     * The result that doTrade returns; callbacks replace or edit it, and the last write before the
     * latch is released decides what the caller sees.
     */
    private TransactionDataResult tdr;
    /**
     * Set by onRequestOnlineProcess and read by checkPromotion and sendTransaccionOnLine, so both
     * must run after that callback.
     */
    private String currentTLV;
    /**
     * Counts onRequestSetPin calls and is cleared by the constructor, cancelPIN and each doTrade.
     */
    private byte pinTries;
    private boolean isConnected;
    /**
     * Amount in hundredths as produced by setAmount; also read by the promotion threshold and by
     * checkPromotion.
     */
    private long amountLong;
    /**
     * Kept across trades until verifyPromotion is called again; read only in
     * onRequestOnlineProcess.
     */
    private boolean haveToVerifyPromotion;

    public QPOSReader(Context context) {
        this.context = context;
        this.pinTries = 0;
    }

    /**
     * Reflects the last connect or disconnect callback, not a live query of the link.
     */
    public boolean isConnected() {
        return isConnected;
    }

    public void startReader() {
        Log.d(TAG, "== startReader() ==");
        setupDevice();
    }

    public void setListener(QPOSReaderListener listener) {
        this.listener = listener;
    }

    /**
     * Guarded by the connected flag, so a call before onRequestQposConnected or after a disconnect
     * does nothing.
     */
    public void stop() {
        Log.d(TAG, "== stop() ==");
        if (device != null && isConnected()) {
            device.disconnectBT();
        }
    }

    public void cancelAmount() {
        Log.d(TAG, "== cancelAmount() ==");
        if (device != null && isConnected()) {
            device.cancelSetAmount();
        }
    }

    /**
     * Resetting the counter makes the next PIN request count as the first one again.
     */
    public void cancelPIN() {
        Log.d(TAG, "== cancelPIN() ==");
        device.cancelPin();
        this.pinTries = 0;
    }

    public void stopScan() {
        Log.d(TAG, "");
        if (device != null) {
            device.stopScanQPos2Mode();
        }
    }

    /**
     * Only stores the flag; it takes effect at the next onRequestOnlineProcess.
     */
    public void verifyPromotion(boolean checkPromotion) {
        Log.d(TAG, "== verifyPromotion() ==");
        Log.d(TAG, "checkPromotion --> " + checkPromotion);
        haveToVerifyPromotion = checkPromotion;
    }

    /**
     * Must run before doTrade, because the amount is both sent to the reader and kept for the
     * promotion check.
     */
    public void setAmount(String amount) {
        Log.d(TAG, "== setAmount() ==");
        Log.d(TAG, "amount --> " + amount);

        // Any failure, including a missing device, is rethrown as a RuntimeException that carries
        // the amount text reached at that point.
        try {
            Double m = Double.parseDouble(amount);
            // The pattern has no grouping, so the only separator left is the locale's decimal
            // mark, which the next two lines remove.
            DecimalFormat myFormatter = new DecimalFormat("#.00");
            amount = myFormatter.format(m);

            // Examples: "12.5" formats to "12.50" and becomes 1250; "0.5" formats to ".50" and
            // becomes 50; in a locale using a comma, "12,50" also ends as 1250.
            amount = amount.replace(".", "");
            amount = amount.replace(",", "");
            amountLong = Long.valueOf(amount);

            device.setAmount(String.valueOf(amountLong), "000", "484", QPOSService.TransactionType.GOODS);
        } catch (Exception ex) {
            throw new RuntimeException("Monto no Valido : " + amount);
        }
    }

    /**
     * Blocks the calling thread until sendTransaccionOnLine, a swipe, onDoTradeResult failure,
     * onRequestTransactionResult, onRequestBatchData, onError, onEmvICCExceptionData or a
     * disconnect releases the latch.
     */
    public TransactionDataResult doTrade() {
        Log.d(TAG, "== doTrade() ==");
        // A new latch per call, so a release left over from an earlier trade cannot end this wait.
        countDownLatch = new CountDownLatch(1);
        pinTries = 0;

        device.doTrade(30);
        try {
            // If the wait is interrupted, the trace is printed and whatever tdr holds at that
            // moment is returned.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        countDownLatch = null;
        Log.d(TAG, "== doTrade() .. end");

        return tdr;
    }

    /**
     * Answers the listener's requestPIN prompt that onRequestSetPin raised.
     */
    public void sendPIN(String pin) {
        Log.d(TAG, "== sendPIN() ==");
        device.sendPin(pin);
    }

    /**
     * Hands the stored TLV to the listener, whose returned result becomes tdr; its getTlvResponse
     * is sent back to the reader and doTrade is released with that result.
     */
    public void sendTransaccionOnLine() {
        Log.d(TAG, "== sendTransaccionOnLine() ==");
        listener.updateDialogText("SendTransactionOnline");

        tdr = listener.processOnline(currentTLV);

        device.sendOnlineProcessResult(tdr.getTlvResponse());
        finishCountDownLatch();
    }

    public void scan() {
        Log.d(TAG, "== scan() ==");
        device.scanQPos2Mode(context, 2);
    }

    /**
     * The saved value is expected as "name|address", the same form onDeviceFound reports; the text
     * after the first '|' is used as the id.
     */
    public void connect() {
        Log.d(TAG, "== connect() ==");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String readerInfo = preferences.getString(DEVICE_ID, "");
        Log.d(TAG, "readerInfo --> " + readerInfo);

        int index = readerInfo.indexOf("|");
        // An empty or separator-less value, such as the empty default, reports not connected
        // instead of attempting a connection.
        if (index > -1) {
            String id = readerInfo.substring(index + 1);

            device.connectBluetoothDevice(true, 30, id);
        } else {
            listener.onReaderNotConnected();
        }
    }

    @Override
    public void onRequestWaitingUser() {
        Log.d(TAG, "== x.onRequestWaitingUser() ==");
    }

    /**
     * The callbacks that only log take no part in the trade flow or in the latch.
     */
    @Override
    public void onQposIdResult(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onQposIdResult");
    }

    @Override
    public void onQposKsnResult(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onQPOSKsnResult() ==");
    }

    @Override
    public void onQposIsCardExist(boolean b) {
        Log.d(TAG, "== x.onQPOSIsCardExist() ==");
    }

    /**
     * Forwards the end of a scan started by scan so the caller can update its state.
     */
    @Override
    public void onRequestDeviceScanFinished() {
        Log.d(TAG, "== x.onRequestDeviceScanFinished() ==");
        listener.onStopScan();
    }

    /**
     * Forwards the battery value only when the info table has that key; this callback follows the
     * getQposInfo call in onRequestQposConnected.
     */
    @Override
    public void onQposInfoResult(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onQPOSInfoResult() ==");
        if (hashtable.get(BATTERY_PERCENTAGE) != null) {
            listener.onBatteryInfo(hashtable.get(BATTERY_PERCENTAGE));
        }
    }

    @Override
    public void onQposGenerateSessionKeysResult(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onQPOSGenerateSessionKeysResult() ==");
    }

    @Override
    public void onQposDoSetRsaPublicKey(boolean b) {
        Log.d(TAG, "== x.onQPOSDoSetRSAPubllicKey() ==");
    }

    @Override
    public void onSearchMifareCardResult(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onSearchMifareCardResult");
    }

    /**
     * Branches on how the card was read: a chip read continues through the EMV callbacks, a swipe
     * ends in processSwipedTransaction, and every other outcome ends the trade here with -1.
     */
    @Override
    public void onDoTradeResult(QPOSService.DoTradeResult doTradeResult, Hashtable<String, String> decodeData) {
        Log.d(TAG, "== x.onDoTradeResult() ==");
        Log.d(TAG, "doTradeResult --> " + doTradeResult.name());
        Log.d(TAG, "decodeData --> " + (decodeData == null ? "null" : decodeData.keySet()));

        //En caso de error poner la causa del error en esta variable
        String cause = "El lector no respondió, reintente por favor";
        // Created before the branches because processSwipedTransaction writes its outcome into it.
        tdr = new TransactionDataResult();

        if (doTradeResult == QPOSService.DoTradeResult.ICC) {
            listener.setPOSEntryMode(GenericReader.POSEntryMode.chip);
            listener.updateDialogText("Tarjeta de Chip, espere un momento...");

            // The latch stays held here; the chip flow ends later in sendTransaccionOnLine,
            // onRequestTransactionResult or an error callback.
            device.doEmvApp(QPOSService.EmvOption.START);
            cause = "";
        } else if (doTradeResult == QPOSService.DoTradeResult.MCR) {
            // This branch does not fall through to the release below, because
            // processSwipedTransaction counts the latch down itself.
            processSwipedTransaction(decodeData);
            cause = "";
        } else if (doTradeResult == QPOSService.DoTradeResult.BAD_SWIPE) {
            cause = "Error al leer la banda, reintente";
        } else if (doTradeResult == QPOSService.DoTradeResult.NO_RESPONSE) {
            cause = "No fue posible realizar la lectura, reintente";
        } else if (doTradeResult == QPOSService.DoTradeResult.NONE) {
            cause = "No fue posible realizar la lectura, reintente";
        }

        if (!"".equals(cause)) {
            tdr.setResponseCode(-1);
            tdr.setResponseCodeDescription(cause);
            finishCountDownLatch();
        }
    }

    @Override
    public void onFinishMifareCardResult(boolean b) {
        Log.d(TAG, "== x.onFinishMifareCardResult() ==");
    }

    @Override
    public void onVerifyMifareCardResult(boolean b) {
        Log.d(TAG, "== x.onVerifyMifareCardResult() ==");
    }

    @Override
    public void onReadMifareCardResult(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onReadMifareCardResult() ==");
    }

    @Override
    public void onWriteMifareCardResult(boolean b) {
        Log.d(TAG, "== x.onWriteMifareCardResult() ==");
    }

    @Override
    public void onOperateMifareCardResult(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onOperateMifareCardResult() ==");
    }

    @Override
    public void getMifareCardVersion(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.getMifareCardVersion() ==");
    }

    @Override
    public void getMifareReadData(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.getMifareReadData() ==");
    }

    @Override
    public void getMifareFastReadData(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.getMifareFastReadData() ==");
    }

    @Override
    public void writeMifareULData(String s) {
        Log.d(TAG, "== x.writeMifareULData() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void verifyMifareULData(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.verifyMifareULData() ==");
    }

    @Override
    public void transferMifareData(String s) {
        Log.d(TAG, "== x.transferMifareData() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onRequestSetAmount() {
        Log.d(TAG, "== x.onRequestSetAmount() ==");
    }

    /**
     * The first entry of the offered list is always chosen, without asking the user.
     */
    @Override
    public void onRequestSelectEmvApp(ArrayList<String> list) {
        Log.d(TAG, "== x.onRequestSelectEmvApp() ==");

        Log.w(TAG, "Selecting Default EMV Application");
        device.selectEmvApp(0);
    }

    @Override
    public void onRequestIsServerConnected() {
        Log.d(TAG, "== x.onRequestIsServerConnected() ==");
    }

    /**
     * Confirms every final confirmation request without asking the user.
     */
    @Override
    public void onRequestFinalConfirm() {
        Log.d(TAG, "== x.onRequestFinalConfirm() ==");
        device.finalConfirm(true);
    }

    @Override
    public void onRequestOnlineProcess(String encryptetcTLV) {
        Log.d(TAG, "== x.onRequestOnlineProcess() ==");
        Log.d(TAG, "tlv length --> " + (encryptetcTLV == null ? 0 : encryptetcTLV.length()));

        this.currentTLV = encryptetcTLV;

        // amountLong is in hundredths, so 30000 means an amount of 300.00 or more was given to
        // setAmount. In this branch checkPromotion sends online only when no promotion is offered;
        // otherwise doTrade keeps waiting until sendTransaccionOnLine or another callback releases
        // the latch.
        if (haveToVerifyPromotion && amountLong >= 30000) {
            checkPromotion();
        } else {
            sendTransaccionOnLine();
        }
    }

    /**
     *
     * Responde al requerimiento de la fecha y hora actuales
     *
     * */
    @Override
    public void onRequestTime() {
        Log.d(TAG, "== x.onRequestTime() ==");
        // A 14-digit yyyyMMddHHmmss string in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String now = dateFormat.format(Calendar.getInstance().getTime());
        device.sendTime(now);
    }

    /**
     *
     * Responde sobre el resultado de la transacción
     *
     * */
    @Override
    public void onRequestTransactionResult(QPOSService.TransactionResult transactionResult) {
        Log.d(TAG, "== x.onRequestTransactionResult() ==");
        Log.d(TAG, "transactionResult --> " + transactionResult.name());

        // Starts from -1, so only APPROVED yields 0; listed failures carry their enum name and all
        // other values use the generic text.
        tdr = new TransactionDataResult();
        tdr.setResponseCode(-1);
        switch (transactionResult) {
            case APPROVED: //APROVED: 0 y resto: -1
                tdr.setResponseCode(0);
                break;
            case TERMINATED:
            case DECLINED:
            case CANCEL:
            case CAPK_FAIL:
            case NOT_ICC:
            case SELECT_APP_FAIL:
            case DEVICE_ERROR:
            case CARD_NOT_SUPPORTED:
            case MISSING_MANDATORY_DATA:
            case CARD_BLOCKED_OR_NO_EMV_APPS:
            case INVALID_ICC_DATA:
                tdr.setResponseCodeDescription(transactionResult.name());
                break;
            default:
                tdr.setResponseCodeDescription("Error Desconocido");
        }

        //reset
        device.resetQPOS();
        finishCountDownLatch();
    }

    @Override
    public void onRequestTransactionLog(String s) {
        Log.d(TAG, "== x.onRequestTransactionLog() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    /**
     * Only releases a waiting doTrade; tdr is not changed here.
     */
    @Override
    public void onRequestBatchData(String s) {
        Log.d(TAG, "== x.onRequestBatchData() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
        finishCountDownLatch();
    }

    /**
     *
     * Método disparado cuándo se establece correctamente la conexión con el dispositivo Vía Bluetooth
     *
     * */
    @Override
    public void onRequestQposConnected() {
        Log.d(TAG, "== x.onRequestQposConnected() ==");
        // Set before the listener is told, so isConnected already returns true inside
        // onReaderConnected.
        isConnected = true;
        listener.onReaderConnected();
        // Asks for device info, which arrives in onQposInfoResult with the battery level.
        device.getQposInfo();
    }

    /**
     *
     * Método disparado cuándo el dispositivo pierde la conexión Vía Bluetooth
     *
     * */
    @Override
    public void onRequestQposDisconnected() {
        Log.d(TAG, "== x.onRequestQposDisconnected() ==");
        isConnected = false;

        if (listener != null) {
            listener.closeDialogs();
        }

        // Marks an existing result with -2 so the caller can tell a lost link apart from the -1
        // failures.
        if (tdr != null) {
            tdr.setResponseCode(-2);
            tdr.setResponseCodeDescription("Se perdió la conexión con el lector Bluetooth, revisar la carga de la bateria");
        }

        // Releases doTrade so a trade in progress does not wait forever after the link drops.
        finishCountDownLatch();

        listener.onReaderNotConnected();
    }

    /**
     * Safe to call at any time: with no trade in progress the latch is null and nothing happens.
     */
    private void finishCountDownLatch() {
        Log.d(TAG, "== finishCountDownLatch() ==");
        if (countDownLatch != null) {
            countDownLatch.countDown();
        }
    }

    @Override
    public void onRequestNoQposDetected() {
        Log.d(TAG, "== onRequestNoQposDetected() ==");
        listener.onReaderNotConnected();
    }

    @Override
    public void onRequestNoQposDetectedUnbond() {
        Log.d(TAG, "== x.onRequestNoQPOSDetectedUnbond() ==");
    }

    /**
     * Replaces any earlier result, so an error always wins over progress made before it.
     */
    @Override
    public void onError(QPOSService.Error error) {
        Log.d(TAG, "== x.onError() ==");
        Log.d(TAG, "error.name --> " + error.name());

        // A fresh result carries the error name and a failure code.
        tdr = new TransactionDataResult();
        tdr.setResponseCode(-1);
        tdr.setResponseCodeDescription(error.name());

        finishCountDownLatch();
    }

    @Override
    public void onRequestDisplay(QPOSService.Display display) {
        Log.d(TAG, "== x.onRequestDisplay() ==");
    }

    @Override
    public void onReturnReversalData(String s) {
        Log.d(TAG, "== x.onReturnReversalData() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onReturnGetPinResult(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onReturnGetPinResult() ==");
    }

    @Override
    public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {
        Log.d(TAG, "== x.onReturnPowerONICCResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
        Log.d(TAG, "s1 --> " + (s1 == null ? "" : s1));
    }

    @Override
    public void onReturnPowerOffIccResult(boolean b) {
        Log.d(TAG, "== x.onReturnPowerOFFICCResult() ==");
    }

    @Override
    public void onReturnApduResult(boolean b, String s, int i) {
        Log.d(TAG, "== x.onReturnAPDUResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onReturnSetSleepTimeResult(boolean b) {
        Log.d(TAG, "== x.onReturnSetSleepTimeResult() ==");
    }

    @Override
    public void onGetCardNoResult(String s) {
        Log.d(TAG, "== x.onGetCardNoResult");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onRequestSignatureResult(byte[] bytes) {
        Log.d(TAG, "== x.onRequestSignatureResult() ==");
    }

    @Override
    public void onRequestCalculateMac(String s) {
        Log.d(TAG, "== x.onRequestCalculateMAC() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult updateInformationResult) {
        Log.d(TAG, "== x.onRequestUpdateWorkKeyResult() ==");
        Log.d(TAG, "updateInformationResult.name() --> " + updateInformationResult.name());
        Log.d(TAG, "updateInformationResult.toString() --> " + updateInformationResult.toString());
    }

    @Override
    public void onReturnCustomConfigResult(boolean b, String s) {
        Log.d(TAG, "== onReturnCustomConfigResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onRequestSetPin() {
        Log.d(TAG, "== x.onRequestSetPin() ==");
        Log.d(TAG, "pinTries --> " + pinTries);
        // pinTries is reset by cancelPIN and at the start of each trade, so it counts the PIN
        // requests of the current trade since the last cancel. The fourth request cancels instead
        // of asking.
        pinTries++;

        // The failure result is set here, but the latch is left for a later callback such as
        // onRequestTransactionResult to release.
        if (pinTries > 3) {
            tdr = new TransactionDataResult();
            tdr.setResponseCode(-1);
            tdr.setResponseCodeDescription("Excedió el número de intentos permitidos");
            device.cancelPin();
        } else {
            listener.requestPIN();
        }
    }

    @Override
    public void onReturnSetMasterKeyResult(boolean b) {
        Log.d(TAG, "== x.onReturnSetMasterKeyResult() ==");
    }

    @Override
    public void onRequestUpdateKey(String s) {
        Log.d(TAG, "== x.onRequestUpdateKey() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onReturnUpdateIPEKResult(boolean b) {
        Log.d(TAG, "== x.onReturnUpdateIPEKResult() ==");
        Log.d(TAG, "b --> " + b);
    }

    @Override
    public void onReturnRSAResult(String s) {
        Log.d(TAG, "== x.onReturnRSAResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onReturnUpdateEMVResult(boolean b) {
        Log.d(TAG, "== onReturnUpdateEMVResult() ==");
    }

    @Override
    public void onReturnGetQuickEmvResult(boolean b) {
        Log.d(TAG, "== onReturnUpdateEMVResult() ==");
    }

    @Override
    public void onReturnGetEMVListResult(String s) {
        Log.d(TAG, "== x.onReturnGetEMVListResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onReturnUpdateEMVRIDResult(boolean b) {
        Log.d(TAG, "== x.onReturnUpdateEMVRIDResult() ==");
    }

    /**
     *
     * Método disparado cuando se descubre un dispositivo vía Bluetooth
     *
     * */
    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "== x.onDeviceFound() ==");
        Log.d(TAG, "bluetoothDevice.name --> " + bluetoothDevice.getName());
        Log.d(TAG, "bluetoothDevice.address --> " + bluetoothDevice.getAddress());

        if (isDeviceFoundedAnDSPreadReader(bluetoothDevice)) {
            listener.onDetectedReader(bluetoothDevice.getName() + "|" + bluetoothDevice.getAddress());
        }
    }

    @Override
    public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> linkedHashMap) {
        Log.d(TAG, "== x.onReturnBatchSendAPDUResult() ==");
    }

    @Override
    public void onBluetoothBonding() {
        Log.d(TAG, "== x.onBluetoothBonding() ==");
    }

    @Override
    public void onBluetoothBonded() {
        Log.d(TAG, "== x.onBluetoothBonded() ==");
    }

    @Override
    public void onWaitingforData(String s) {
        Log.d(TAG, "== x.onWaitingForData() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    /**
     *
     * Método disparado cuando falla la conexión con el lector por el Bluetooth
     *
     * */
    @Override
    public void onBluetoothBondFailed() {
        Log.d(TAG, "== x.onBluetoothBondFailed() ==");
    }

    @Override
    public void onBluetoothBondTimeout() {
        Log.d(TAG, "== x.onBluetoothBondTimeout() ==");
    }

    @Override
    public void onReturniccCashBack(Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onReturnICCCashBack() ==");
    }

    @Override
    public void onLcdShowCustomDisplay(boolean b) {
        Log.d(TAG, "== x.onLCDShowCustomDisplay() ==");
    }

    @Override
    public void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult updateInformationResult) {
        Log.d(TAG, "== x.onUpdatePOSFirmwareResult() ==");
    }

    @Override
    public void onBluetoothBoardStateResult(boolean b) {
        Log.d(TAG, "== x.onBluetoothBoardStateResult() ==");
    }

    @Override
    public void onReturnDownloadRsaPublicKey(HashMap<String, String> hashMap) {
        Log.d(TAG, "== x.onReturnDownLoadRSAPublicKey() ==");
    }

    @Override
    public void onGetPosComm(int i, String s, String s1) {
        Log.d(TAG, "== x.onGetPOSComm() == ");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
        Log.d(TAG, "s1 --> " + (s1 == null ? "" : s1));
    }

    @Override
    public void onUpdateMasterKeyResult(boolean b, Hashtable<String, String> hashtable) {
        Log.d(TAG, "== x.onUpdateMasterKeyResult() ==");
    }

    @Override
    public void onPinKey_TDES_Result(String s) {
        Log.d(TAG, "== x.onPinKey_TDES_Result() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    /**
     *
     * Indica que no se admite el pin para una operacion emv,
     * Generalmente cuando la tarjeta pide un PIN
     *
     * */
    @Override
    public void onEmvICCExceptionData(String s) {
        Log.d(TAG, "== x.onEmvICCExceptionData() ==");
        Log.d(TAG, "s --> " + s);

        tdr = new TransactionDataResult();
        tdr.setResponseCode(-1);
        tdr.setResponseCodeDescription("Tarjeta con PIN Activo no soportada");

        finishCountDownLatch();
    }

    @Override
    public void onSetParamsResult(boolean b, Hashtable<String, Object> hashtable) {
        Log.d(TAG, "== x.onSetParamsResult() ==");
    }

    @Override
    public void onGetInputAmountResult(boolean b, String s) {
        Log.d(TAG, "== x.onGetInputAmountResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onReturnNFCApduResult(boolean b, String s, int i) {
        Log.d(TAG, "== x.onReturnNFCAPDUResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onReturnPowerOnNFCResult(boolean b, String s, String s1, int i) {
        Log.d(TAG, "== x.onReturnPowerONNFCResult() ");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
        Log.d(TAG, "s1 --> " + (s1 == null ? "" : s1));
    }

    @Override
    public void onReturnPowerOffNFCResult(boolean b) {
        Log.d(TAG, "== x.onReturnPowerOFFNFCResult() ==");
    }

    @Override
    public void onCbcMacResult(String s) {
        Log.d(TAG, "== x.onCBCMACResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onReadBusinessCardResult(boolean b, String s) {
        Log.d(TAG, "== x.onReadBusinessCardResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onWriteBusinessCardResult(boolean b) {
        Log.d(TAG, "== x.onWriteBusinessCardResult() ==");
    }

    @Override
    public void onConfirmAmountResult(boolean b) {
        Log.d(TAG, "== x.onConfirmAmountResult() ==");
    }

    @Override
    public void onSetManagementKey(boolean b) {
        Log.d(TAG, "== x.onSetManagementKey() ==");
    }

    @Override
    public void onSetSleepModeTime(boolean b) {
        Log.d(TAG, "== x.onSetSleepModeTime() ==");
    }

    @Override
    public void onGetSleepModeTime(String s) {
        Log.d(TAG, "== x.onGetSleepModeTime() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onGetShutDownTime(String s) {
        Log.d(TAG, "== x.onGetShutdownTime() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onEncryptData(String s) {
        Log.d(TAG, "== x.onEncryptData() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onAddKey(boolean b) {
        Log.d(TAG, "== x.onAddKey() ==");
    }

    @Override
    public void onSetBuzzerResult(boolean b) {
        Log.d(TAG, "== x.onSetBuzzerResult() ==");
    }

    @Override
    public void onSetBuzzerTimeResult(boolean b) {
        Log.d(TAG, "== x.onSetBuzzerTimeResult() ==");
    }

    @Override
    public void onSetBuzzerStatusResult(boolean b) {
        Log.d(TAG, "== x.onSetBuzzerStatusResult() ==");
    }

    @Override
    public void onGetBuzzerStatusResult(String s) {
        Log.d(TAG, "== x.onGetBuzzerStatusResult() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onQposDoTradeLog(boolean b) {
        Log.d(TAG, "== x.onQPOSDoTradeLog() ==");
    }

    @Override
    public void onQposDoGetTradeLogNum(String s) {
        Log.d(TAG, "== x.onQPOSDoGetTradeLogNum() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
    }

    @Override
    public void onQposDoGetTradeLog(String s, String s1) {
        Log.d(TAG, "== x.onQPOSDoGetTradeLog() ==");
        Log.d(TAG, "s --> " + (s == null ? "" : s));
        Log.d(TAG, "s1 --> " + (s1 == null ? "" : s1));
    }

    /**
     * Order matters: open must create device before the buffer is cleared, and the listener must
     * already be set because updateDialogText is called.
     */
    private void setupDevice() {
        Log.d(TAG, "== setupDevice() ==");
        open(QPOSService.CommunicationMode.BLUETOOTH);
        listener.updateDialogText("Encienda el dispositivo por favor.. ");
        device.clearBluetoothBuffer();
    }

    /**
     * Throws when the service has no instance for the requested mode.
     */
    private void open(QPOSService.CommunicationMode communicationMode) {
        Log.d(TAG, "== open() ==");
        device = QPOSService.getInstance(communicationMode);
        if (device == null) {
            throw new RuntimeException("Modo de comunicación no soportado");
        }
        // The handler is bound to the Looper of the thread that calls startReader.
        Handler deviceHandler = new Handler(Looper.myLooper());
        device.setConext(context.getApplicationContext());
        device.initListener(deviceHandler, this);
    }

    /**
     * Rebuilds a TLV string: tags other than C0 and C2 are re-encoded as tag, two-digit hex byte
     * length and value, then the decrypted C0 data is appended.
     */
    private String decryptTLV(String encryptTLV) {
        Log.d(TAG, "== decryptTLV() ==");
        String decryptedTLV = "";

        Tlv desc = null;
        Tlv ksnTlv = null;

        // The output order of the re-encoded tags follows the Hashtable's iteration order, not the
        // order in the input.
        Hashtable<String, Tlv> s = device.getTag(encryptTLV);
        for (Tlv d : s.values()) {
            switch (d.getTag()) {
                case "C0":
                    desc = d;
                    break;
                case "C2":
                    ksnTlv = d;
                    break;
                default:
                    decryptedTLV += d.getTag();
                    // The length is the value's character count over two, in hex: a 20-character
                    // value gives 10 bytes, "a", padded to "0a".
                    decryptedTLV += convertLengtHexa(convertIntToHex(d.getValue().length() / 2));
                    decryptedTLV += d.getValue();
                    break;
            }
        }

        // Both C0 and C2 must be present; otherwise an exception reports that no card data was
        // read.
        if (desc != null && ksnTlv != null) {
            String decryptor = device.getPlainData(desc.getValue(), ksnTlv.getValue());
            Hashtable<String, Tlv> g = device.getTag(decryptor);
            for (Tlv aG : g.values()) {
                // If the plain data holds a tag 70, only that tag's value is appended; otherwise
                // the whole plain string is.
                if ("70".equals(aG.getTag())) {
                    decryptor = aG.getValue();
                }
            }
            decryptedTLV += decryptor;
        } else {
            throw new RuntimeException("No se leyeron los datos de la tarjeta");
        }

        return decryptedTLV;
    }

    /**
     * Pads only a single hex digit: "a" becomes "0a", while "ff" and "100" are returned unchanged.
     */
    private String convertLengtHexa(String value) {
        if (value.length() == 1) {
            return "0" + value;
        }
        return value;
    }

    private String convertIntToHex(int value) {
        return Integer.toHexString(value);
    }

    private boolean isDeviceFoundedAnDSPreadReader(BluetoothDevice bluetoothDevice) {
        Log.d(TAG, "== isDeviceFoundedAnDSPreadReader() ==");
        return bluetoothDevice.getName() != null && bluetoothDevice.getName().startsWith("MPOS");
    }

    /**
     * Always counts the latch down in the finally block, so doTrade returns after every swipe,
     * whatever happens here.
     */
    private void processSwipedTransaction(Hashtable<String, String> tableTags) {
        Log.d(TAG, "== processSwipedTransaction() ==");
        listener.setPOSEntryMode(GenericReader.POSEntryMode.swipe);

        String serviceCode = tableTags.get("serviceCode");
        String ksn = tableTags.get("trackksn");
        String panSeq = tableTags.get("encTrack2");
        try {
            //Chip cards (service code 2xx / 6xx) must be inserted instead of swiped
            if (serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
                // In this branch the response code is not set here, and the listener is not given
                // the data.
                tdr.setResponseCodeDescription("Tarjeta EMV, debe ser insertada");
            } else {
                listener.onSwipedTransaction(tableTags);
                tdr.setResponseCode(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            tdr.setResponseCode(-1);
            tdr.setResponseCodeDescription(e.getMessage());
        } finally {
            countDownLatch.countDown();
        }
    }

    /**
     * Looks for "C408" in the online TLV; the six characters after it are taken as the BIN, and
     * the six after those must read FFFFFF before the BIN is checked.
     */
    private void checkPromotion() {
        Log.d(TAG, "== checkPromotion() ==");
        int index = currentTLV.indexOf(C4_TAG);
        // Missing tag, a mismatch with the FFFFFF pattern or a BIN outside the promotion list all
        // send the transaction online at once.
        if (index > -1) {
            if (currentTLV.substring(index + 10, index + 16).equals(FFFFFF)) {
                String bin = currentTLV.substring(index + 4, index + 10);
                Log.d(TAG, "bin --> " + bin);

                if (PromotionBINUtils.isThisParticipantBIN(bin)) {
                    // The division keeps the cents: 31999 gives 319.99. The online request is
                    // sent only if sendTransaccionOnLine is called later.
                    listener.onAskPromotion(amountLong / 100.0);
                } else {
                    sendTransaccionOnLine();
                }
            } else {
                sendTransaccionOnLine();
            }
        } else {
            sendTransaccionOnLine();
        }
    }

    /**
     * Callbacks the reader needs from its owner; processOnline must return a result whose TLV
     * response is sent back to the reader, and onAskPromotion receives the amount in whole units.
     */
    public interface QPOSReaderListener {
        void onDetectedReader(String device);

        void onBatteryInfo(String value);

        void requestPIN();

        TransactionDataResult processOnline(String t);

        void setPOSEntryMode(GenericReader.POSEntryMode posEntryMode);

        void updateDialogText(String text);

        void closeDialogs();

        void onAskPromotion(Double amount);

        void onSwipedTransaction(Hashtable<String, String> data);

        void onReaderNotConnected();

        void onReaderConnected();

        void onStopScan();
    }
}
