/*
 * Runs card sales end to end through the readers ReaderMngr hands out. Each test resets the
 * Counter and the payment switch through ReaderTestSupport.activity(), puts a card or a swipe on
 * the Counter, and starts a transaction with a Recorder as its callback. It then pumps the main
 * looper with await until the Recorder holds a result. Results are checked against the callback
 * and against the transactions the switch kept for that test's own cashier. The Bluetooth test
 * starts the transaction before it feeds the scan result, because the loop only reaches scan
 * callbacks registered by then.
 */
package com.sf.upos.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.sf.upos.reader.ReaderTestSupport.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Counter;

/**
 * A card sale on the two other readers of the TLV switch connector: the BBPOS audio reader (chip and
 * swipe) and the VP3300, found by its Bluetooth LE scan (Robolectric's Bluetooth shadows).
 */
@RunWith(RobolectricTestRunner.class)
public class OtherReadersSaleTest {

    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * Recorder.
     */
    private final Recorder recorder = new Recorder();

    @Test
    public void bbposChipSaleAndSwipe() throws Exception {
        Activity activity = ReaderTestSupport.activity();
        // This must follow activity(), because activity() clears the Counter.
        Counter.switchOn(Counter.BBPOS);
        String user = ReaderTestSupport.cashier("walker");
        IHALReader reader = ReaderMngr.getReader(ReaderMngr.HW_WALKER);

        Counter.insertChip(ReaderTestSupport.chipCard());
        reader.startTransaction(activity, ReaderTestSupport.sale(user, "210.00"), 30000, recorder);
        // The wait ends on either callback, but the assertions below only read finished, so the
        // chip card is expected to end in a finished transaction.
        ReaderTestSupport.await(30, recorder.finishedOrSwiped());
        assertEquals(recorder.finished.getResponseCodeDescription(), 0, recorder.finished.getResponseCode());
        // The cashier is new to this test, so the switch's first sale for it is the one just made,
        // and its authorization must match the one the reader returned.
        assertEquals(ReaderTestSupport.sales(user).get(0).authorization, recorder.finished.getAuthorizationNumber());

        // The swipe is on the Counter before the transaction starts. A second Recorder is used
        // because the first already holds finished, which would end the wait at once.
        Counter.swipe(null, ";5454545454545454=27121010000000000000?");
        Recorder swipe = new Recorder();
        reader.startTransaction(activity, ReaderTestSupport.sale(user, "15.00"), 30000, swipe);
        ReaderTestSupport.await(30, swipe.finishedOrSwiped());
        // "2712" is the four digits right after the '=' in the track string given above.
        assertEquals("2712", swipe.swiped.getExpirationDateEx());
        assertEquals(";5454545454545454=27121010000000000000?", swipe.swiped.getMsr3());
    }

    @Test
    public void vp3300FoundOverBluetoothLeSellsAChipCard() throws Exception {
        Activity activity = ReaderTestSupport.activity();
        Counter.switchOn(Counter.VP3300);
        Counter.insertChip(ReaderTestSupport.chipCard());
        String user = ReaderTestSupport.cashier("vp3300");

        // The timeout here is 0, while the walker reader is given 30000.
        ReaderMngr.getReader(ReaderMngr.HW_IDTECH_BLUETOOTH)
                .startTransaction(activity, ReaderTestSupport.sale(user, "64.00"), 0, recorder);
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice vp3300 = adapter.getRemoteDevice("00:1C:97:00:27:19");
        // Only this shadow name and the address identify the device to the reader.
        shadowOf(vp3300).setName("IDTECH-VP3300-27719");
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            // Each registered LE callback gets the device with an RSSI of -60 and an empty scan
            // record.
            scan.onLeScan(vp3300, -60, new byte[0]);
        }
        ReaderTestSupport.await(30, recorder.finishedOrSwiped());

        assertEquals(recorder.finished.getResponseCodeDescription(), 0, recorder.finished.getResponseCode());
        // The request amount "64.00" is a string, and the switch records it as a double, hence the
        // 0.001 tolerance.
        assertEquals(64.0, ReaderTestSupport.sales(user).get(0).amount, 0.001);
    }

    @Test
    public void aSaleOnAReaderThatNeverConnectsEndsWithItsError() throws Exception {
        // nothing on the counter and no VP3300 in the Bluetooth scan: both wait their 20 s, then tell the sale
        Recorder vp3300 = new Recorder();
        // No switchOn is made, and the second activity() call clears the Counter again.
        ReaderMngr.getReader(ReaderMngr.HW_WALKER)
                .startTransaction(ReaderTestSupport.activity(), ReaderTestSupport.sale("walker", "5.00"), 30000, recorder);
        ReaderMngr.getReader(ReaderMngr.HW_IDTECH_BLUETOOTH)
                .startTransaction(ReaderTestSupport.activity(), ReaderTestSupport.sale("vp3300", "5.00"), 0, vp3300);
        // Both transactions started before this wait, so their waits run at the same time, and 40
        // s covers both.
        ReaderTestSupport.await(40, () -> recorder.finished != null && vp3300.finished != null);

        assertEquals(-4, recorder.finished.getResponseCode());
        assertEquals("No se detecto el dispositivo!", recorder.finished.getResponseCodeDescription());
        assertEquals(-4, vp3300.finished.getResponseCode());
        assertEquals("No se detecto el dispositivo!", vp3300.finished.getResponseCodeDescription());
    }
}
