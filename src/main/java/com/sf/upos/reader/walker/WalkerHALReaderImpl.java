/*
 * Runs one card-reading transaction on the walker reader from an Android activity.
 * startTransaction stores the activity, request and callback, shows a progress dialog that cannot
 * be dismissed, and hands a WalkerReaderRunnable to a new worker thread. That thread waits for the
 * reader to connect, registers this object as the reader's listener and blocks in checkCard. While
 * it blocks, the reader calls back update_status and setPOSEntryMode here, and the outcome or any
 * exception goes to the stored HALReaderCallback. The worker always stops the reader and dismisses
 * the dialog at the end, and most other interface methods are empty, return false or throw
 * UnsupportedOperationException.
 */
package com.sf.upos.reader.walker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class WalkerHALReaderImpl extends GenericReader implements IHALReader, WalkerReader.WalkerReaderListener {

    private static final String TAG = "WalkerHALReaderImpl";
    /**
     * Value returned by getHardwareName.
     */
    public static final String HARDWARE_NAME = "walker";

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void setBuildConfigDebug(boolean buildConfigDebug) {
        super.setBuildConfigDebug(buildConfigDebug);
        // WalkerReader's flag is static, so this setting also covers every reader instance created
        // later.
        WalkerReader.setBuildConfigDebug(buildConfigDebug);
    }

    @Override
    public void connect(Activity thisActivity, HALReaderCallback readerCallback) {
    }

    @Override
    public void scan(Activity thisActivity, HALReaderCallback readerCallback) {
    }

    @Override
    public void startTransaction(final Activity thisActivity, final TransactionDataRequest request, int timeout_TR, final HALReaderCallback readerCallback) {

        if (buildConfigDebug) {
            Log.d(TAG, "== startTransaction() ==");
            Log.d(TAG, "transactionID : " + request.getTransactionID());
            Log.d(TAG, "amount : " + request.getAmount());
            Log.d(TAG, "fee amount : " + request.getFeeAmount());
            Log.d(TAG, "terminalID : " + request.getTerminalID());
        }

        // These fields outlive this call: the worker locks on thisActivity and reports failures
        // through currentReaderCallback, and createDialog and getNewWalkerReader both build on
        // thisActivity.
        this.thisActivity = thisActivity;
        this.currentTransactionDataRequest = request;
        this.currentReaderCallback = readerCallback;

        switchConnector.setContext(thisActivity);

        // Returns at once, because the runnable runs on the worker thread started by
        // runWalkerReaderAsyncTask, so startTransaction itself never delivers a result.
        runWalkerReaderAsyncTask(new WalkerReaderRunnable() {
            @Override
            public void run(ProgressDialog dialog, WalkerReader walkerReader) {

                if (buildConfigDebug) {
                    Log.d(TAG, "== WalkerReaderRunnable.run() ==");
                }

                // Waits up to 20 s and throws if nothing is plugged in. The worker catches the
                // exception and reports it to readerCallback as a failed result.
                waitUntilReaderIsConnected(walkerReader);
                // Amount and listener must be set before checkCard, because its precondition check
                // throws otherwise. getNewWalkerReader left the listener null until this point.
                walkerReader.setAmount(request.getAmount());
                walkerReader.setListener(WalkerHALReaderImpl.this);
                // Blocks this worker until the reader signals a response or 60 s pass.
                TransactionDataResult result = walkerReader.checkCard();
                // The callback gets the result unless isSwipedCard() is true and tdrNotOk(result)
                // is false; in that one combination nothing is reported from here.
                if (!isSwipedCard() || tdrNotOk(result)) {
                    readerCallback.onFinishedTransaction(result);
                }
            }
        });
    }

    @Override
    public void getStatusReader(Activity thisActivity, int timeout_TR, HALReaderCallback readerCallback) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void update_status(String readerStatus) {
        if (buildConfigDebug) {
            Log.d(TAG, "== WalkerReaderListener.update_status(WalkerReader.Status readerStatus) ==");
            Log.d(TAG, "readerStatus --> " + readerStatus);
        }

        // Called from WalkerReader.onRequestDisplayText with ready-made prompt text, and it only
        // changes the dialog message.
        updateDialog(readerStatus.toString());
    }

    public void onTransactionFinished(String emv_transaction_result) {

        if (buildConfigDebug) {
            Log.d(TAG, "== onTransactionFinished(String transactionResult) ==");
            Log.d(TAG, "readerStatus --> " + emv_transaction_result);
        }

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setPOSEntryMode(POSEntryMode currentPOSEntryMode) {

        if (buildConfigDebug) {
            Log.d(TAG, "== setPOSEntryMode(WalkerReader.POSEntryMode posEntryMode) ==");
            Log.d(TAG, "posEntryMode --> " + currentPOSEntryMode);
        }

        // WalkerReader calls this with chip for an inserted card and swipe for a swiped one,
        // before checkCard returns.
        this.currentPOSEntryMode = currentPOSEntryMode;
    }

    @Override
    public void cancelAmount() {
    }

    @Override
    public boolean test(Activity thisActivity, int timeout_ms, HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== test(Activity thisActivity, int millis, HALReaderCallback readerCallback) ==");
        }
        // Always reports failure without contacting the reader.
        return false;
    }

    @Override
    public String getHardwareName() {

        if (buildConfigDebug) {
            Log.d(TAG, "== getHardwareName() ==");
        }

        return HARDWARE_NAME;
    }

    private void createDialog() {
        if (buildConfigDebug) {
            Log.d(TAG, "== createDialog() ==");
        }

        // Each call replaces the dialog field with a new dialog, so thisActivity must already be
        // stored.
        dialog = new ProgressDialog(thisActivity);
        dialog.setMessage("Please, wait...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Swallow all keys so the dialog cannot be dismissed
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

    private void runWalkerReaderAsyncTask(WalkerReaderRunnable r) {

        if (buildConfigDebug) {
            Log.d(TAG, "== runWalkerReaderAsyncTask() ==");
        }

        // The dialog must exist before startWalkerReaderTaskInNewThread, which captures the dialog
        // field at that moment.
        createDialog();
        dialog.show();
        startWalkerReaderTaskInNewThread(r);
    }

    private void startWalkerReaderTaskInNewThread(final WalkerReaderRunnable r) {
        if (buildConfigDebug) {
            Log.d(TAG, "== startWalkerReaderTaskInNewThread() ==");
        }

        // The reader is created and started on the calling thread, before the worker exists, and
        // it starts with no listener.
        final WalkerReader walkerReader = getNewWalkerReader();
        // Because the dialog is held in a local, this worker dismisses its own dialog even if a
        // later startTransaction replaces the dialog field.
        final ProgressDialog runDialog = dialog;

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                if (buildConfigDebug) {
                    Log.d(TAG, "== NewThread.run() ==");
                }

                // Gives the worker thread a Looper, which Android requires before a Handler can be
                // created on a thread.
                Looper.prepare();
                // Locking on the activity serialises workers started for the same activity. A
                // second transaction's runnable waits here until the first worker has finished,
                // including its finally block.
                synchronized (thisActivity) {
                    try {
                        long t1 = System.currentTimeMillis();
                        // Runs the wait, the card check and the callback. Any exception, such as
                        // the connection timeout or a failed precondition, lands in the catch
                        // below.
                        r.run(runDialog, walkerReader);
                        long t2 = System.currentTimeMillis();
                        // Prints the elapsed time as whole seconds and tenths, truncated: 2345 ms
                        // gives 2345/1000 = 2 and 345/100 = 3, so the log says 2.3 sec.
                        Log.i(TAG, "# Finish for " + (t2 - t1) / 1000 + "." + ((t2 - t1) % 1000 / 100) + " sec");
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        Log.e(TAG, sw.toString());
                        // The caller hears of the failure, as InfiniteReaderImpl reports a reader
                        // that does not connect.
                        TransactionDataResult failed = new TransactionDataResult();
                        // Every exception caught here yields response code -4. The description is
                        // the exception message, for example the no-device text from
                        // waitUntilReaderIsConnected.
                        failed.setResponseCode(-4);
                        failed.setResponseCodeDescription(e.getMessage());
                        currentReaderCallback.onFinishedTransaction(failed);
                    } finally {
                        // Runs on success and failure alike, so each worker stops its reader and
                        // closes its dialog exactly once.
                        stopWalkerReader(walkerReader);
                        runDialog.dismiss();
                    }
                }
            }

        });

        t.setName(TAG);
        t.start();
    }

    private WalkerReader getNewWalkerReader() {

        if (buildConfigDebug) {
            Log.d(TAG, "== getNewWalkerReader() ==");
        }

        WalkerReader walkerReader = new WalkerReader(thisActivity);
        // Starts with a null listener, and the runnable registers this object just before
        // checkCard.
        walkerReader.setListener(null);
        walkerReader.startReader();

        return walkerReader;
    }

    private void stopWalkerReader(WalkerReader r) {

        if (buildConfigDebug) {
            Log.d(TAG, "== stopWalkerReader() ==");
        }

        if (r != null) {
            r.stopReader();
        }
    }

    private void waitUntilReaderIsConnected(WalkerReader walkerReader) {

        long startTime = System.currentTimeMillis();
        // The deadline is 20000 ms after start, and with 500 ms sleeps the loop checks the flag
        // about 40 times.
        long stopTime = startTime + 20000; // Conection timeout: 20 seg
        long currentTime = startTime;

        if (buildConfigDebug) {
            Log.d(TAG, "== waitUntilReaderIsConnected() ==");
            Log.d(TAG, "isConnected ? " + walkerReader.isConnected());
        }

        updateDialog("Encienda su dispositivo por favor");

        // The flag is set by WalkerReader.onDevicePlugged and cleared by onDeviceUnplugged, and
        // this loop only reads it.
        while (!walkerReader.isConnected() && currentTime < stopTime) {

            if (buildConfigDebug) {
                Log.d(TAG, "waiting until reader is connected ..");
            }

            try {
                // An interrupt only cuts one sleep short, and the loop goes on until the reader
                // connects or the deadline passes.
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }

            currentTime = System.currentTimeMillis();
        }

        // Checked again after the loop, so a connection on the final poll still counts. The
        // message reaches the callback through the worker's catch block.
        if (!walkerReader.isConnected()) {
            throw new RuntimeException("No se detecto el dispositivo!");
        }

        updateDialog("Inserte o Deslice la tarjeta");
    }

    /**
     * The work run on the worker thread. It receives the shown dialog and the started reader, and
     * it may throw to report failure.
     */
    private interface WalkerReaderRunnable {
        public void run(ProgressDialog dialog, WalkerReader walkerReader);
    }

    @Override
    public void stop(Activity thisActivity, HALReaderCallback readerCallback) {
    }

    @Override
    public void stopScan(Activity thisActivity, HALReaderCallback readerCallback) {
    }

    public String keysinitialize(Activity thisActivity, TransactionDataRequest request, Map<String, String> necessaryFields, HALReaderCallback readerCallback) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
