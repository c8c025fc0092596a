package com.sf.upos.reader.dspread.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.sf.halreader.R;
import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.ReaderTestSupport;
import com.sf.upos.reader.ReaderTestSupport.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.Callable;

import ralmelin.mobile.messaging.MobileResponse;
import standin.Counter;
import standin.PaymentSwitchServer;

/**
 * Card sales on the QPOS reader, the one the card-sale screen uses: a chip sale and a swiped
 * sale to the stand-in switch, the months-without-interest choice and the PIN pad.
 */
@RunWith(RobolectricTestRunner.class)
public class QPOSHALReaderImplTest {

    private Activity activity;
    private IHALReader reader;
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        activity = ReaderTestSupport.activity();
        Counter.switchOn(Counter.DSPREAD);
        reader = ReaderMngr.getReader(ReaderMngr.HW_DSPREAD_QPOS);
    }

    private static Callable<Boolean> dialogShown() {
        return new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        };
    }

    private static View dialogView() {
        return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getWindow().getDecorView();
    }

    @Test
    public void chipSaleIsAuthorisedByTheSwitch() throws Exception {
        String user = ReaderTestSupport.cashier("qposchip");
        Counter.insertChip(ReaderTestSupport.chipCard());

        reader.startTransaction(activity, ReaderTestSupport.sale(user, "120.00"), 30000, recorder);
        ReaderTestSupport.await(30, recorder.finishedOrSwiped());

        assertEquals(recorder.finished.getResponseCodeDescription(), 0, recorder.finished.getResponseCode());
        PaymentSwitchServer.Transaction sale = ReaderTestSupport.sales(user).get(0);
        assertEquals(sale.authorization, recorder.finished.getAuthorizationNumber());
        assertEquals(120.0, sale.amount, 0.001);
        assertEquals(2, sale.entryMode);
        assertTrue(sale.card.endsWith("1111"));
    }

    @Test
    public void swipedCardComesBackForTheAppToSend() throws Exception {
        String user = ReaderTestSupport.cashier("qposbanda");
        Counter.swipe("%B5454545454545454^PRUEBA/TARJETA^27121010000000000000?", ";5454545454545454=27121010000000000000?");

        reader.startTransaction(activity, ReaderTestSupport.sale(user, "75.00"), 30000, recorder);
        ReaderTestSupport.await(30, recorder.finishedOrSwiped());

        TransactionData swiped = recorder.swiped;
        assertNull(recorder.finished);
        assertEquals("2712", swiped.getExpirationDateEx());
        // as PosReadCardDialog sends it
        swiped.setB_purchaseAndRecurringCharge("F");
        MobileResponse response = ((GenericReader) reader).getSwitchConnector().doPurchase(swiped);
        assertEquals(response.getDescription(), 0, response.getResponseCode());
        assertEquals(1, ReaderTestSupport.sales(user).get(0).entryMode);

        // a chip card is refused on the stripe
        Counter.swipe(null, ";4111111111111111=27122011000000000000?");
        Recorder chipSwiped = new Recorder();
        reader.startTransaction(activity, ReaderTestSupport.sale(user, "75.00"), 30000, chipSwiped);
        ReaderTestSupport.await(30, chipSwiped.finishedOrSwiped());
        assertEquals("Tarjeta EMV, debe ser insertada", chipSwiped.finished.getResponseCodeDescription());
        assertEquals(1, ReaderTestSupport.sales(user).size());
    }

    @Test
    public void monthsWithoutInterestChosenGoWithTheSale() throws Exception {
        String user = ReaderTestSupport.cashier("qposmsi");
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("com.tres60txp.mpos.android.activity.MSI", "V").commit();
        Counter.insertChip(ReaderTestSupport.chipCard());
        TransactionDataRequest request = ReaderTestSupport.sale(user, "650.00");

        reader.startTransaction(activity, request, 30000, recorder);
        ReaderTestSupport.await(30, dialogShown());

        View options = dialogView();
        assertEquals("PAGO UNICO DE $650.00", ((Button) options.findViewById(R.id.btn_sale_unique)).getText().toString());
        assertEquals("6 MESES DE $108.33", ((Button) options.findViewById(R.id.btn_sale_6m)).getText().toString());
        assertEquals(View.GONE, options.findViewById(R.id.btn_sale_9m).getVisibility());
        options.findViewById(R.id.btn_sale_6m).performClick();
        ReaderTestSupport.await(30, recorder.finishedOrSwiped());

        assertEquals(0, recorder.finished.getResponseCode());
        assertEquals(6, ReaderTestSupport.sales(user).get(0).months);
        assertEquals(3, request.getPlanid());
    }

    @Test
    public void pinTypedOnThePadGoesToTheCard() throws Exception {
        String user = ReaderTestSupport.cashier("qposnip");
        Counter.insertChip(ReaderTestSupport.chipCard(), "4321");

        reader.startTransaction(activity, ReaderTestSupport.sale(user, "80.00"), 30000, recorder);
        ReaderTestSupport.await(30, dialogShown());

        View pad = dialogView();
        EditText nip = pad.findViewById(R.id.etNip);
        pad.findViewById(R.id.button4).performClick();
        pad.findViewById(R.id.button3).performClick();
        pad.findViewById(R.id.btnEnviar).performClick();
        assertNotNull(nip.getError());
        pad.findViewById(R.id.btnClear).performClick();
        for (int key : new int[]{R.id.button4, R.id.button3, R.id.button2, R.id.button1}) {
            pad.findViewById(key).performClick();
        }
        assertEquals("4321", nip.getText().toString());
        pad.findViewById(R.id.btnEnviar).performClick();
        ReaderTestSupport.await(30, recorder.finishedOrSwiped());

        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(0, recorder.finished.getResponseCode());
        List<PaymentSwitchServer.Transaction> sales = ReaderTestSupport.sales(user);
        assertEquals(1, sales.size());
    }

    @Test
    public void eachSaleAsksForItsOwnPin() throws Exception {
        String user = ReaderTestSupport.cashier("qposnips");
        for (int sale = 1; sale <= 4; sale++) {
            final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Counter.insertChip(ReaderTestSupport.chipCard(), "4321");
            Recorder each = new Recorder();
            reader.startTransaction(activity, ReaderTestSupport.sale(user, "80.00"), 30000, each);
            ReaderTestSupport.await(30, () -> ShadowAlertDialog.getLatestAlertDialog() != before);

            View pad = dialogView();
            for (int key : new int[]{R.id.button4, R.id.button3, R.id.button2, R.id.button1}) {
                pad.findViewById(key).performClick();
            }
            pad.findViewById(R.id.btnEnviar).performClick();
            ReaderTestSupport.await(30, each.finishedOrSwiped());
            assertEquals(0, each.finished.getResponseCode());
        }
        assertEquals(4, ReaderTestSupport.sales(user).size());
    }
}
