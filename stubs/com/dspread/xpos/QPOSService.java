package com.dspread.xpos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.Card;
import standin.Counter;

/**
 * Stand-in for the dspread QPOS SDK and the QPOS reader it talks to over Bluetooth (a device, not
 * to be had here). The reader is reachable when a run or test has switched Counter.DSPREAD on; it
 * reads the card presented on the Counter and answers through the listener's callbacks, on the
 * handler given to initListener, in the order the SDK does: a chip card goes doTrade, ICC,
 * doEmvApp, time, PIN when the card asks for one, online request with the card's EMV data (in
 * clear: this reader holds no DUKPT key, so C0/C2 are absent), transaction result; a swiped card
 * goes doTrade, MCR with its tracks (also in clear, and no KSN).
 */
public class QPOSService {

    public enum CommunicationMode { BLUETOOTH }

    public enum TransactionType { GOODS }

    public enum EmvOption { START }

    public enum DoTradeResult { NONE, ICC, MCR, BAD_SWIPE, NO_RESPONSE }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, SELECT_APP_FAIL, DEVICE_ERROR,
        CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, CARD_BLOCKED_OR_NO_EMV_APPS, INVALID_ICC_DATA
    }

    public enum Error { }

    public enum Display { }

    public enum UpdateInformationResult { }

    public interface QPOSServiceListener {
        void onRequestWaitingUser();
        void onQposIdResult(Hashtable<String, String> hashtable);
        void onQposKsnResult(Hashtable<String, String> hashtable);
        void onQposIsCardExist(boolean b);
        void onRequestDeviceScanFinished();
        void onQposInfoResult(Hashtable<String, String> hashtable);
        void onQposGenerateSessionKeysResult(Hashtable<String, String> hashtable);
        void onQposDoSetRsaPublicKey(boolean b);
        void onSearchMifareCardResult(Hashtable<String, String> hashtable);
        void onDoTradeResult(DoTradeResult doTradeResult, Hashtable<String, String> decodeData);
        void onFinishMifareCardResult(boolean b);
        void onVerifyMifareCardResult(boolean b);
        void onReadMifareCardResult(Hashtable<String, String> hashtable);
        void onWriteMifareCardResult(boolean b);
        void onOperateMifareCardResult(Hashtable<String, String> hashtable);
        void getMifareCardVersion(Hashtable<String, String> hashtable);
        void getMifareReadData(Hashtable<String, String> hashtable);
        void getMifareFastReadData(Hashtable<String, String> hashtable);
        void writeMifareULData(String s);
        void verifyMifareULData(Hashtable<String, String> hashtable);
        void transferMifareData(String s);
        void onRequestSetAmount();
        void onRequestSelectEmvApp(ArrayList<String> list);
        void onRequestIsServerConnected();
        void onRequestFinalConfirm();
        void onRequestOnlineProcess(String encryptetcTLV);
        void onRequestTime();
        void onRequestTransactionResult(TransactionResult transactionResult);
        void onRequestTransactionLog(String s);
        void onRequestBatchData(String s);
        void onRequestQposConnected();
        void onRequestQposDisconnected();
        void onRequestNoQposDetected();
        void onRequestNoQposDetectedUnbond();
        void onError(Error error);
        void onRequestDisplay(Display display);
        void onReturnReversalData(String s);
        void onReturnGetPinResult(Hashtable<String, String> hashtable);
        void onReturnPowerOnIccResult(boolean b, String s, String s1, int i);
        void onReturnPowerOffIccResult(boolean b);
        void onReturnApduResult(boolean b, String s, int i);
        void onReturnSetSleepTimeResult(boolean b);
        void onGetCardNoResult(String s);
        void onRequestSignatureResult(byte[] bytes);
        void onRequestCalculateMac(String s);
        void onRequestUpdateWorkKeyResult(UpdateInformationResult updateInformationResult);
        void onReturnCustomConfigResult(boolean b, String s);
        void onRequestSetPin();
        void onReturnSetMasterKeyResult(boolean b);
        void onRequestUpdateKey(String s);
        void onReturnUpdateIPEKResult(boolean b);
        void onReturnRSAResult(String s);
        void onReturnUpdateEMVResult(boolean b);
        void onReturnGetQuickEmvResult(boolean b);
        void onReturnGetEMVListResult(String s);
        void onReturnUpdateEMVRIDResult(boolean b);
        void onDeviceFound(BluetoothDevice bluetoothDevice);
        void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> linkedHashMap);
        void onBluetoothBonding();
        void onBluetoothBonded();
        void onWaitingforData(String s);
        void onBluetoothBondFailed();
        void onBluetoothBondTimeout();
        void onReturniccCashBack(Hashtable<String, String> hashtable);
        void onLcdShowCustomDisplay(boolean b);
        void onUpdatePosFirmwareResult(UpdateInformationResult updateInformationResult);
        void onBluetoothBoardStateResult(boolean b);
        void onReturnDownloadRsaPublicKey(HashMap<String, String> hashMap);
        void onGetPosComm(int i, String s, String s1);
        void onUpdateMasterKeyResult(boolean b, Hashtable<String, String> hashtable);
        void onPinKey_TDES_Result(String s);
        void onEmvICCExceptionData(String s);
        void onSetParamsResult(boolean b, Hashtable<String, Object> hashtable);
        void onGetInputAmountResult(boolean b, String s);
        void onReturnNFCApduResult(boolean b, String s, int i);
        void onReturnPowerOnNFCResult(boolean b, String s, String s1, int i);
        void onReturnPowerOffNFCResult(boolean b);
        void onCbcMacResult(String s);
        void onReadBusinessCardResult(boolean b, String s);
        void onWriteBusinessCardResult(boolean b);
        void onConfirmAmountResult(boolean b);
        void onSetManagementKey(boolean b);
        void onSetSleepModeTime(boolean b);
        void onGetSleepModeTime(String s);
        void onGetShutDownTime(String s);
        void onEncryptData(String s);
        void onAddKey(boolean b);
        void onSetBuzzerResult(boolean b);
        void onSetBuzzerTimeResult(boolean b);
        void onSetBuzzerStatusResult(boolean b);
        void onGetBuzzerStatusResult(String s);
        void onQposDoTradeLog(boolean b);
        void onQposDoGetTradeLogNum(String s);
        void onQposDoGetTradeLog(String s, String s1);
    }

    private Handler handler;
    private QPOSServiceListener listener;
    private boolean connected;
    private String amount = "0";
    private String currency = "484";
    private Card card;
    private boolean pinVerified;
    /** Counts the trades; an answer of a trade that a newer one has replaced is not given. */
    private int trade;

    public static QPOSService getInstance(CommunicationMode mode) {
        return new QPOSService();
    }

    public void setConext(Context context) {
    }

    public void initListener(Handler handler, QPOSServiceListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void clearBluetoothBuffer() {
    }

    /**
     * A switched-on reader answers the scan: it is found among the Bluetooth devices that the
     * phone knows (a run or test gives it as a paired device, named "MPOS...").
     */
    public void scanQPos2Mode(Context context, int seconds) {
        final Set<BluetoothDevice> found = new HashSet<BluetoothDevice>();
        Set<BluetoothDevice> paired = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if (Counter.isOn(Counter.DSPREAD) && paired != null) {
            found.addAll(paired);
        }
        Counter.later(handler, new Runnable() {
            public void run() {
                for (BluetoothDevice device : found) {
                    listener.onDeviceFound(device);
                }
                listener.onRequestDeviceScanFinished();
            }
        });
    }

    public void stopScanQPos2Mode() {
    }

    public void connectBluetoothDevice(boolean autoConnect, int timeout, String address) {
        final boolean reachable = Counter.isOn(Counter.DSPREAD);
        Counter.later(handler, new Runnable() {
            public void run() {
                connected = reachable;
                if (reachable) {
                    listener.onRequestQposConnected();
                } else {
                    listener.onRequestNoQposDetected();
                }
            }
        });
    }

    public void disconnectBT() {
        Counter.later(handler, new Runnable() {
            public void run() {
                if (connected) {
                    connected = false;
                    listener.onRequestQposDisconnected();
                }
            }
        });
    }

    /**
     * This does nothing in this stub, so onQposInfoResult is never called, whereas the real SDK
     * queries the reader and answers through that callback.
     */
    public void getQposInfo() {
    }

    public void resetQPOS() {
        card = null;
    }

    /**
     * Only the amount and currency code are kept here; the cashback amount and transaction type
     * are ignored, whereas the real SDK hands them to the reader for the trade.
     */
    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
        this.amount = amount;
        this.currency = currencyCode;
    }

    public void cancelSetAmount() {
    }

    /**
     * The timeout is ignored in this stub: with no card on the Counter the trade answers
     * NO_RESPONSE on the next turn of the handler instead of waiting out the timeout as the real
     * reader does.
     */
    public void doTrade(int timeout) {
        card = Counter.card();
        pinVerified = false;
        trade++;
        answer(new Runnable() {
            public void run() {
                if (card == null) {
                    listener.onDoTradeResult(DoTradeResult.NO_RESPONSE, null);
                } else if (card.isChip()) {
                    listener.onDoTradeResult(DoTradeResult.ICC, null);
                } else if (card.track2() == null || card.track2().indexOf('=') < 0) {
                    listener.onDoTradeResult(DoTradeResult.BAD_SWIPE, null);
                } else {
                    listener.onDoTradeResult(DoTradeResult.MCR, swipedData(card));
                }
            }
        });
    }

    public void doEmvApp(EmvOption option) {
        answer(new Runnable() {
            public void run() {
                listener.onRequestTime();
            }
        });
    }

    /**
     * This does nothing in this stub, which never asks for an application to be chosen because
     * onRequestSelectEmvApp is not called; the real SDK passes the chosen index on to the reader.
     */
    public void selectEmvApp(int index) {
    }

    public void sendTime(String terminalTime) {
        askPinOrGoOnline();
    }

    public void sendPin(String pin) {
        pinVerified = pin.equals(card.pin());
        askPinOrGoOnline();
    }

    public void cancelPin() {
        answer(new Runnable() {
            public void run() {
                listener.onRequestTransactionResult(TransactionResult.CANCEL);
            }
        });
    }

    public void sendOnlineProcessResult(String tlvResponse) {
        // 8A 02 3030 is the issuer's "00", the approval the card then accepts
        final boolean approved = tlvResponse != null && tlvResponse.toUpperCase().contains("8A023030");
        answer(new Runnable() {
            public void run() {
                listener.onRequestTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
            }
        });
    }

    /**
     * This does nothing in this stub, which never calls onRequestFinalConfirm; the real SDK passes
     * the confirmation on to the reader so that the trade can go on.
     */
    public void finalConfirm(boolean confirmed) {
    }

    public Hashtable<String, Tlv> getTag(String tlv) {
        Hashtable<String, Tlv> tags = new Hashtable<String, Tlv>();
        int i = 0;
        while (i + 4 <= tlv.length()) {
            int start = i;
            i += ((Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F) ? 4 : 2;
            String tag = tlv.substring(start, i);
            int len = Integer.parseInt(tlv.substring(i, i + 2), 16);
            i += 2;
            tags.put(tag, new Tlv(tag, tlv.substring(i, i + 2 * len)));
            i += 2 * len;
        }
        return tags;
    }

    /** This reader encrypts nothing, so the data comes back as it is. */
    public String getPlainData(String encryptedData, String ksn) {
        return encryptedData;
    }

    private void askPinOrGoOnline() {
        answer(new Runnable() {
            public void run() {
                if (card.pin() != null && !pinVerified) {
                    listener.onRequestSetPin();
                } else {
                    listener.onRequestOnlineProcess(onlineData());
                }
            }
        });
    }

    /** Gives an answer of the current trade, unless a newer trade has replaced it by then. */
    private void answer(final Runnable answer) {
        final int of = trade;
        Counter.later(handler, new Runnable() {
            public void run() {
                if (of == trade) {
                    answer.run();
                }
            }
        });
    }

    /** The card's EMV data, the terminal's data of the sale, and C4 with the masked PAN. */
    private String onlineData() {
        Map<String, String> tags = new LinkedHashMap<String, String>(card.tags());
        Date now = new Date();
        tags.put("9F02", String.format("%012d", Long.parseLong(amount)));
        tags.put("5F2A", String.format("%04d", Integer.parseInt(currency)));
        tags.put("9A", new SimpleDateFormat("yyMMdd").format(now));
        tags.put("9F21", new SimpleDateFormat("HHmmss").format(now));
        tags.put("9C", "00");
        String pan = card.pan();
        tags.put("C4", pan.substring(0, 6) + "FFFFFF" + pan.substring(pan.length() - 4));
        return Card.join(tags);
    }

    private static Hashtable<String, String> swipedData(Card card) {
        Hashtable<String, String> data = card.swipeReport();
        data.put("formatID", "30");
        return data;
    }
}
