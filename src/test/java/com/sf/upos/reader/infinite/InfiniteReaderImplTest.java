package com.sf.upos.reader.infinite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obsatro.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.ReaderTestSupport;
import com.sf.upos.reader.ReaderTestSupport.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Counter;
import standin.PaymentSwitchServer;

/**
 * A card sale on the Datecs audio reader (whose EMV kernel sits in the device) and the hotel
 * check-in with its stored reversal; then the chip processor's handling of a declined sale.
 */
@RunWith(RobolectricTestRunner.class)
public class InfiniteReaderImplTest {

    private Activity activity;
    private IHALReader reader;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = ReaderTestSupport.activity();
        Counter.switchOn(Counter.DATECS);
        reader = ReaderMngr.getReader(ReaderMngr.HW_INFINITE);
    }

    private void run(TransactionDataRequest request) throws Exception {
        reader.startTransaction(activity, request, 5000, recorder);
        ReaderTestSupport.await(30, recorder.finishedOrSwiped());
    }

    @Test
    public void chipSaleThroughTheAudioReader() throws Exception {
        String user = ReaderTestSupport.cashier("audio");
        Counter.insertChip(ReaderTestSupport.chipCard());

        run(ReaderTestSupport.sale(user, "95.50"));

        assertEquals(recorder.finished.getResponseCodeDescription(), 0, recorder.finished.getResponseCode());
        PaymentSwitchServer.Transaction sale = ReaderTestSupport.sales(user).get(0);
        assertEquals(sale.authorization, recorder.finished.getAuthorizationNumber());
        assertEquals("PRUEBA/TARJETA", sale.cardHolder);
        assertEquals(95.5, sale.amount, 0.001);
    }

    @Test
    public void checkInKeepsItsReversal() throws Exception {
        String user = ReaderTestSupport.cashier("hotel");
        Counter.insertChip(ReaderTestSupport.chipCard());
        TransactionDataRequest checkIn = ReaderTestSupport.sale(user, "1500.00");
        checkIn.setOperation("checkin");
        checkIn.setReference1("305");

        run(checkIn);

        assertEquals(0, recorder.finished.getResponseCode());
        PaymentSwitchServer.Transaction stay = ReaderTestSupport.sales(user).get(0);
        assertEquals("CI", stay.type);
        assertEquals("305", stay.room);
        String reversal = new ProfileDatabaseInfinite(activity).getRevers();
        assertTrue(reversal, reversal.startsWith("{\"mT\":44,"));
        assertTrue(reversal, reversal.contains("\\\"room\\\":\\\"305\\\""));
    }

    @Test
    public void saleDeclinedByTheSwitchIsCancelledNotReversed() throws Exception {
        String user = ReaderTestSupport.cashier("vencida");
        Counter.insertChip(ReaderTestSupport.chipCard("5F24", "201231", "57", "4111111111111111D20122011000000000000F"));

        run(ReaderTestSupport.sale(user, "95.50"));

        // the switch's code, with the reader's text and then the switch's
        assertEquals(54, recorder.finished.getResponseCode());
        assertEquals("Transaccion no completada\nTarjeta Expirada", recorder.finished.getResponseCodeDescription());
        assertEquals("DECLINADA", ReaderTestSupport.sales(user).get(0).status);
    }
}
