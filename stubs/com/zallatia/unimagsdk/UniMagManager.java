package com.zallatia.unimagsdk;

import android.content.Context;

import com.zallatia.unipay.UniPayReader;
import com.zallatia.unipay.UniPayReaderMsg;
import com.zallatia.unipay.usb.sdk.Common;

import java.io.File;

import IDTech.MSR.XMLManager.StructConfigParameters;
import standin.Card;
import standin.ChipCard;
import standin.Counter;

/**
 * Stand-in for the UniMag/UniPay audio SDK and the UniPay audio-jack reader it drives (a device,
 * not to be had here). The reader is attached while a run or test has switched Counter.UNIPAY on:
 * registering the listener connects it. Commands come framed as Common.makeCommand frames them
 * and are answered in the same frame (STX, length, ACK or NAK and data, LRC, sum, ETX) through
 * onReceiveMsgCommandResult, from the reader's own thread: ICC power on and off, exchange of an
 * APDU with the chip of the card presented on the Counter (standin.ChipCard), the serial number,
 * and enabling a swipe, after which the swipe task gives the swiped card's tracks.
 */
public class UniMagManager {

    public enum TaskStartRet { SUCCESS, NO_READER, BUSY }

    public enum TaskType { Connect, Command, Swipe, AutoConfig, GetReaderType }

    private static final String SERIAL_NUMBER = "UP00000001";
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    /** UniPay's error codes, as UniPayErrorCodeInfo knows them: no card seated, unsupported command. */
    private static final byte[] NO_CARD_SEATED = {NAK, 0x2C, 0x06};
    private static final byte[] UNSUPPORTED = {NAK, 0x6A, 0x00};

    private final UniPayReaderMsg msg;
    private boolean connected;
    private String xmlPath;
    private boolean xmlLoaded;
    private StructConfigParameters config;
    private TaskType runningTask;
    private ChipCard chip;

    public UniMagManager(UniPayReaderMsg msg, Context context) {
        this.msg = msg;
    }

    public void listener_register() {
        connectIfAttached();
    }

    public void listener_unregister() {
    }

    public void release() {
        connected = false;
        chip = null;
    }

    public void config_setPath(String path) {
        xmlPath = path;
    }

    /**
     * Only checks that a file exists at the set path and never reads it, unlike the UniMag SDK,
     * which loads the reader profiles from that XML file.
     */
    public boolean config_load(boolean overwrite) {
        xmlLoaded = xmlPath != null && new File(xmlPath).exists();
        return xmlLoaded;
    }

    public boolean setCfg_config(StructConfigParameters profile) {
        config = profile;
        return profile != null;
    }

    public void setCfg_connectReaderWithCommand(boolean enable) {
    }

    /**
     * The timeout is only checked to be positive and then dropped: the swipe task here never waits
     * for a card, unlike the SDK, where a swipe task ends when this timeout runs out.
     */
    public boolean setCfg_swipeTimeout(int timeout) {
        return timeout > 0;
    }

    public String getInfo_Manufacturer() {
        return "ID TECH";
    }

    public String getInfo_Model() {
        return "UniPay";
    }

    public String getInfo_SDKVersionString() {
        // A fixed text in this stub, where the SDK gives its own version string.
        return "stand-in";
    }

    public String getInfo_loadedXmlVersion() {
        return xmlLoaded ? xmlPath : "";
    }

    public UniPayReader.SupportStatus getInfo_supportStatus(UniPayReader.ReaderType readerType) {
        return readerType == UniPayReader.ReaderType.UNIPAY ? UniPayReader.SupportStatus.SUPPORTED
                : UniPayReader.SupportStatus.UNSUPPORTED;
    }

    public UniPayReader.ReaderType getState_readerType() {
        return connected ? UniPayReader.ReaderType.UNIPAY : null;
    }

    public TaskType getState_getRunningTask() {
        return runningTask;
    }

    public boolean getState_isConnected() {
        return connected;
    }

    public int log_delete() {
        return 0;
    }

    /**
     * Saving and verbose logging are both ignored here, while the SDK writes its log as these
     * setters ask.
     */
    public void log_setEnableSave(boolean enable) {
    }

    public void log_setEnableVerbose(boolean enable) {
    }

    public TaskStartRet task_start_connect() {
        return connectIfAttached() ? TaskStartRet.SUCCESS : TaskStartRet.NO_READER;
    }

    public TaskStartRet task_start_getReaderType() {
        if (!connected) {
            return TaskStartRet.NO_READER;
        }
        answer(502, new byte[]{10});
        return TaskStartRet.SUCCESS;
    }

    /**
     * Sends no test commands and reports no results, unlike the SDK; it only says whether the
     * reader is connected.
     */
    public TaskStartRet task_start_commandTest() {
        return connected ? TaskStartRet.SUCCESS : TaskStartRet.NO_READER;
    }

    /** Tries the one profile this reader needs and reports it found. */
    public TaskStartRet task_start_autoConfig(String xmlFile) {
        if (!Counter.isOn(Counter.UNIPAY)) {
            return TaskStartRet.NO_READER;
        }
        runningTask = TaskType.AutoConfig;
        Counter.later(null, new Runnable() {
            public void run() {
                // No profiles are tried and no test audio is played, unlike the SDK's
                // auto-configuration: the profile reported holds only the device's model.
                StructConfigParameters found = new StructConfigParameters();
                found.setModelNumber(android.os.Build.MODEL);
                msg.onReceiveMsgAutoConfigProgress(100);
                msg.onReceiveMsgAutoConfigProgress(100, 1.0, found.getModelNumber());
                runningTask = null;
                msg.onReceiveMsgAutoConfigCompleted(found);
            }
        });
        return TaskStartRet.SUCCESS;
    }

    public TaskStartRet task_start_command(final byte[] frame, final int commandId) {
        if (!connected) {
            return TaskStartRet.NO_READER;
        }
        runningTask = TaskType.Command;
        Counter.later(null, new Runnable() {
            public void run() {
                runningTask = null;
                msg.onReceiveMsgCommandResult(commandId, execute(frame));
            }
        });
        return TaskStartRet.SUCCESS;
    }

    public TaskStartRet task_start_swipe() {
        if (!connected) {
            return TaskStartRet.NO_READER;
        }
        runningTask = TaskType.Swipe;
        Counter.later(null, new Runnable() {
            public void run() {
                msg.onReceiveMsgToSwipeCard();
                Card card = Counter.card();
                if (runningTask != TaskType.Swipe) {
                    return;
                }
                runningTask = null;
                if (card == null || card.isChip()) {
                    msg.onReceiveMsgTimeout("No se deslizo ninguna tarjeta");
                    return;
                }
                msg.onReceiveMsgProcessingCardData();
                String tracks = (card.track1() == null ? "" : card.track1()) + card.track2();
                msg.onReceiveMsgCardData((byte) 0x03, tracks.getBytes());
            }
        });
        return TaskStartRet.SUCCESS;
    }

    public void task_stop() {
        runningTask = null;
    }

    private boolean connectIfAttached() {
        if (!Counter.isOn(Counter.UNIPAY)) {
            return false;
        }
        Counter.later(null, new Runnable() {
            public void run() {
                msg.onReceiveMsgToConnect();
                connected = true;
                msg.onReceiveMsgConnected();
            }
        });
        return true;
    }

    private void answer(final int commandId, final byte[] result) {
        Counter.later(null, new Runnable() {
            public void run() {
                msg.onReceiveMsgCommandResult(commandId, result);
            }
        });
    }

    /** The reader's answer to one command frame. */
    private byte[] execute(byte[] frame) {
        int n = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
        byte[] data = new byte[n];
        System.arraycopy(frame, 3, data, 0, n);
        String command = Common.getHexStringFromBytes(data);
        Card card = Counter.card();
        if (command.equals("72466E")) {
            if (card == null || !card.isChip()) {
                chip = null;
                return frame(NO_CARD_SEATED);
            }
            chip = new ChipCard(card);
            return frame(concat(new byte[]{ACK}, Card.bytes(chip.atr())));
        }
        if (command.equals("72464D")) {
            chip = null;
            return frame(new byte[]{ACK});
        }
        if (command.startsWith("724641")) {
            if (chip == null || card == null) {
                return frame(NO_CARD_SEATED);
            }
            return frame(concat(new byte[]{ACK, 0x00}, Card.bytes(chip.exchange(command.substring(6)))));
        }
        if (command.equals("784602")) {
            return frame(SERIAL_NUMBER.getBytes());
        }
        if (command.equals("73465130") || command.equals("734619")) {
            return frame(new byte[]{ACK});
        }
        return frame(UNSUPPORTED);
    }

    private static byte[] frame(byte[] payload) {
        return Common.makeCommand(Common.getHexStringFromBytes(payload));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
