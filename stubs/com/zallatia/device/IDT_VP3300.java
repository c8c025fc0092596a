package com.zallatia.device;

import android.content.Context;
import android.os.Handler;

import com.zallatia.device.bluetooth.BluetoothLEController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Card;
import standin.Counter;

/**
 * Stand-in for the IDTech VP3300 Bluetooth LE reader (a device, not to be had here) and its SDK
 * class. Once the LE scan has handed BluetoothLEController a device, registerListen connects to it
 * if a run or test has switched Counter.VP3300 on. A chip card presented on the Counter goes
 * through the SDK's steps, on the thread that built the reader: transaction started (16), go
 * online (4) with the card's and the terminal's EMV data, then approved (2) or declined (3) on
 * the ARC that completeTransaction gives it. A swiped card gives its tracks (17).
 */
public class IDT_VP3300 {

    private static final int APPROVED = 2;
    private static final int DECLINED = 3;
    private static final int GO_ONLINE = 4;
    private static final int START_TRANS_SUCCESS = 16;
    private static final int MSR_SUCCESS = 17;

    private final OnReceiverListener listener;
    private final Handler handler;
    private Card card;
    private final Map<String, byte[]> transaction = new LinkedHashMap<String, byte[]>();

    public IDT_VP3300(OnReceiverListener listener, Context context) {
        this.listener = listener;
        this.handler = Counter.handlerHere();
    }

    public static void emv_allowFallback(boolean allow) {
    }

    public static void emv_setAutoAuthenticateTransaction(boolean auto) {
    }

    public static void emv_setAutoCompleteTransaction(boolean auto) {
    }

    public void device_setDeviceType(ReaderInfo.DEVICE_TYPE type) {
    }

    public void log_setVerboseLoggingEnable(boolean enable) {
    }

    public void registerListen() {
        if (BluetoothLEController.getBluetoothDevice() != null && Counter.isOn(Counter.VP3300)) {
            Counter.later(handler, new Runnable() {
                public void run() {
                    listener.deviceConnected();
                }
            });
        }
    }

    public void unregisterListen() {
    }

    public void release() {
        card = null;
    }

    public int emv_startTransaction(double amount, double amtOther, int type, int timeout, byte[] tags, boolean forceOnline) {
        card = Counter.card();
        transaction.clear();
        if (card == null) {
            Counter.later(handler, new Runnable() {
                public void run() {
                    listener.timeout(timeout);
                }
            });
            return 0;
        }
        if (!card.isChip()) {
            final IDTEMVData data = new IDTEMVData();
            data.result = MSR_SUCCESS;
            data.msr_cardData = new IDTMSRData();
            data.msr_cardData.track1 = card.track1();
            data.msr_cardData.track2 = card.track2();
            deliver(data);
            return 0;
        }
        Date now = new Date();
        for (Map.Entry<String, String> e : card.tags().entrySet()) {
            transaction.put(e.getKey(), Card.bytes(e.getValue()));
        }
        transaction.put("9F02", Card.bytes(String.format("%012d", Math.round(amount * 100))));
        transaction.put("5F2A", Card.bytes("0484"));
        transaction.put("9F1A", Card.bytes("0484"));
        transaction.put("9A", Card.bytes(new SimpleDateFormat("yyMMdd").format(now)));
        transaction.put("9F21", Card.bytes(new SimpleDateFormat("HHmmss").format(now)));
        transaction.put("9C", new byte[]{(byte) type});
        transaction.put("9F35", Card.bytes("22"));
        transaction.put("9F33", Card.bytes("E0F8C8"));
        IDTEMVData data = new IDTEMVData();
        data.result = START_TRANS_SUCCESS;
        deliver(data);
        return 0;
    }

    public int emv_authenticateTransaction(byte[] tags) {
        IDTEMVData data = new IDTEMVData();
        data.result = GO_ONLINE;
        data.unencryptedTags = new LinkedHashMap<String, byte[]>(transaction);
        deliver(data);
        return 0;
    }

    /** Puts under "tags" the transaction's values of the tags listed (BER tags one after another). */
    public int emv_retrieveTransactionResult(byte[] tags, Map retrieved) {
        Map<String, byte[]> values = new LinkedHashMap<String, byte[]>();
        int i = 0;
        while (i < tags.length) {
            int start = i;
            if ((tags[i++] & 0x1F) == 0x1F) {
                while ((tags[i++] & 0x80) != 0) {
                }
            }
            byte[] t = new byte[i - start];
            System.arraycopy(tags, start, t, 0, t.length);
            String tag = Card.hex(t);
            if (transaction.containsKey(tag)) {
                values.put(tag, transaction.get(tag));
            }
        }
        retrieved.put("tags", values);
        return 0;
    }

    public int emv_completeTransaction(boolean commError, byte[] authResponseCode, byte[] iad, byte[] scripts, byte[] tags) {
        IDTEMVData data = new IDTEMVData();
        data.result = !commError && "3030".equals(Card.hex(authResponseCode)) ? APPROVED : DECLINED;
        deliver(data);
        return 0;
    }

    private void deliver(final IDTEMVData data) {
        Counter.later(handler, new Runnable() {
            public void run() {
                listener.emvTransactionData(data);
            }
        });
    }
}
