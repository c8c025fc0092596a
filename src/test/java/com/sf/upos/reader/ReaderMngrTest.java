/*
 * Checks ReaderMngr's mapping from a hardware id to a reader and to that reader's switch
 * connector, and its probing for a connected reader. A table drives the first test; for each row
 * it also asserts that a second lookup returns the same instance. The second test probes once with
 * nothing switched on, then again after switching on the Counter's DATECS.
 */
package com.sf.upos.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.sf.connectors.MTTConnector;
import com.sf.connectors.MTTConnectorTLV;
import com.sf.upos.reader.dspread.bluetooth.QPOSHALReaderImpl;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl;
import com.sf.upos.reader.idtech.bluetooth.VP3300HALReaderImpl;
import com.sf.upos.reader.infinite.InfiniteReaderImpl;
import com.sf.upos.reader.walker.WalkerHALReaderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Counter;

/**
 * A reader and its switch connector by id, and the connected reader found by probing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderMngrTest {

    @Test
    public void eachIdGivesItsReaderWithItsConnector() {
        // Each row holds the id, the reader class expected and the connector class expected.
        Object[][] expected = {
                {ReaderMngr.HW_INFINITE, InfiniteReaderImpl.class, MTTConnector.class},
                {ReaderMngr.HW_IDTECH, IDTechHALReaderImpl.class, MTTConnector.class},
                {ReaderMngr.HW_IDTECH_USB, IDTechHALReaderImpl.class, MTTConnector.class},
                {ReaderMngr.HW_WALKER, WalkerHALReaderImpl.class, MTTConnectorTLV.class},
                {ReaderMngr.HW_IDTECH_BLUETOOTH, VP3300HALReaderImpl.class, MTTConnectorTLV.class},
                {ReaderMngr.HW_DSPREAD_QPOS, QPOSHALReaderImpl.class, MTTConnectorTLV.class}};
        for (Object[] e : expected) {
            IHALReader reader = ReaderMngr.getReader((String) e[0]);
            assertEquals((String) e[0], e[1], reader.getClass());
            // The cast assumes each listed reader is a GenericReader.
            assertEquals((String) e[0], e[2], ((GenericReader) reader).getSwitchConnector().getClass());
            // Readers are kept per id, so a repeated lookup gives the very same object.
            assertSame((String) e[0], reader, ReaderMngr.getReader((String) e[0]));
        }
        // An id missing from the table gives null rather than an exception.
        assertNull(ReaderMngr.getReader("miura"));
    }

    @Test
    public void identifyConnectedReaderFindsTheReaderSwitchedOn() {
        Activity activity = ReaderTestSupport.activity();
        // activity() has just cleared the Counter, so nothing answers within the 1000 given.
        assertNull(ReaderMngr.identifyConnectedReader(activity, 1000));

        Counter.switchOn(Counter.DATECS);
        // Switching on DATECS makes probing return the HW_INFINITE reader, the same instance that
        // getReader hands out.
        assertSame(ReaderMngr.getReader(ReaderMngr.HW_INFINITE), ReaderMngr.identifyConnectedReader(activity, 1000));
    }
}
