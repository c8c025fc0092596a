package com.sf.upos.reader.idtech.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obsatro.upos.reader.TransactionDataRequest;
import com.sf.upos.reader.ReaderMngr;
import com.sf.upos.reader.ReaderTestSupport;
import com.sf.upos.reader.idtech.UniPayReaderAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Counter;

/**
 * The EMV kernel's rules on the UniPay audio reader, joined as IDTechHALReaderImpl joins them,
 * against stand-in chips that refuse PDOL or CDOL data of the wrong length.
 */
@RunWith(RobolectricTestRunner.class)
public class IDTechKernelTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = ReaderTestSupport.activity();
        Counter.switchOn(Counter.UNIPAY);
        // the reader test finds the UniPay and makes it the current IDTech reader
        final ReaderTestSupport.Recorder recorder = new ReaderTestSupport.Recorder();
        ReaderMngr.getReader(ReaderMngr.HW_IDTECH).test(activity, 0, recorder);
        ReaderTestSupport.await(15, new Callable<Boolean>() {
            public Boolean call() {
                return recorder.testResult != null;
            }
        });
        assertTrue(recorder.testResult);
    }

    private IDTechKernel kernelWith(String card) throws Exception {
        Counter.insertChip(card);
        final IDTechKernel kernel = new IDTechKernel(activity, null, 0, new UniPayReaderAudio(activity, 0));
        ReaderTestSupport.await(5, new Callable<Boolean>() {
            public Boolean call() {
                return kernel.isReaderConnected();
            }
        });
        return kernel;
    }

    @Test
    public void chipIsReadAndItsFirstCryptogramAskedWithPdolAndCdol1Data() throws Exception {
        IDTechKernel kernel = kernelWith(ReaderTestSupport.chipCard("9F38", "9F02065F2A029A039F3704"));

        assertTrue(kernel.getErrorDescription(), kernel.readEMV("120.00", "0", 0, "", false));
        IDTechTransaction read = kernel.getCurrentTransaction();
        assertEquals("4111111111111111", read.getPan());
        assertEquals("A0000000031010", read.getAID());
        assertEquals("80", read.getCryptoInfData());
        assertEquals(16, read.getCrypto1().length());
    }

    @Test
    public void saleThroughTheReaderIsApprovedAndTheCardGivesItsSecondCryptogram() throws Exception {
        String user = ReaderTestSupport.cashier("unipay");
        Counter.insertChip(ReaderTestSupport.chipCard());
        TransactionDataRequest request = ReaderTestSupport.sale(user, "120.00");
        request.setFeeAmount("20.00");
        request.setChipReading(true);
        ReaderTestSupport.Recorder recorder = new ReaderTestSupport.Recorder();

        ReaderMngr.getReader(ReaderMngr.HW_IDTECH).startTransaction(activity, request, 0, recorder);
        ReaderTestSupport.await(60, recorder.finishedOrSwiped());

        // a card refusing the CDOL2 data would answer no TC, and the reader would ask a reversal (-3)
        assertEquals(recorder.finished.getResponseCodeDescription(), 0, recorder.finished.getResponseCode());
        assertEquals("APROBADA", ReaderTestSupport.sales(user).get(0).status);
        assertEquals(20.0, ReaderTestSupport.sales(user).get(0).fee, 0);
    }

    @Test
    public void cvmResultsTellTheRuleThatWasApplied() throws Exception {
        // the terminal supports signature only: online PIN and plaintext PIN fail, and the third rule is reached
        IDTechKernel third = kernelWith(ReaderTestSupport.chipCard("8E", "0000000000000000" + "4203" + "4103" + "1E03"));
        assertTrue(third.getErrorDescription(), third.readEMV("120.00", "0", 0, "", false));
        assertEquals("1E0300", third.getCurrentTransaction().getCVMResults());

        // a signature that lets the next rule apply if it fails still gives the result "unknown"
        IDTechKernel signature = kernelWith(ReaderTestSupport.chipCard("8E", "0000000000000000" + "5E03"));
        assertTrue(signature.getErrorDescription(), signature.readEMV("120.00", "0", 0, "", false));
        assertEquals("5E0300", signature.getCurrentTransaction().getCVMResults());
    }

    @Test
    public void cardsTheKernelRefuses() throws Exception {
        // expired, and the issuer denies expired cards: the kernel asks an AAC
        IDTechKernel expired = kernelWith(ReaderTestSupport.chipCard("5F24", "201231",
                "57", "4111111111111111D20122011000000000000F", "9F0E", "0040000000"));
        assertFalse(expired.readEMV("120.00", "0", 0, "", false));
        assertEquals("Transacci\u00f3n Declinada", expired.getErrorDescription());

        // no CDOL1 to build the GENERATE AC from
        IDTechKernel noCdol = kernelWith(ReaderTestSupport.chipCard("8C", ""));
        assertFalse(noCdol.readEMV("120.00", "0", 0, "", false));
        assertEquals(-10, noCdol.getErrorCode());
        assertTrue(noCdol.getErrorDescription().endsWith("n Abortada!"));

        // an application the terminal does not know
        IDTechKernel unknown = kernelWith(ReaderTestSupport.chipCard("84", "A0000009990101"));
        assertFalse(unknown.readEMV("120.00", "0", 0, "", false));
    }
}
