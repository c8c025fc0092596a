package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for what lies on the merchant's counter, for the readers' stand-in SDKs in stubs/: which
 * card reader is plugged in or switched on, and the card the customer presents to it. A run or a
 * test switches a reader on and presents a card; the stand-in devices read both from here.
 */
public final class Counter {

    /** The Datecs audio-jack reader (InfiniteReaderImpl). */
    public static final String DATECS = "datecs";
    /** The dspread QPOS Bluetooth reader (QPOSHALReaderImpl). */
    public static final String DSPREAD = "dspread";
    /** The BBPOS EmvSwipe audio-jack reader (WalkerHALReaderImpl). */
    public static final String BBPOS = "bbpos";
    /** The IDTech UniPay audio-jack reader (IDTechHALReaderImpl, AUDIO). */
    public static final String UNIPAY = "unipay";
    /** The IDTech VP3300 Bluetooth LE reader (VP3300HALReaderImpl). */
    public static final String VP3300 = "vp3300";

    /** How long a device takes to answer, so that it never answers before it is asked to wait. */
    private static final long LATENCY_MILLIS = 60;

    private static final Set<String> switchedOn = Collections.synchronizedSet(new HashSet<String>());
    private static final ExecutorService device = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // a daemon, so that a run ends with its main
            Thread t = new Thread(r, "stand-in reader");
            t.setDaemon(true);
            return t;
        }
    });
    private static volatile Card card;

    private Counter() {
    }

    public static void switchOn(String reader) {
        switchedOn.add(reader);
    }

    public static void switchOff(String reader) {
        switchedOn.remove(reader);
    }

    public static boolean isOn(String reader) {
        return switchedOn.contains(reader);
    }

    /** Inserts a chip card, given as its EMV data: hex TLV such as "5A08...5F2403...". */
    public static void insertChip(String emvTlv) {
        card = new Card(emvTlv, null, null, null);
    }

    /** Inserts a chip card that asks for the given PIN. */
    public static void insertChip(String emvTlv, String pin) {
        card = new Card(emvTlv, pin, null, null);
    }

    /** Swipes a card: track 1 ("%B4111...^NAME^2512...?") and track 2 (";4111...=2512...?"). */
    public static void swipe(String track1, String track2) {
        card = new Card(null, null, track1, track2);
    }

    public static void removeCard() {
        card = null;
    }

    /** The card presented to the reader, or null. */
    public static Card card() {
        return card;
    }

    /** Everything switched off, no card. */
    public static void clear() {
        switchedOn.clear();
        card = null;
    }

    /**
     * Runs a device's answer after its latency, on the thread of the given handler or, without
     * one, on the device's own thread. Answers run in the order they were given.
     */
    public static void later(final Handler handler, final Runnable answer) {
        device.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(LATENCY_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
                if (handler != null) {
                    handler.post(answer);
                } else {
                    answer.run();
                }
            }
        });
    }

    /** A handler on the calling thread's looper, or on the main looper if it has none. */
    public static Handler handlerHere() {
        Looper looper = Looper.myLooper();
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }
}
