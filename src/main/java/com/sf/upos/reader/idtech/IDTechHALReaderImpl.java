/*
 * Drives a card reader through one payment or connection test at a time. startTransaction and test
 * each show a blocking progress dialog and start a worker thread. That thread waits up to ten
 * seconds for the reader to connect, then takes either a chip path or a swipe path. The chip path
 * reads EMV data, sends a purchase through switchConnector, and passes the bank reply back to the
 * card as a second cryptogram. The swipe path hands the card data to the caller through
 * onSwipedCard. Most outcomes come back through HALReaderCallback on the worker thread, and the
 * progress dialog text is updated along the way through the UI thread.
 */
package com.sf.upos.reader.idtech;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.sf.upos.reader.GenericReader;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.IHALReader;
import com.sf.upos.reader.idtech.kernel.IDTechKernel;
import com.sf.upos.reader.idtech.kernel.ProfileDatabase;
import com.sf.utils.StringUtils;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;
import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

/**
 * Shares its mutable fields between the UI thread and one worker thread per task. The two answer
 * flags are volatile for that reason. The dialog and activity fields are replaced at the start of
 * each task.
 */
public class IDTechHALReaderImpl extends GenericReader implements IHALReader {

    private static final String TAG = "IDTechHALReaderImpl";
    /**
     * A service code whose first digit matches SC_2 or SC_6 marks the card as a chip card, so a
     * swipe of that card is refused.
     */
    private static final String SC_2 = "2";
    private static final String SC_6 = "6";
    /**
     * Negative codes are set by this class on TransactionDataResult to tell the caller which local
     * failure ended the transaction.
     */
    private static final int ERROR_CODE_CHIP_CARD_WAS_SWIPED = -6;


    /**
     * Set when the bank approved the sale but the card refused the second cryptogram, so the
     * caller can reverse the sale.
     */
    private static final int ERROR_CODE_READER_ASK_REVERSE_TRANSACTION = -3;
        private static final int ERROR_CODE_DEFAULT = -1;
    /**
     * When the switch returns this authorization response code, the reader's default code is sent
     * to the card in its place.
     */
    private static final String ERROR_CODE_DEFAULT_FROM_SWITCH = "-1";
    private static final String ERROR_CODE_DEFAULT_FOR_READER = "3530";
    private static final String CHIP_CARD_WAS_SWIPED = "Tarjeta EMV, debe ser insertada en el lector";
    private static final String INVALID_TRACK = "TrackII No Valido";
    private static final String TRACKII_SEPARATOR = "=";
    /**
     * Milliseconds to wait for the reader to connect; the swipe timeout also uses this value.
     */
    private static final int TIME_WAIT = 10000;
    boolean wasReaderPoweredON = false;
    private String serial;
    /**
     * Holds the track II read on the last swipe; cleared at the start of each transaction.
     */
    private String trkc;
    private Activity thisActivity;
    /**
     * The dialog of the running task; updateDialog writes its messages here.
     */
    private ProgressDialog dialog;
    private final ConnectionType connectionType;
    private static final String HARDWARE_NAME = "idtech";
    /**
     * Configuration index passed to readEMV for every chip read.
     */
    private static final int DEFAULT_CONFIG_ID = 0;
    // written on the UI thread, read by the worker thread
    private volatile boolean yesWasChoosen = false;
    /**
     * Set to true by either button of the auto-config prompt; the worker thread spins until it
     * sees this.
     */
    private volatile boolean waitUntilUserResponds = false;
    /**
     * Last instance that started a transaction or test, returned by getCurrent.
     */
    private static IDTechHALReaderImpl currentInstance;

    @Override
    protected String getTAG() {
        return TAG;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public String getHardwareName() {
        return HARDWARE_NAME;
    }

    @Override
    public void scan(Activity activity, HALReaderCallback readerCallback) {

    }

    @Override
    public void stopScan(Activity activity, HALReaderCallback readerCallback) {
    }

    @Override
    public void connect(Activity activity, HALReaderCallback callback) {
    }

    @Override
    public void stop(Activity activity, HALReaderCallback callback) {

    }

    @Override
    public void cancelAmount() {
    }

    @Override
    public void getStatusReader(Activity activity, int readerIdtechAudio, HALReaderCallback halReaderCallback) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Picks at construction whether each task opens a USB or an audio reader.
     */
    public IDTechHALReaderImpl(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * Returns at once, and the work runs on a new thread. The serial and track fields are cleared
     * first so that nothing from an earlier card leaks into this result. If readerCallback is
     * null, the method returns before any dialog or thread is created.
     */
    @Override
    public void startTransaction(final Activity thisActivity, final TransactionDataRequest request, int rawXmlID, final HALReaderCallback readerCallback) {
        serial = "";
        trkc = "";
        if (buildConfigDebug) {
            Log.d(TAG, "== startTransaction() ==");
            Log.d(TAG, "connection type ? " + connectionType);
            Log.d(TAG, "transactionID : " + request.getTransactionID());
        }

        // Set before the null check, so getCurrent reports this instance even if no task starts.
        currentInstance = this;
        this.thisActivity = thisActivity;
        // The switch connector needs the current activity as its context before doPurchase runs on
        // the worker thread.
        switchConnector.setContext(thisActivity);

        if (readerCallback == null) {
            Log.e(TAG, "readerCallback == null ? " + (readerCallback == null));
            return;
        }

        // Everything below runs on the worker thread. Exceptions are logged here and reported through
        // onFinishedTransaction; other results reach the caller through the callback from the process methods.
        runIDTechTaskAsync(new IDTechRunnable() {
            @Override
            public void run(ProgressDialog dialog, IDTechKernel reader) throws IOException {
                // The reader configuration comes from request.getRawXmlID(), not from the rawXmlID
                // argument.
                try {
                    waitUntilReaderIsConnected(reader);
                    // The request decides the path. Only the swipe path reads the reader serial
                    // before waiting for the card.
                    if (request.isChipReading()) {
                        processChipReading(reader, request, (HALReaderCallback) readerCallback);
                    } else {
                        reader.getSerial();
                        processSwipedReading(reader, request, (HALReaderCallback) readerCallback);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                    TransactionDataResult result = new TransactionDataResult();
                    result.setResponseCode(ERROR_CODE_DEFAULT);
                    result.setResponseCodeDescription("" + e.getMessage());
                    readerCallback.onFinishedTransaction(result);
                }
            }
        }, request.getRawXmlID());
    }

    /**
     * Passes the debug flag on to the profile loader and to the kernel, so that all three log at
     * the same level.
     */
    @Override
    public void setBuildConfigDebug(boolean buildConfigDebug) {
        super.setBuildConfigDebug(buildConfigDebug);
        IDTechLoadProfile.setBuildConfig(buildConfigDebug);
        IDTechKernel.setBuildConfigDebug(buildConfigDebug);
    }

    /**
     * Always returns false straight away; the real outcome comes later through onTestResult on the
     * worker thread. A connection reported within the wait time gives true. A failed audio
     * connection offers auto-configuration, and a failed USB connection gives false.
     */
    @Override
    public boolean test(final Activity thisActivity, final int rawXmlID, final HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== IHALReaderIDTech.test() ==");
        }
        this.thisActivity = thisActivity;
        currentInstance = this;
        if (readerCallback == null) {
            Log.e(TAG, "readerCallback == null ? " + (readerCallback == null));
        } else {
            runIDTechTaskAsync(new IDTechRunnable() {
                @Override
                public void run(ProgressDialog dialog, IDTechKernel reader) throws IOException {
                    try {
                        waitUntilReaderIsConnected(reader);
                        readerCallback.onTestResult(true);
                    } catch (Exception e) {
                        Log.e(TAG, "" + e.getMessage());
                        switch (connectionType) {
                            case AUDIO:
                                processAutoConfig(reader, readerCallback, rawXmlID);
                                break;
                            case USB:
                                readerCallback.onTestResult(false);
                                break;
                            default:
                                Log.e(TAG, "unknown connectionType : " + connectionType);
                                break;
                        }
                    }
                }
            }, rawXmlID);
        }

        return false;
    }

    /**
     * Runs on the worker thread and blocks it until the user answers the prompt. The answer
     * decides between starting auto-configuration with the given config ID and reporting a failed
     * test.
     */
    private void processAutoConfig(IDTechKernel reader, HALReaderCallback readerCallback, int rawID) {
        if (buildConfigDebug) {
            Log.d(TAG, "== processAutoConfig() ==");
        }
        // clear the answer from any earlier run before asking again
        waitUntilUserResponds = false;
        // Both flags are reset before the prompt is posted, so an answer left over from an earlier
        // prompt cannot end the wait early.
        yesWasChoosen = false;
        askToUserIfWantAutoConfig();
        // Busy-waits with no sleep; the volatile read is what lets this thread see the UI thread's
        // write.
        while (!waitUntilUserResponds) {
        }

        if (yesWasChoosen) {
            reader.startAutoConfig(readerCallback, rawID);
        } else {
            readerCallback.onTestResult(false);
        }
    }

    /**
     * Shows a yes/no dialog on the UI thread and returns at once. Both buttons set
     * waitUntilUserResponds, and only "SI" sets yesWasChoosen.
     */
    private void askToUserIfWantAutoConfig() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(thisActivity).setTitle("Autoconfig IDTech Reader")
                        .setMessage("El proceso de Autoconfiguracion tomar\u00e1 algunos minutos, desea ejecutarlo?").setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (buildConfigDebug) {
                                    Log.d(TAG, "== PositiveButton() ==");
                                }
                                dialog.dismiss();
                                // yesWasChoosen is written before waitUntilUserResponds. By the
                                // time the worker sees the wait flag, the yes answer is therefore
                                // visible to it too.
                                yesWasChoosen = true;
                                waitUntilUserResponds = true;
                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        waitUntilUserResponds = true;
                        if (buildConfigDebug) {
                            Log.d(TAG, "== NegativeButton() ==");
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * Reads the card and then sends the sale. It delivers exactly one onFinishedTransaction. A
     * failure in either step ends in a fresh result carrying only the exception message as its
     * description.
     */
    private void processChipReading(IDTechKernel reader, TransactionDataRequest request, HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== processChipReading() ==");
        }
        TransactionDataResult result = new TransactionDataResult();
        try {
            // readChipData throws when the read fails, so sendTransaction is reached only with a
            // card read.
            readChipData(reader, request);

            result = sendTransaction(reader, request, readerCallback);

        } catch (Exception e) {
            String error = "" + e.getMessage();
            Log.e(TAG, error);
            result.setResponseCodeDescription(error);
        }

        if (readerCallback != null) {
            readerCallback.onFinishedTransaction(result);
        } else {
            Log.w(TAG, "couldn't invoke callback, it is null");
        }
    }

    /**
     * Returns normally only when readEMV reports true. A false result or any exception becomes a
     * RuntimeException, which processChipReading catches.
     */
    private void readChipData(IDTechKernel reader, TransactionDataRequest request) {
        if (buildConfigDebug) {
            Log.d(TAG, "== readChipData() ==");
            Log.w(TAG, "bEndHour --> false");
        }
        String error;

        try {
            updateDialog("Procesando Tarjeta de Chip\nNo retire la tarjeta por favor");
            Boolean result = reader.readEMV(request.getAmount(), request.getFeeAmount(), DEFAULT_CONFIG_ID, "", false);
            if (result) {
                if (buildConfigDebug) {
                    Log.i(TAG, "ExpirationDate : " + reader.getCurrentTransaction().getExpDate());
                }
                return;
            }
            error = "No fue posible leer la tarjeta";
        } catch (Exception e) {
            error = "" + e.getMessage();
            Log.e(TAG, error);
        }
        // Reached both when readEMV returned false and when it threw, with error holding the
        // matching message.
        throw new RuntimeException(error);
    }

    /**
     * A successful swipe goes to onSwipedCard with response code 0, and no onFinishedTransaction
     * follows. Every other outcome is reported through onFinishedTransaction. A chip card that was
     * swiped gets ERROR_CODE_CHIP_CARD_WAS_SWIPED, and any other exception gets
     * ERROR_CODE_DEFAULT.
     */
    private void processSwipedReading(IDTechKernel reader, TransactionDataRequest request, HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== processSwipedReading() ==");
        }
        TransactionDataResult transactionDataResult = new TransactionDataResult();
        try {
            updateDialog("Deslice su tarjeta per favore");
            // Waits up to TIME_WAIT ms for a swipe; the returned flag is only logged, and
            // reader.getErrorCode() decides what happens next.
            Boolean resultTryToSwipeCard = reader.tryToSwipeCard(TIME_WAIT, request.getAmount(), request.getFeeAmount());

            if (buildConfigDebug) {
                Log.d(TAG, "resultTryToSwipeCard --> " + resultTryToSwipeCard);
            }
            if (reader.getErrorCode() == 0) {
                // Keeps only the digits of the reader serial; for example, "SN-12 34" becomes
                // "1234". This is the key used for the stored profile lookup.
                serial = reader.getSerialNumber().replaceAll("[^0-9]", "");
                Log.i(TAG, "readChipData = Valor del serial: " + reader.getSerialNumber());
                ProfileDatabase profileDatabase = new ProfileDatabase(thisActivity);

                // The reader counts as initialized only if its stored profile has a non-blank "sn"
                // entry.
                String serialInstance = (String) profileDatabase.getPreferences(serial, 1).get("sn");
                if (serialInstance != null && !serialInstance.trim().equals("")) {

                    TransactionData data = getTransactionDataForSwiped(reader, request);
                    readerCallback.onSwipedCard(data);
                    // A response code of 0 here is what stops the onFinishedTransaction call
                    // below.
                    transactionDataResult.setResponseCode(0);
                    transactionDataResult.setPosEntryMode(1);
                } else {
                    transactionDataResult.setResponseCodeDescription("Lector no inicializado");
                }
            } else {
                transactionDataResult.setResponseCodeDescription(reader.getErrorDescription());
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "" + e.getMessage());
            transactionDataResult.setResponseCode(ERROR_CODE_CHIP_CARD_WAS_SWIPED);
            transactionDataResult.setResponseCodeDescription(e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            transactionDataResult.setResponseCode(ERROR_CODE_DEFAULT);
            transactionDataResult.setResponseCodeDescription("" + e.getMessage());
        }
        // The result is sent only when it is not a success; a success has already been handed over
        // through onSwipedCard.
        if (transactionDataResult.getResponseCode() != 0) {
            readerCallback.onFinishedTransaction(transactionDataResult);
        }
    }

    /**
     * Builds the swipe payload from the request and the kernel's current transaction, with POS
     * entry mode 1. A chip card, or a track without a separator, throws before any data is
     * returned.
     */
    private TransactionData getTransactionDataForSwiped(IDTechKernel reader, TransactionDataRequest request) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getTransactionData() ==");
            Log.i(TAG, "PAN Masked : " + reader.getCurrentTransaction().getMaskedPAN());
            Log.i(TAG, "ExpirationDate : " + reader.getCurrentTransaction().getExpDate());
        }
        // Keeps the raw track II in trkc, as well as copying it into the returned data.
        trkc = reader.getCurrentTransaction().getTrackII();
        TransactionData data = new TransactionData();
        data.setAmount(request.getAmount());
        data.setFeeAmount(request.getFeeAmount());
        data.setUser(request.getUser());
        data.setLatitud(request.getLatitud());
        data.setLongitud(request.getLongitud());
        data.setTransactionID(request.getTransactionID());
        data.setTransactionCurrencyCode("0484");
        data.setPosEntryMode(1);
        data.setReference1(request.getReference1());
        data.setReference2(request.getReference2());

        data.setRawPAN(reader.getCurrentTransaction().getPan());
        data.setCardHolderName(reader.getCurrentTransaction().getCHN());
        data.setExpirationDate(reader.getCurrentTransaction().getExpDate());
        // Runs before the track is copied into data, so a rejected card never reaches
        // onSwipedCard.
        validServiceCode(reader.getCurrentTransaction().getTrackII());

        data.setTrackII(reader.getCurrentTransaction().getTrackII());
        if (buildConfigDebug) {
            System.out.println(" curre" + reader.getCurrentTransaction().toString());
        }
        return data;
    }

    // obtain sc from trackII --> 123456=991219994224?
    private void validServiceCode(String trackII) {
        if (buildConfigDebug) {
            Log.d(TAG, "== validServiceCode() ==");
        }
        String serviceCode;

        // Without "=" the service code cannot be located, so the track is rejected as invalid.
        int endIndex = trackII.indexOf(TRACKII_SEPARATOR);
        if (endIndex < 0) {
            Log.e(TAG, "invalid track (no equal separator)");
            throw new RuntimeException(INVALID_TRACK);
        }

        // Skips the four expiry digits after the separator. For "123456=991219994224?" the
        // separator is at index 6, pos is 11, and the service code is "199", which is not a chip
        // code.
        int pos = endIndex + 5;
        serviceCode = trackII.substring(pos, pos + 3);
        if (buildConfigDebug) {
            Log.d(TAG, "serviceCode --> " + serviceCode);
        }
        if (isChipCardServiceCode(serviceCode)) {
            String error = CHIP_CARD_WAS_SWIPED;
            throw new IllegalStateException(error);
        }
    }

    /**
     * Only the first character is tested, so "201" and "601" count as chip codes and "101" does
     * not.
     */
    private static boolean isChipCardServiceCode(String serviceCode) {
        return serviceCode.startsWith(SC_2) || serviceCode.startsWith(SC_6);
    }

    /**
     * Builds the chip payload and sends it through switchConnector. A broken sale (code -2) is
     * retried once through the caller. The bank reply is then handed to the card for the second
     * cryptogram. A failure in setSecondCryptogram throws out of this method to
     * processChipReading.
     */
    private TransactionDataResult sendTransaction(IDTechKernel reader, TransactionDataRequest request, HALReaderCallback readerCallback) {
        if (buildConfigDebug) {
            Log.d(TAG, "== sendTransaction() ==");
            Log.d(TAG, " serial:" + reader.getSerialNumber());
            System.out.println(" getCurrentTransaction () ==>" + reader.getCurrentTransaction().builTlvForIdTech().toString());
        }
        updateDialog("Iniciando comunicacion con el banco");
        TransactionData data = getTransactionDataForChip(reader, request);
        MobileResponse response = switchConnector.doPurchase(data);

        // Also changes the dialog to the waiting-for-bank message, and to "APROBADA" when the
        // response code is 0.
        TransactionDataResult result = buildTransactionDataResult(response, data);

        // transaccion rota: el celular reintenta enviarla
        // y nos regresa el resultado, el cual debe ser un JSON....
        if (result.getResponseCode() == -2) {
            updateDialog("Reintentando..");
            // The caller resends the sale itself and returns the outcome. When the code is 0, the
            // description holds the authorization details as JSON.
            TransactionDataResult resultCode = readerCallback.onBrokenTransaction(request.getTransactionID());
            // If the retry does not return 0, the original broken result is kept and goes on to
            // the second cryptogram step.
            if (resultCode.getResponseCode() == 0) {
                response = processMobileResponseFromOnBrokenT(resultCode);
                result = buildTransactionDataResult(response, data);
            }
        }

        if (buildConfigDebug) {
            Log.i(TAG, response.toJSON());
        }
        Log.i(TAG, "tracingNumber : " + result.getTracingNumber());

        // The card's decision counts only when the bank approved. A refusal after bank approval
        // becomes ERROR_CODE_READER_ASK_REVERSE_TRANSACTION with the reader's error description. A
        // refusal after a bank decline leaves the decline as it is.
        if (setSecondCryptogram(reader, response)) {
            Log.i(TAG, "--> true");
        } else {
            Log.i(TAG, "--> false");
            // se apruebo la transaccion en el banco pero no en el lector
            if (response.getResponseCode() == 0) {
                result.setResponseCode(ERROR_CODE_READER_ASK_REVERSE_TRANSACTION);
                result.setResponseCodeDescription(reader.getErrorDescription());
            }
        }

        return result;
    }

    /**
     * Turns the caller's retry result into a MobileResponse so it can go through
     * buildTransactionDataResult. A code of 0 is kept only if the first authorization detail is
     * "APROBADA"; otherwise it becomes -1 with that status as the description.
     */
    private MobileResponse processMobileResponseFromOnBrokenT(TransactionDataResult result) {
        if (buildConfigDebug) {
            Log.d(TAG, "== .processMobileResponseFromOnBrokenT() ==");
        }
        MobileResponse mobileResponse = new MobileResponse();
        mobileResponse.setResponseCode(result.getResponseCode());

        // If the JSON list is empty, the response keeps code 0 with no description or
        // authorization number.
        if (mobileResponse.getResponseCode() == 0) {
            AuthDetailList authDetailList = new AuthDetailList();
            authDetailList.fromJSON(result.getResponseCodeDescription());

            if (authDetailList.getOrderedList().size() > 0) {
                // The detail is looked up under the key "1", which the code assumes to be present
                // whenever the list is not empty.
                AuthDetail detail = (AuthDetail) authDetailList.getList().get("1");
                // On approval, the description carries the printing info, which
                // buildTransactionDataResult later parses as PrintingInfo JSON.
                if ("APROBADA".equals(detail.getStatusDescription())) {
                    mobileResponse.setDescription(detail.getPrintingInfo());
                    mobileResponse.setAuthorizationNumber(detail.getAuthorizationNumber());
                } else {
                    mobileResponse.setDescription(detail.getStatusDescription());
                    mobileResponse.setResponseCode(-1);
                }
            }
        } else {
            mobileResponse.setDescription(result.getResponseCodeDescription());
        }
        return mobileResponse;
    }

    /**
     * Copies the request fields and the EMV values of the kernel's current transaction into one
     * TransactionData for doPurchase. POS entry mode 2 here is what marks a chip sale, against 1
     * on the swipe path.
     */
    private TransactionData getTransactionDataForChip(IDTechKernel reader, TransactionDataRequest request) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getTransactionDataForChip() ==");
        }
        TransactionData data = new TransactionData();
        data.setTransactionID(request.getTransactionID());
        data.setAmount(request.getAmount());
        data.setFeeAmount(request.getFeeAmount());
        data.setTerminalID(request.getTerminalID());
        data.setUser(request.getUser());
        data.setLatitud(request.getLatitud());
        data.setLongitud(request.getLongitud());
        data.setUser(request.getUser());

        data.setReference1(request.getReference1());
        data.setReference2(request.getReference2());

        data.setPosEntryMode(2);
        data.setTerminalType("21");
        data.setTransactionCurrencyCode("0484");
        data.setTerminalCountryCode("0484");

        data.setRawPAN(reader.getCurrentTransaction().getPan());
        data.setDedicatedFileName(reader.getCurrentTransaction().getAID());
        data.setAppCryptogram(reader.getCurrentTransaction().getCrypto1());
        data.setCryptoInfoData(reader.getCurrentTransaction().getCryptoInfData());

        data.setApplicationTransactionCounter(reader.getCurrentTransaction().getCounter());
        data.setApplicationInterchangeProfile(reader.getCurrentTransaction().getApplicationInterchangeProfile());
        data.setUnpredictableNumber(reader.getCurrentTransaction().getUnpredictableNumber());
        data.setTerminalVerificationResult(reader.getCurrentTransaction().getTerminalVerificationResult());
        data.setIssuerApplicationData(reader.getCurrentTransaction().getIssuerAppData());
        data.setPanSequenceNumber(reader.getCurrentTransaction().getPanSequenceNumber());
        data.setCVMResults(reader.getCurrentTransaction().getCVMResults());
        data.setTrackII(reader.getCurrentTransaction().getTrackII());
        data.setCardHolderName(reader.getCurrentTransaction().getCHN());
        data.setExpirationDate(reader.getCurrentTransaction().getExpDate());
        // Adds the kernel's TLV build of the same transaction, next to the separate fields above.
        data.setTlv(reader.getCurrentTransaction().builTlvForIdTech().toString());
        data.setEy("");
        if (buildConfigDebug) {
            Log.d(TAG, data.toString());
        }
        return data;
    }

    /**
     * Maps a bank reply onto a result that also carries the card and amount fields of the payload.
     * Only on code 0 are the authorization number and the PrintingInfo fields filled in; otherwise
     * the reply description becomes the error description.
     */
    private TransactionDataResult buildTransactionDataResult(MobileResponse response, TransactionData data) {
        if (buildConfigDebug) {
            Log.d(TAG, "== buildTransactionDataResult() ==");
        }
        updateDialog("Esperando respuesta del Banco..");
        TransactionDataResult result = new TransactionDataResult();

        result.setAmount(data.getAmount());
        result.setCardHolderName(data.getCardHolderName());
        result.setFeeAmount(data.getFeeAmount());
        result.setMaskedPAN(data.getMaskedPAN());
        result.setPosEntryMode(data.getPosEntryMode());
        result.setTransactionID(data.getTransactionID());
        result.setARQC(data.getAppCryptogram());
        // Always false here, including on the swipe path, which does not use this method.
        result.setSwiped(false);
        result.setExpirationDate(data.getExpirationDateEx());
        result.setAID(data.getAID());

        result.setResponseCode(response.getResponseCode());
        if (result.getResponseCode() == 0) {
            updateDialog("APROBADA");
            PrintingInfo info = new PrintingInfo();
            // On approval, the description is expected to be PrintingInfo JSON, not readable text.
            info.fromJSON(response.getDescription());

            result.setAuthorizationNumber(response.getAuthorizationNumber());
            result.setIssuerName(info.getIssuerName());
            result.setTracingNumber(info.getTracingNumber());
            result.setProductName(info.getProductName());
            result.setProductType(info.getProductType());
            result.setBatNumberInternal(info.getBatNumberInternal());
        } else {
            result.setResponseCodeDescription(response.getDescription());
        }
        return result;
    }

    /**
     * Sends the bank's authorization response code, issuer authentication data and issuer script
     * to the card and returns whether the card accepted them. Any exception, including a null arc,
     * is rethrown as one fixed RuntimeException message.
     */
    private boolean setSecondCryptogram(IDTechKernel reader, MobileResponse response) {
        if (buildConfigDebug) {
            Log.d(TAG, "== setSecondCryptogram() ==");
        }
        try {
            String arc = response.getArc().equals(ERROR_CODE_DEFAULT_FROM_SWITCH)
                    ? ERROR_CODE_DEFAULT_FOR_READER : response.getArc();
            // The code is converted by StringUtils to its ASCII text in hex before it goes to the
            // kernel.
            arc = StringUtils.transalatedToAsciiInHex(arc);
            return reader.retrieveCryptoTwo(true, response.getIssuerAuthenticationData(), arc, response.getIssuerScript());
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            throw new RuntimeException("Fallo al generar el 2do Criptograma");
        }
    }

    /**
     * Polls every 500 ms for up to TIME_WAIT ms, which is about twenty checks. It throws if the
     * reader is still not connected after that, and it changes the dialog prompt on entry and on
     * success.
     */
    private void waitUntilReaderIsConnected(IDTechKernel reader) {
        final long startTime = System.currentTimeMillis();
        long current = startTime;
        long finishTime = startTime + TIME_WAIT;
        if (buildConfigDebug) {
            Log.d(TAG, "== waitForReaderConnected() ==");
            Log.d(TAG, "isReaderConnected ? " + reader.isReaderConnected());
            Log.d(TAG, "current --> " + current);
            Log.d(TAG, "finishTime --> " + finishTime);
        }
        updateDialog("Encienda su dispositivo por favor");
        // The loop also stops early as soon as the reader connects. An interrupt only cuts one
        // sleep short and does not end the wait.
        while (!reader.isReaderConnected() && current < finishTime) {
            if (buildConfigDebug) {
                Log.d(TAG, "waiting until reader is connected");
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
            }
            current = System.currentTimeMillis();
            Log.d(TAG, "current --> " + current);
        }

        // Checked again after the loop, so a reader that connects on the last poll still counts.
        if (!reader.isReaderConnected()) {
            final CharSequence message = "No se detecto el dispositivo!";
            throw new RuntimeException("" + message);
        }

        updateDialog("Inserte o Deslice la tarjeta");
    }

    /**
     * Shows the dialog and creates the reader on the calling thread, so it must be called on the
     * UI thread. The task then runs on a new thread, and the reader is always finished and the
     * dialog always dismissed, whatever the outcome.
     */
    private void runIDTechTaskAsync(final IDTechRunnable idTechRunnable, final int cfgID) {
        if (buildConfigDebug) {
            Log.d(TAG, "== runIDTechTaskAsync() ==");
        }

        final ProgressDialog taskDialog = getNewDialog("Espere, por favor.. ");
        // Stored in the field so that updateDialog from the task writes to this dialog.
        dialog = taskDialog;
        taskDialog.show();
        final IDTechKernel reader = getNewIDTechReader(cfgID);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a Looper, so code run on it can create a Handler without
                // failing.
                Looper.prepare();
                // Locking on the activity makes two tasks started from the same activity run one
                // after the other, not both at once with the reader.
                synchronized (thisActivity) {
                    try {
                        if (buildConfigDebug) {
                            Log.d(TAG, "starting reader");
                        }
                        long p1 = System.currentTimeMillis();
                        idTechRunnable.run(taskDialog, reader);
                        long p2 = System.currentTimeMillis() - p1;
                        // Logs the elapsed time to a tenth of a second; for example, 12345 ms
                        // prints "12.3 s".
                        Log.i(TAG, "# Finish for " + (p2 / 1000) + "." + ((p2 % 1000) / 100) + " s");
                    } catch (IOException e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String exceptionAsString = sw.toString();
                        Log.e(TAG, exceptionAsString);
                    } finally {
                        // Runs even when the task throws a RuntimeException, so the reader is
                        // released and the blocking dialog closes.
                        if (reader != null) {
                            reader.finishReader();
                            if (buildConfigDebug) {
                                Log.d(TAG, "reader.finishReader() --> ok");
                            }
                        }
                        taskDialog.dismiss();
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a new kernel for each task around either the USB reader or the audio reader; only the
     * audio reader receives the config ID.
     */
    private IDTechKernel getNewIDTechReader(int cfgID) {
        return new IDTechKernel(thisActivity, null, cfgID,
                connectionType == ConnectionType.USB ? new UniPayReaderUsb(thisActivity) : new UniPayReaderAudio(thisActivity, cfgID));
    }

    /**
     * Builds a dialog the user cannot dismiss, so the UI stays blocked until the task dismisses
     * it.
     */
    private ProgressDialog getNewDialog(String message) {
        ProgressDialog dialog = new ProgressDialog(thisActivity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true consumes every key event, including Back, so no key can close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int code, KeyEvent event) {
                return true;  // consume all keys.
            }
        });
        return dialog;
    }

    /**
     * Posts the text to the UI thread, because a dialog may only be changed there. It can
     * therefore be called from the worker thread. The field is read when the post runs, so the
     * text goes to the most recently started task's dialog.
     */
    @Override
    public void updateDialog(final String text) {
        if (buildConfigDebug) {
            Log.d(TAG, "== updateDialog() ==");
        }
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage(text);
            }
        });
    }

    /**
     * Chooses the reader used by getNewIDTechReader, and whether a failed test offers
     * auto-configuration (AUDIO) or simply fails (USB).
     */
    public enum ConnectionType {

        AUDIO, USB
    }

    /**
     * One unit of work for runIDTechTaskAsync, run on its worker thread with that task's dialog
     * and a freshly created reader.
     */
    private interface IDTechRunnable {

        public void run(ProgressDialog dialog, IDTechKernel reader) throws IOException;
    }

    /**
     * Returns the instance set by the most recent startTransaction or test call, or null if
     * neither has run.
     */
    public static IDTechHALReaderImpl getCurrent() {
        return currentInstance;
    }

}
