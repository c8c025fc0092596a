/*
 * Drives a card transaction on a VP3300Reader behind the IHALReader interface. startTransaction
 * stores the activity, request and callback, then runVP3300ReaderAsyncTask shows a progress dialog
 * that cannot be dismissed by the user and hands a task to a new worker thread along with a
 * freshly started reader. On that thread the task waits up to 20 seconds for the reader to
 * connect, configures it, runs the transaction and passes the result to the callback. Status text
 * from the reader and from the wait step reaches the dialog through updateDialog, and the worker
 * stops the reader and dismisses the dialog in a finally block.
 */
package com.sf.upos.reader.idtech.bluetooth;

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
import java.util.Hashtable;

import ralmelin.mobile.messaging.MobileResponse;

/**
 * Serves as the reader's listener too: startTransaction registers this instance on the reader, so
 * update_status messages from the reader end up in the shared dialog.
 */
public class VP3300HALReaderImpl extends GenericReader implements IHALReader, VP3300Reader.VP3300ReaderListener {

    private static final String TAG = "VP3300HALReaderImpl";
    /**
     * Returned by getHardwareName as the identifier of this reader implementation.
     */
    public static final String HARDWARE_NAME = "idtech_bluetooth";

    private Activity thisActivity;
    /**
     * Replaced by createDialog on every transaction; the worker captures the instance current at
     * start, while updateDialog reads this field when its post runs.
     */
    private ProgressDialog dialog;
    private TransactionDataResult tdr;
    private VP3300Reader.POSEntryMode currentPOSEntryMode;
    private TransactionDataRequest currentTransactionDataRequest;
    private HALReaderCallback currentReaderCallback;
    private MobileResponse mobileResponse;

    public VP3300HALReaderImpl() {
    }

    @Override
    public void connect(Activity thisActivity, HALReaderCallback readerCallback) {

    }

    @Override
    public void stop(Activity thisActivity, HALReaderCallback readerCallback) {

    }

    @Override
    public boolean test(Activity thisActivity, int paymentMode, HALReaderCallback readerCallback) {
        return false;
    }

    @Override
    public void getStatusReader(Activity thisActivity, int paymentMode, HALReaderCallback readerCallback) {
        super.setBuildConfigDebug(buildConfigDebug);
    }

    @Override
    public String getHardwareName() {
        if(buildConfigDebug) Log.d(TAG, "== getHardwareName() ==");
        return HARDWARE_NAME;
    }

    @Override
    public void startTransaction(Activity thisActivity, TransactionDataRequest tdr, int paymentMode, HALReaderCallback readerCallback) {
        if(buildConfigDebug) {
            Log.d(TAG, "== startTransaction() ==");
            Log.d(TAG, "transactionID : " + tdr.getTransactionID());
            Log.d(TAG, "amount : " + tdr.getAmount());
            Log.d(TAG, "fee amount : " + tdr.getFeeAmount());
            Log.d(TAG, "terminalID : " + tdr.getTerminalID());
        }
        this.thisActivity = thisActivity;
        this.currentTransactionDataRequest = tdr;
        this.currentReaderCallback = readerCallback;
        // Gives the switch connector inherited from GenericReader the activity context before the
        // reader receives it below.
        switchConnector.setContext(thisActivity);
        runVP3300ReaderAsyncTask(new VP3300ReaderRunnable() {
            @Override
            public void run(ProgressDialog dialog, VP3300Reader reader) {
                if(buildConfigDebug) Log.d(TAG, "== VP3300ReaderRunnable.run() ==");
                // Throws when no connection appears within the timeout, so the reader is never
                // configured and control goes to the worker's catch block.
                waitUntilReaderIsConnected(reader);

                /** configurar reader */
                reader.setAmount(tdr.getAmount());
                reader.setListener(VP3300HALReaderImpl.this);
                reader.setCurrentTDR(tdr);
                reader.setSwitchConnector(switchConnector);
                /* lanzar transaccion */
                TransactionDataResult result = reader.startTransaction();
                // Runs on the worker thread, not the UI thread, so the callback must post any UI
                // work itself.
                readerCallback.onFinishedTransaction(result);
            }
        });
    }

    @Override
    public void cancelAmount() {

    }

    @Override
    public void scan(Activity thisActivity, HALReaderCallback readerCallback) {

    }

    @Override
    public void stopScan(Activity thisActivity, HALReaderCallback readerCallback) {

    }

    @Override
    public void onSwipedTransaction(Hashtable<String, String> htable) {

    }

    @Override
    public TransactionDataResult processOnline(String hex_data) {
        return null;
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void update_status(String hex_data) {
        updateDialog(hex_data);
    }

    @Override
    public void setPOSEntryMode(VP3300Reader.POSEntryMode posEntryMode) {

    }

    private void runVP3300ReaderAsyncTask(VP3300ReaderRunnable vp3300ReaderRunnable) {
        if(buildConfigDebug) Log.d(TAG, "== runVP3300ReaderAsyncTask() ==");
        // Dialog creation and show run on the caller's thread before the worker starts, so the
        // dialog is up while the reader connects.
        createDialog();
        dialog.show();
        startVP3300ReaderTaskInNewThread(vp3300ReaderRunnable);
    }

    private void startVP3300ReaderTaskInNewThread(final VP3300ReaderRunnable r) {
        if(buildConfigDebug) Log.d(TAG, "== startVP3300ReaderTaskInNewThread() ==");
        // The reader is created and started on the calling thread, before the worker begins
        // running.
        final VP3300Reader vp3300Reader = getNewVP3300Reader();
        // Captures this transaction's dialog so the worker dismisses it even if a later
        // transaction replaces the dialog field.
        final ProgressDialog vp3300Dialog = dialog;
        Thread newTh = new Thread(new Runnable() {
            @Override
            public void run() {
                if(buildConfigDebug) Log.d(TAG, "== NewThread.run() ==");
                // Gives the worker thread a message queue so code on it that creates Handlers can
                // run.
                Looper.prepare();
                // Workers that lock on the same activity object run one after another rather than
                // overlapping.
                synchronized (thisActivity) {
                    try {
                        final long start = System.currentTimeMillis();
                        r.run(vp3300Dialog, vp3300Reader);
                        final long elapsed = System.currentTimeMillis() - start;
                        // Formats seconds with one decimal: for 2345 ms, 2345/1000 is 2 and
                        // (2345%1000)/100 is 3, giving "2.3 sec".
                        Log.i(TAG, "# Finish for " + (elapsed/1000) + "." + ((elapsed%1000)/100) + " sec");
                    } catch (final Exception e) {
                        final StringWriter stacktrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stacktrace));
                        Log.e(TAG, stacktrace.toString());
                        // The caller hears of the failure, as InfiniteReaderImpl reports a reader
                        // that does not connect.
                        final TransactionDataResult failed = new TransactionDataResult();
                        failed.setResponseCode(-4);
                        failed.setResponseCodeDescription(e.getMessage());
                        currentReaderCallback.onFinishedTransaction(failed);
                    } finally {
                        // Runs after success and failure alike, so the reader is stopped and the
                        // dialog closed in both cases.
                        stopReader(vp3300Reader);
                        vp3300Dialog.dismiss();
                    }
                }
            }
        });
        newTh.setName(TAG);
        newTh.start();
    }

    private VP3300Reader getNewVP3300Reader() {
        VP3300Reader vp3300Reader = new VP3300Reader(thisActivity);
        // Starts with no listener; startTransaction's task sets it only after the connection wait
        // succeeds.
        vp3300Reader.setListener(null);
        vp3300Reader.startReader();
        return vp3300Reader;
    }

    private void stopReader(VP3300Reader vp3300Reader) {
        if(buildConfigDebug) Log.d(TAG, "== stopReader() ==");
        if(vp3300Reader != null) {
            vp3300Reader.stopReader();
        }
    }

    private void createDialog() {
        if(buildConfigDebug) Log.d(TAG, "== createDialog() ==");
        dialog = new ProgressDialog(thisActivity);
        dialog.setMessage("Iniciando lectura de tarjeta ...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The key listener consumes every key, back included, so with the two flags above the
        // worker's dismiss is the only way the dialog closes.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return true;
            }
        });
    }

    private void waitUntilReaderIsConnected(VP3300Reader vp3300Reader) {
        // A 20 s limit polled every 500 ms gives roughly 40 checks before the loop gives up.
        long timeoutInMillis = 20 * 1000;
        long beginInMillis = System.currentTimeMillis();
        long endInMillis = beginInMillis + timeoutInMillis;
        if (buildConfigDebug) {
            Log.d(TAG, "== waitUntilReaderIsConnected() ==");
            Log.d(TAG, "isConnected ? " + vp3300Reader.isConnected());
        }
        updateDialog("Encienda su dispositivo por favor");
        while (!vp3300Reader.isConnected() && beginInMillis < endInMillis) {
            if (buildConfigDebug)  Log.d(TAG, "waiting until reader is connected ..");

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
            // beginInMillis is reused as the current time, so the loop ends once now passes
            // endInMillis.
            beginInMillis = System.currentTimeMillis();
        }
        // Checks again because the loop also ends on timeout. The worker thread catches the
        // exception and hands the reader callback a failed result.
        if(!vp3300Reader.isConnected()) {
            throw new RuntimeException("No se detecto el dispositivo!");
        }
        updateDialog("Inserte o Deslice la tarjeta");
    }


    @Override
    public void updateDialog(final String text) {
        if(buildConfigDebug) Log.d(TAG, "== updateDialog() ==");
        this.thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(text);
            }
        });
    }

    /**
     * Task run on the worker thread, given the dialog and the already started reader prepared for
     * it.
     */
    private interface VP3300ReaderRunnable {
        void run(ProgressDialog d, VP3300Reader r);
    }
}
