/*
 * Helpers that every reader test calls. activity() resets the Counter, makes sure the payment
 * switch runs, builds a Robolectric activity and writes the preferences the readers read. cashier
 * and sales tie the switch's records to a user made for each test, and sale builds the request
 * with a fresh transaction id. chipCard assembles the card's tag map, and await pumps the main
 * looper while a Recorder catches the callbacks. Call activity() before anything is put on the
 * Counter, since it clears it.
 */
package com.sf.upos.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mx.tellatec.R;
import standin.Card;
import standin.Counter;
import standin.PaymentSwitchServer;

/**
 * What the reader tests share: an activity set up as the app leaves it for a sale, the sale
 * request, a test card and a HALReaderCallback that records what the reader hands back.
 */
public final class ReaderTestSupport {

    /**
     * This counter is static and shared across all tests in the run, and is pre-incremented, so
     * the first request gets "701", the next "702" and so on.
     */
    private static int rrc = 700;

    private ReaderTestSupport() {
    }

    /**
     * An activity with the stand-in switch's URLs and the paired QPOS in the preferences, the
     * switch started; nothing on the counter.
     */
    public static Activity activity() {
        // Clearing first keeps one test's cards or switched-on readers from reaching the next.
        Counter.clear();
        // start() is also how cashier and sales reach the server, so here it makes sure the server
        // is up before the activity reads its URLs.
        PaymentSwitchServer.start();
        // setup() takes the activity through its create, start and resume steps before it is
        // returned.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit() writes synchronously, so the readers see these values as soon as activity()
        // returns.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("SwitchWebServicesURL", activity.getString(R.string.DEFAULT_URL))
                .putString("SwitchWebServicesServicesPaymentsURL", activity.getString(R.string.DEFAULT_SERVICE_PAYMENTS_URL))
                .putString("DEVICE_ID", "MPOS-0001|00:11:22:33:44:55")
                .commit();
        return activity;
    }

    /** A cashier of its own at the switch, so that a test sees only its own sales. */
    public static String cashier(String name) {
        String user = name + "@tellatec.mx";
        if (PaymentSwitchServer.start().user(user) == null) {
            PaymentSwitchServer.start().addUser(user, "Clave123", "Cajero " + name);
        }
        return user;
    }

    /** The switch's transactions of that cashier. */
    public static List<PaymentSwitchServer.Transaction> sales(String user) {
        return PaymentSwitchServer.start().transactions(user);
    }

    /**
     * Builds the request with the amount as the caller gives it, a zero fee, fixed coordinates and
     * currency, and an empty operation.
     */
    public static TransactionDataRequest sale(String user, String amount) {
        TransactionDataRequest request = new TransactionDataRequest();
        request.setAmount(amount);
        request.setFeeAmount("0.00");
        request.setTransactionID(String.valueOf(++rrc));
        request.setUser(user);
        request.setLatitud("19.4326");
        request.setLongitud("-99.1332");
        request.setCurrencyCode("484");
        request.setB_purchaseAndRecurringCharge("F");
        request.setOperation("");
        return request;
    }

    /**
     * A Visa credit chip card, valid until 12/2027, as its EMV data; extra tags are added or
     * replace those given here.
     */
    public static String chipCard(String... extraTags) {
        // A flat list of tag and value pairs, read two at a time below.
        String[] tags = {
                "5A", "4111111111111111", "5F24", "271231", "5F25", "200101", "5F34", "01",
                "57", "4111111111111111D27122011000000000000F", "5F20", "5052554542412F5441524A455441",
                "84", "A0000000031010", "50", "5649534120435245444954", "87", "01",
                "82", "1800", "9F36", "0001", "9F10", "06010A03A00000", "9F07", "FF00", "9F08", "0096",
                "5F28", "0484", "9F42", "0484", "8E", "000000000000000042031E031F00",
                "8C", "9F02069F03069F1A0295055F2A029A039C019F3704",
                "8D", "8A029F02069F03069F1A0295055F2A029A039C019F3704",
                "9F0D", "0000000000", "9F0E", "0000000000", "9F0F", "0000000000"};
        // LinkedHashMap keeps the order in which tags were first put, so an extra tag that repeats
        // a given one replaces its value in place, and a new tag goes last.
        java.util.LinkedHashMap<String, String> card = new java.util.LinkedHashMap<String, String>();
        for (int i = 0; i < tags.length; i += 2) {
            card.put(tags[i], tags[i + 1]);
        }
        // extraTags must come in pairs; with an odd count the last extraTags[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extraTags.length; i += 2) {
            card.put(extraTags[i], extraTags[i + 1]);
        }
        // Card.join turns the ordered map into the string that Counter.insertChip takes.
        return Card.join(card);
    }

    /** Runs the main looper until the condition holds or the seconds pass. */
    public static void await(int seconds, Callable<Boolean> condition) throws Exception {
        // The multiplication is done in long arithmetic, so a large seconds value cannot overflow
        // int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before each pass. Idling runs the work the reader posted to the
        // main looper, and the sleep gives its other threads time.
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This last idle runs what was posted as the loop ended. A timeout throws nothing here;
        // the caller's assertions on the Recorder fail instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what a reader hands back. */
    public static class Recorder implements HALReaderCallback {

        /**
         * These fields are volatile because await reads them on the test thread while the reader
         * may set them on another thread.
         */
        public volatile TransactionDataResult finished;
        public volatile TransactionData swiped;
        public volatile Boolean testResult;
        /**
         * updateDialog adds under the Recorder's lock, so a reader of this list should hold the
         * same lock.
         */
        public final List<String> messages = new ArrayList<String>();

        /**
         * Each call returns a new Callable that reads the fields at the moment it is called, so
         * the wait sees results set later.
         */
        public Callable<Boolean> finishedOrSwiped() {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return finished != null || swiped != null;
                }
            };
        }

        @Override
        public void onReaderDetected(String hardwareName) {
        }

        @Override
        public void onReaderConnected() {
        }

        @Override
        public TransactionDataResult onBrokenTransaction(String transactionId) {
            // A broken transaction is answered with an empty result.
            return new TransactionDataResult();
        }

        @Override
        public synchronized void updateDialog(String status) {
            messages.add(status);
        }

        @Override
        public void onFinishedTransaction(TransactionDataResult tdr) {
            finished = tdr;
        }

        @Override
        public void onSwipedCard(TransactionData transactionData) {
            swiped = transactionData;
        }

        @Override
        public void onStatusReader(StatusReader statusReader) {
        }

        @Override
        public void onFinishedInit(Map<String, String> configDates) {
        }

        @Override
        public void onReaderNotConnected() {
        }

        @Override
        public void onStopScan() {
        }

        @Override
        public void onStopReader() {
        }

        @Override
        public void onBatteryInfo(String status) {
        }

        @Override
        public void onTestResult(boolean resultReader) {
            // Stays null until the reader reports a test result.
            testResult = resultReader;
        }
    }
}
