package com.bbpos.emvswipe;

import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Card;
import standin.Counter;

/**
 * Stand-in for the BBPOS EmvSwipe SDK and the audio-jack reader it drives (a device, not to be had
 * here). The reader is plugged in when a run or test has switched Counter.BBPOS on; it reads the
 * card presented on the Counter and answers through the listener's callbacks on the thread that
 * built the controller, in the order the SDK does: checkCard gives ICC or MCR; for a chip card
 * startEmv asks the terminal time, the server connectivity and the online process (with the card's
 * EMV data in clear), then returns the transaction result and the batch data.
 */
public class EmvSwipeController {

    public enum CheckCardResult { NONE, ICC, MCR, TRACK2_ONLY, BAD_SWIPE, NO_RESPONSE }

    public enum TransactionType { PAYMENT }

    public enum EmvOption { START }

    public enum TransactionResult { APPROVED, DECLINED }

    public enum DisplayText { INSERT_CARD, PLEASE_WAIT, APPROVED, REMOVE_CARD }

    public enum StartEmvResult { }

    public enum BatteryStatus { }

    public enum Error { }

    public interface EmvSwipeControllerListener {
        void onWaitingForCard();
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnEncryptPinResult(String clearPinBlock, String ksn);
        void onReturnEncryptDataResult(String clearData, String asciiConversion);
        void onReturnStartEmvResult(StartEmvResult startEmvResult, String tlvData);
        void onReturnDeviceInfo(Hashtable<String, String> infoData);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnBatchData(String batchData);
        void onReturnTransactionLog(String tlv);
        void onReturnReversalData(String tlv);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);
        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
        void onReturnPowerOnNfcResult(boolean isSuccess, String data, int dataLength);
        void onReturnPowerOffNfcResult(boolean isSuccess);
        void onReturnNfcDataResult(boolean isSuccess, String data, int dataLength);
        void onReturnKsn(Hashtable<String, String> ksn);
        void onRequestSelectApplication(ArrayList<String> applicationList);
        void onRequestSetAmount();
        void onRequestPinEntry();
        void onRequestCheckServerConnectivity();
        void onRequestOnlineProcess(String tlvData);
        void onRequestTerminalTime();
        void onRequestDisplayText(DisplayText displayText);
        void onRequestClearDisplay();
        void onRequestReferProcess(String pan);
        void onRequestAdviceProcess(String tlv);
        void onRequestFinalConfirm();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onNoDeviceDetected();
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onDeviceHere(boolean isHere);
        void onError(Error errorState);
        void onPowerDown();
    }

    private final Handler handler;
    private final EmvSwipeControllerListener listener;
    private Card card;
    private String amount = "0";
    private String currency = "484";

    public EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
        this.listener = listener;
        this.handler = Counter.handlerHere();
    }

    public void startAudio() {
        final boolean plugged = Counter.isOn(Counter.BBPOS);
        Counter.later(handler, new Runnable() {
            public void run() {
                if (plugged) {
                    listener.onDevicePlugged();
                } else {
                    listener.onNoDeviceDetected();
                }
            }
        });
    }

    /**
     * Does nothing in this stub, unlike the BBPOS SDK, which stops the audio-jack communication
     * with the reader here.
     */
    public void stopAudio() {
    }

    public void resetEmvSwipeController() {
        card = null;
    }

    public void checkCard() {
        card = Counter.card();
        Counter.later(handler, new Runnable() {
            public void run() {
                listener.onWaitingForCard();
                if (card == null) {
                    listener.onReturnCheckCardResult(CheckCardResult.NO_RESPONSE, null);
                } else if (card.isChip()) {
                    listener.onReturnCheckCardResult(CheckCardResult.ICC, null);
                } else if (card.track2() == null || card.track2().indexOf('=') < 0) {
                    listener.onReturnCheckCardResult(CheckCardResult.BAD_SWIPE, null);
                } else {
                    listener.onReturnCheckCardResult(card.track1() == null ? CheckCardResult.TRACK2_ONLY : CheckCardResult.MCR,
                            card.swipeReport());
                }
            }
        });
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
        this.amount = amount;
        this.currency = currencyCode;
    }

    public void startEmv(EmvOption option) {
        Counter.later(handler, new Runnable() {
            public void run() {
                listener.onRequestDisplayText(DisplayText.PLEASE_WAIT);
                listener.onRequestTerminalTime();
            }
        });
    }

    /**
     * Ignores the index in this stub, and startEmv never calls onRequestSelectApplication; the
     * BBPOS SDK sends the chosen application to the reader.
     */
    public void selectApplication(int index) {
    }

    public void sendTerminalTime(String terminalTime) {
        Counter.later(handler, new Runnable() {
            public void run() {
                listener.onRequestCheckServerConnectivity();
            }
        });
    }

    public void sendServerConnectivity(boolean connected) {
        if (!connected) {
            finish(false);
            return;
        }
        Counter.later(handler, new Runnable() {
            public void run() {
                listener.onRequestOnlineProcess(onlineData());
            }
        });
    }

    public void sendOnlineProcessResult(String tlvResponse) {
        // Approval rests only on whether the host's TLV text holds 8A023030 anywhere, unlike the
        // real reader, which hands the host's answer to the card for the card to decide.
        finish(tlvResponse != null && tlvResponse.toUpperCase().contains("8A023030"));
    }

    public void sendFinalConfirmResult(boolean confirmed) {
    }

    private void finish(final boolean approved) {
        Counter.later(handler, new Runnable() {
            public void run() {
                if (approved) {
                    listener.onRequestDisplayText(DisplayText.APPROVED);
                }
                listener.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
                listener.onRequestDisplayText(DisplayText.REMOVE_CARD);
            }
        });
    }

    /** The card's EMV data and the terminal's data of the sale. */
    private String onlineData() {
        Map<String, String> tags = new LinkedHashMap<String, String>(card.tags());
        Date now = new Date();
        tags.put("9F02", String.format("%012d", Math.round(Double.parseDouble(amount) * 100)));
        tags.put("5F2A", String.format("%04d", Integer.parseInt(currency)));
        tags.put("9A", new SimpleDateFormat("yyMMdd").format(now));
        tags.put("9F21", new SimpleDateFormat("HHmmss").format(now));
        tags.put("9C", "00");
        return Card.join(tags);
    }
}
