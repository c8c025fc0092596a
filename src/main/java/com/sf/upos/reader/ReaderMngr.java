/*
 * Static registry that maps hardware keys to one reader instance each, built once when the class
 * loads and wired to a switch connector looked up by id. Callers either fetch a reader by key or
 * let identifyConnectedReader probe them in turn. setBuildConfigDebug pushes one debug flag to
 * every reader and its connector, so it should run after class load and before readers are used.
 */
package com.sf.upos.reader;

import android.app.Activity;
import android.util.Log;

import com.sf.connectors.ConnectorMngr;
import com.sf.upos.reader.dspread.bluetooth.QPOSHALReaderImpl;
import com.sf.upos.reader.idtech.IDTechHALReaderImpl;
import com.sf.upos.reader.idtech.bluetooth.VP3300HALReaderImpl;
import com.sf.upos.reader.infinite.InfiniteReaderImpl;
import com.sf.upos.reader.walker.WalkerHALReaderImpl;

import java.util.HashMap;

public class ReaderMngr {


    public static final String HW_INFINITE = "infinite";

    public static final String HW_IDTECH_BLUETOOTH = "idtech_bluetooth";

    public static final String HW_IDTECH_USB = "idtech_usb";

    public static final String HW_IDTECH = "idtech";

    public static final String HW_WALKER = "walker";

    public static final String HW_DSPREAD_QPOS = "dspread_qpos";

    private static final String TAG = "ReaderMngr";

    public static final String DEFAULT_READER = "DefaultReader";

    /**
     * HashMap gives no fixed iteration order, so the probing order in identifyConnectedReader is
     * not defined.
     */
    private static final HashMap<String, IHALReader> hmReader = new HashMap<>();

    static {
        // Every stored reader is cast to GenericReader below, so a reader that does not extend it
        // would make class loading fail with ClassCastException.
        hmReader.put(HW_INFINITE, new InfiniteReaderImpl());
        hmReader.put(HW_IDTECH, new IDTechHALReaderImpl(IDTechHALReaderImpl.ConnectionType.AUDIO));
        hmReader.put(HW_IDTECH_USB, new IDTechHALReaderImpl(IDTechHALReaderImpl.ConnectionType.USB));
        hmReader.put(HW_WALKER, new WalkerHALReaderImpl());
        hmReader.put(HW_IDTECH_BLUETOOTH, new VP3300HALReaderImpl());
        hmReader.put(HW_DSPREAD_QPOS, new QPOSHALReaderImpl());
        ((GenericReader) hmReader.get(HW_INFINITE)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt"));
        ((GenericReader) hmReader.get(HW_IDTECH)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt"));
        ((GenericReader) hmReader.get(HW_IDTECH_USB)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt"));
        ((GenericReader) hmReader.get(HW_WALKER)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt_tlv"));
        ((GenericReader) hmReader.get(HW_IDTECH_BLUETOOTH)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt_tlv"));
        ((GenericReader) hmReader.get(HW_DSPREAD_QPOS)).setSwitchConnector(ConnectorMngr.getConnectorByID("mtt_tlv"));
    }

    private static boolean buildConfigDebug;

    public static void setBuildConfigDebug(boolean buildConfigDebug) {
        ReaderMngr.buildConfigDebug = buildConfigDebug;
        // Sets the flag through both the interface and GenericReader, then on each reader's
        // connector, which the static block must have set to non-null.
        for (IHALReader reader : hmReader.values()) {
            reader.setBuildConfigDebug(buildConfigDebug);
            ((GenericReader) reader).setBuildConfigDebug(buildConfigDebug);
            ((GenericReader) reader).getSwitchConnector().setBuildConfigDebug(buildConfigDebug);
        }
    }

    public static IHALReader identifyConnectedReader(Activity activity, int idleTimes) {
        if (buildConfigDebug) {
            Log.d(TAG, "== identifyConnectedReader() ==");
        }
        for (IHALReader reader : hmReader.values()) {
            // A null callback is passed, so test must work without one; the first reader that
            // passes wins.
            if (reader.test(activity,idleTimes, null)) {
                return reader;
            }
        }
        // Null when no reader passes its test.
        return null;
    }

    public static IHALReader getReader(String key) {
        // Unknown keys give null; since no null values are stored, this matches a plain get.
        if (hmReader.containsKey(key)) {
            return hmReader.get(key);
        }
        return null;
    }

}
