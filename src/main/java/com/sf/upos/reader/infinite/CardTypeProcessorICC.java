/*
 * Runs a chip-card payment on an audio card reader. It loads EMV parameters into the reader, waits
 * for the card to power up, then starts EMV processing with terminal data built from the request.
 * An inner callback sends the card's online data to a switch connector and turns the host's answer
 * into tags for the card. The process method stores the switch connector and the reader callback
 * in fields before processing starts, because the callback reads them. After processing, the
 * callback's result object is checked: approved results power the card off, while others get a
 * merged description and the reader is cancelled.
 */
package com.sf.upos.reader.infinite;

import android.content.Context;
import android.util.Log;

import com.datecs.audioreader.AudioReader;
import com.datecs.audioreader.AudioReaderException;
import com.datecs.audioreaderemv.backend.EMVProcessor;
import com.datecs.audioreaderemv.backend.EMVProcessorCallback;
import com.datecs.audioreaderemv.backend.EMVProcessorHelper;
import com.datecs.audioreaderemv.tlv.BerTlv;
import com.datecs.audioreaderemv.util.HexUtil;
import com.datecs.audioreaderemv.util.StringUtils;
import com.sf.connectors.ISwitchConnector;
import com.sf.upos.reader.HALReaderCallback;
import com.obsatro.upos.reader.TransactionData;
import com.obsatro.upos.reader.TransactionDataRequest;
import com.obsatro.upos.reader.TransactionDataResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ralmelin.mobile.messaging.AuthDetail;
import ralmelin.mobile.messaging.AuthDetailList;
import ralmelin.mobile.messaging.MobileResponse;
import ralmelin.mobile.messaging.PrintingInfo;

/**
 * switchConnector, m_readerCallback and responseTlv are overwritten on each process call and read
 * by the inner callback, so two overlapping calls on one instance would share them.
 */
class CardTypeProcessorICC extends CardTypeProcessor
{
    private final static String TAG = "CardTypeProcessorICC";
    /**
     * These four values go into tag 199 of the reply to the card: host code 0 gives
     * EMV_OL_SUCCESS_TC, -1 gives EMV_OL_SUCCESS_AAC, -2 gives EMV_OL_FAILED, and any other code
     * gives EMV_OL_INVALID.
     */
    private static final String EMV_OL_SUCCESS_TC = "0000";
    private static final String EMV_OL_SUCCESS_AAC = "0001";
    private static final String EMV_OL_FAILED = "0002";
    private static final String EMV_OL_INVALID = "0003";
    private String tk2; //track 2
    /**
     * This and VALUE_TAG8C_OK are the two possible tag 138 values; the OK value is chosen only
     * when the host response code is 0.
     */
    private static final String VALUE_TAG8C_NOT_OK = "0000";
    private static final String VALUE_TAG8C_OK = "3030";
    /**
     * Timeout handed to reader.waitForCardAndEMVReset.
     */
    private static final int DEFAULT_WAIT = 5000;
    /**
     * Hex text of every TLV the reader sent with the online request; onOnlineProcessingRequest
     * sets it before buildTransactionData copies it into the transaction data.
     */
    private String responseTlv;
    private Context ctx;
    private String serial;
    /**
     * Set by process and read by the inner callback when it contacts the host.
     */
    private ISwitchConnector switchConnector;
    /**
     * Set by process and used by the callback only when the host answers with -2, to recover the
     * transaction.
     */
    private HALReaderCallback m_readerCallback;

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public TransactionDataResult process(ISwitchConnector switchConnector,
            AudioReader reader, TransactionDataRequest request, HALReaderCallback m_readerCallback) {
            if (buildConfigDebug) {
                Log.d(TAG, "== process() ==");
            }
            InfiniteReaderImpl.getCurrent().updateDialog("Procesando Tarjeta de Chip\nNo retire la tarjeta por favor");
            // Both fields must be assigned before initEMVProcessing, because the callback reads
            // them during that call.
            this.m_readerCallback = m_readerCallback;
            TransactionDataResult result = null;
            this.switchConnector = switchConnector;
            try {
                // loadConfiguration only logs its own failures, so a failed load does not stop the
                // run here.
                loadConfiguration(reader);
                waitForCardAndEMVReset(reader);
                // The callback builds its own TransactionData from the request, and the init data
                // is read from it, so the terminal ID, transaction ID and amount match what is
                // later sent to the host.
                EMVProcessorCallbackInfinite emvProcessor = new EMVProcessorCallbackInfinite(request);
                List<BerTlv> initData = getInitData(emvProcessor.getCurrentTxData());
                EMVProcessor transactionEMVProcessor = new EMVProcessor(reader);
                InfiniteReaderImpl.getCurrent().updateDialog("Iniciando comunicacion con el banco");
                // The callback is passed in here and fills its result object while the reader
                // processes the card.
                EMVProcessor.TransactionResponse transactionResponse = transactionEMVProcessor.initEMVProcessing(BerTlv.listToByteArray(initData), emvProcessor);
                InfiniteReaderImpl.getCurrent().updateDialog("Ultimos detalles.. espere un momento por favor");
                // This is the same object the callback filled; processTransactionResponse adjusts
                // it and returns it unchanged in identity.
                TransactionDataResult currentTxDataResult = emvProcessor.getResult();
                result = processTransactionResponse(reader, transactionResponse, currentTxDataResult);
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
                // Parameters are reloaded before the exception is thrown, so a retry starts from a
                // freshly loaded configuration.
                loadConfiguration(reader);
                throw new RuntimeException("Error al momento de Procesamiento EMV, se cargó la configuración nuevamente. Reintente");
            }
            return result;

    }

    /**
     * Builds the terminal-side TLV list for initEMVProcessing: two fixed values, the terminal ID,
     * a sequence derived from the transaction ID, the amount, and the current date and time.
     */
    private List<BerTlv> getInitData(TransactionData currentTxData) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getInitData() ==");
        }
        List<BerTlv> initData = new ArrayList<BerTlv>();
        initData.add(EMVProcessorHelper.createTlv(196, "40000000"));
        initData.add(EMVProcessorHelper.createTlv(156, "00"));
        initData.add(EMVProcessorHelper.createTlv(40732, currentTxData.getTerminalID()));
        // The transaction ID must parse as an int: "000123" becomes 123, while "A12" makes
        // Integer.parseInt throw NumberFormatException out of process.
        initData.add(EMVProcessorHelper.createTlv(40769,
                EMVProcessorHelper.encodeTransactionSequence(Integer.parseInt(currentTxData.getTransactionID()))));
        initData.add(EMVProcessorHelper.createTlv(129,
                EMVProcessorHelper.encodeAmount(currentTxData.getAmount())));
        initData.add(EMVProcessorHelper.createTlv(154,
                EMVProcessorHelper.encodeTransactionDate(Calendar.getInstance())));
        initData.add(EMVProcessorHelper.createTlv(40737,
                EMVProcessorHelper.encodeTransactionTime(Calendar.getInstance())));
        if (buildConfigDebug) {
            Log.d(TAG, "initData.size() --> " + initData.size());
        }
        return initData;
    }

    /**
     * The branch is chosen by the host response code stored in the callback's result, not by the
     * library's transaction result; the latter only supplies text for the description.
     */
    private TransactionDataResult processTransactionResponse(AudioReader reader, EMVProcessor.TransactionResponse transactionResponse,
            TransactionDataResult currentTxDataResult) {
        if (buildConfigDebug) {
            Log.d(TAG, "== processTransactionResponse() ==");
            Log.d(TAG,
                    "currentTxDataResult.getResponseCode() == TransactionDataResult.RESP_CODE_OK : "
                    + (currentTxDataResult.getResponseCode() == 0));
            Log.d(TAG, "transactionResponse.getTransactionResult() : " + transactionResponse.getTransactionResult());
            Log.d(TAG,
                    "transactionResponse.getTransactonResultDescription() : "
                    + transactionResponse.getTransactonResultDescription());
            Log.d(TAG, "currentTxDataResult.getResponseCode() : " + currentTxDataResult.getResponseCode());
            Log.d(TAG,
                    "currentTxDataResult.getResponseCodeDescription() : "
                    + currentTxDataResult.getResponseCodeDescription());
        }
        // Code 0 means the host approved, so the card is powered off and checked; this path leaves
        // the response code untouched.
        if (currentTxDataResult.getResponseCode() == 0) {
            verifyStatusCard(reader, currentTxDataResult);
        } else {
            // On any non-zero code the library's description is merged in first, then the reader
            // is cancelled.
            setCodeDescription(transactionResponse, currentTxDataResult);
            try {
                // A failing cancel is only logged, and the result is still returned.
                reader.cancel();
                if (buildConfigDebug) {
                    Log.d(TAG, "--> cancel().. ok");
                }
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
        return currentTxDataResult;
    }

    /**
     * Powers the card off after an approved transaction and only ever changes the description,
     * never the response code, so an approved result stays approved even when power-off reports a
     * problem.
     */
    private void verifyStatusCard(AudioReader reader, TransactionDataResult currentTxDataResult) {
        if (buildConfigDebug) {
            Log.d(TAG, "== verifyStatusCard() ==");
        }
        try {
            AudioReader.CardStatusResponse resp = reader.performCardPowerOff();
            if (buildConfigDebug) {
                Log.d(TAG, "Result : " + EMVProcessorHelper.getMessageResultDescription(resp.result));
            }
            // A non-zero reader result replaces the description with the library's text for that
            // result.
            if (resp.result != 0) {
                currentTxDataResult.setResponseCodeDescription(EMVProcessorHelper.getMessageResultDescription(resp.result));
            } else {
                // The available, powered and protocol branches below only log.
                if (resp.isCardAvailable()) {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Card IS available");
                    }
                    if (resp.isCardPowered()) {
                        if (buildConfigDebug) {
                            Log.d(TAG, "Card IS powered");
                        }
                        if (resp.isUnknownProtocol()) {
                            if (buildConfigDebug) {
                                Log.d(TAG, "ProtocolType : unknown");
                            }
                        } else {
                            if (buildConfigDebug) {
                                Log.d(TAG, "ProtocolType : " + resp.getProtocol());
                            }
                        }
                    } else {
                        if (buildConfigDebug) {
                            Log.d(TAG, "Card IS NOT powered");
                        }
                    }
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Card IS NOT available");
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            // An IOException here is reported as card removal in the description, and the
            // transaction keeps its result.
            currentTxDataResult.setResponseCodeDescription("La tarjeta fue retirada, no pudo finalizar la transacción");
        }
    }

    /**
     * Waits for a card, resets it for EMV, and throws a RuntimeException unless the reader reports
     * result 0 with a card that is both present and powered.
     */
    private void waitForCardAndEMVReset(AudioReader reader) {
        if (buildConfigDebug) {
            Log.d(TAG, "== waitForCardAndEMVReset() ==");
        }
        // Becomes true only on the single path where result is 0, the card is available and it is
        // powered.
        boolean isValidCard = false;
        try {
            AudioReader.CardResetResponse resp = reader.waitForCardAndEMVReset(DEFAULT_WAIT);
            if (resp.result == 0) {
                if (buildConfigDebug) {
                    Log.d(TAG, "result : " + EMVProcessorHelper.getMessageResultDescription(resp.result));
                }
                if (resp.isCardAvailable()) {
                    if (buildConfigDebug) {
                        Log.d(TAG, "--> cardAvailable.. ok");
                    }
                    if (resp.isCardPowered()) {
                        if (buildConfigDebug) {
                            Log.d(TAG, "--> cardPowered.. ok");
                            if (resp.isUnknownProtocol()) {
                                Log.d(TAG, "--> unknown protocol");
                            } else {
                                Log.d(TAG, "--> protocol : " + resp.getProtocol());
                            }
                        }

                        if (buildConfigDebug) {
                            Log.d(TAG, "--> atr : " + HexUtil.byteArrayToHexString(resp.atr));
                        }
                        isValidCard = true;
                        if (buildConfigDebug) {
                            Log.d(TAG, "--> isValidCard : true");
                        }

                    } else {
                        if (buildConfigDebug) {
                            Log.d(TAG, "--> cardPowered.. NOT ok");
                        }
                    }
                } else {
                    if (buildConfigDebug) {
                        Log.d(TAG, "--> cardAvailable.. NOT ok");
                    }
                }
            }

            // The exception message is the library's description of resp.result, so it is shown in
            // the reader dialog flow as the reason.
            if (!isValidCard) {
                throw new RuntimeException(EMVProcessorHelper.getMessageResultDescription(resp.result));
            }
            InfiniteReaderImpl.getCurrent().updateDialog("chip correcto..");

        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
            // The IOException is replaced by a fixed message; its own text is only logged.
            throw new RuntimeException("Error al intentar leer la tarjeta");
        }
    }

    /**
     * Resets the reader's EMV parameters and then loads a fixed parameter block into it; both
     * reader errors are only logged, so the caller carries on either way.
     */
    private void loadConfiguration(AudioReader reader) {
        if (buildConfigDebug) {
            Log.d(TAG, "== loadConfiguration() ==");
        }

        try {
            // The block is space-separated hex pairs; HexUtil.hexStringToByteArray splits it on
            // the ' ' separator passed below.
            String lf = "e0 2b 9f 35 01 21 9f 1e 08 38 37 36 35 34 33 32 31 9f 1a 02 04 84 9f 33 03 a0 20 00 9f 40 05 60 00 00 a0 01 5f 2a 02 04 84 5f 36 01 02 e2 32 9f 06 07 a0 00 00 00 04 10 10 9f 09 02 00 02 c2 01 01 c8 05 00 00 00 00 00 c9 05 b0 50 a0 f8 00 ca 05 b0 50 a0 20 00 9f 1b 04 00 00 10 00 9f 35 01 52 e2 32 9f 06 07 a0 00 00 00 25 01 08 9f 09 02 00 02 c2 01 01 c8 05 00 00 00 00 00 c9 05 b0 50 a0 f8 00 ca 05 b0 50 a0 20 00 9f 1b 04 00 00 10 00 9f 35 01 52 e2 32 9f 06 07 a0 00 00 01 52 30 10 9f 09 02 00 02 c2 01 01 c8 05 00 00 00 00 00 c9 05 b0 50 a0 f8 00 ca 05 b0 50 a0 a0 00 9f 1b 04 00 00 10 00 9f 35 01 52 e2 32 9f 06 07 a0 00 00 00 04 30 60 9f 09 02 00 02 c2 01 01 c8 05 00 00 00 00 00 c9 05 b0 50 a0 f8 00 ca 05 b0 50 a0 a0 00 9f 1b 04 00 00 10 00 9f 35 01 52 e2 2e 9f 06 07 a0 00 00 00 03 10 10 9f 09 02 00 8c c2 01 01 c8 05 00 10 00 00 00 c9 05 58 40 04 f8 00 ca 05 58 40 00 a8 00 9f 1b 04 00 00 10 00 e2 2e 9f 06 07 a0 00 00 00 03 20 10 9f 09 02 00 8c c2 01 01 c8 05 00 10 00 00 00 c9 05 58 40 04 f8 00 ca 05 58 40 00 a8 00 9f 1b 04 00 00 10 00 e4 03 c1 01 a1";
            // Reset EMV parameters
            EMVProcessor emvProcessor = new EMVProcessor(reader);
            // The reset response's maxSize is used below to size the load chunks.
            EMVProcessor.ResetParametersResponse res = emvProcessor.resetParameters();
            // Both outcomes log at warn level; only a successful reset also logs the state and
            // maxSize.
            if (res.result != 0) {
                Log.w(TAG, "  Result: " + EMVProcessorHelper.getMessageResultDescription(res.result));
            } else {
                Log.w(TAG, "  Result: " + EMVProcessorHelper.getMessageResultDescription(res.result));
                Log.w(TAG, "  State: " + EMVProcessorHelper.getReaderStateDescription(res.state));
                Log.w(TAG, "  MaxSize: " + res.maxSize);
            }

            // Load new EMV parameters
            EMVProcessor.LoadParametersResponse load = emvProcessor.loadParameters(HexUtil.hexStringToByteArray(lf, ' '), res.maxSize - 9);
            // As with the reset, a failed load is logged and not thrown.
            if (load.result != 0) {
                Log.w(TAG, "  Result: " + EMVProcessorHelper.getMessageResultDescription(load.result));
            } else {
                Log.d(TAG, "  Result: " + EMVProcessorHelper.getMessageResultDescription(load.result));
                Log.d(TAG, "  State: " + EMVProcessorHelper.getReaderStateDescription(load.state));
                Log.d(TAG, "  Received: " + load.dataReceived);
            }
        } catch (AudioReaderException e) {
            Log.e(TAG, "" + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /**
     * Example: library description "X" with an existing result description "Y" gives "X\nY"; if
     * the existing description is null or the text "null", the result becomes just "X".
     */
    private void setCodeDescription(EMVProcessor.TransactionResponse transactionResponse, TransactionDataResult currentTxDataResult) {
        if (buildConfigDebug) {
            Log.d(TAG, "== setCodeDescription() ==");
        }
        String description = transactionResponse.getTransactonResultDescription();
        if (currentTxDataResult.getResponseCodeDescription() != null && !("null".equals(currentTxDataResult.getResponseCodeDescription()))) {
            description += "\n" + currentTxDataResult.getResponseCodeDescription();
        }
        if (buildConfigDebug) {
            Log.d(TAG, "--> " + description);
        }
        currentTxDataResult.setResponseCodeDescription(description);
    }

    /**
     * Bridges the reader's EMV callbacks to the switch connector. It owns currentTxData, filled
     * from the request and then from the card's tags, and result, filled from the host response;
     * the outer class reads both through the getters after processing.
     */
    private class EMVProcessorCallbackInfinite implements EMVProcessorCallback {

        private final TransactionDataRequest request;
        private final TransactionData currentTxData;
        private final TransactionDataResult result;

        public EMVProcessorCallbackInfinite(TransactionDataRequest request) {
            this.currentTxData = new TransactionData();
            this.result = new TransactionDataResult();
            this.request = request;
            // Request fields are loaded at construction so getInitData can read terminal ID,
            // transaction ID and amount before any callback runs.
            currentTxData.loadDataFromTransactionDataRequest(request);
        }

        @Override
        public byte[] onCardHolderSelectionRequest(byte[] bytes) {

            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.onCardHolderSelectionRequest() ==");
            }

            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Returns a single tag 204 with value "00" whatever PAN is passed; the PAN is not
         * examined.
         */
        @Override
        public byte[] onPanCheckingRequest(byte[] cardPanNumber) {

            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.onPanCheckingRequest() ==");
            }

            List<BerTlv> result = new ArrayList<BerTlv>();
            result.add(EMVProcessorHelper.createTlv(204, "00"));
            return BerTlv.listToByteArray(result);

        }

        /**
         * Steps run in a fixed order: buildTlv sets responseTlv before buildTransactionData copies
         * it, the transaction data is complete before the host call, and result is built from the
         * host response before the -2 check reads it.
         */
        @Override
        public byte[] onOnlineProcessingRequest(byte[] receivedBytes) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.onOnlineProcessingRequest() ==");
                Log.d(TAG, "receivedBytes : " + receivedBytes.length);
            }
            responseTlv = buildTlv(receivedBytes);
            Log.d(TAG, "responseTlv : " + responseTlv.length());
            Log.d(TAG, "request : " + request);
            Log.d(TAG, "request : " + request.toString());
            Log.d(TAG, "request.getOperation() : " + request.getOperation());

            buildTransactionData(receivedBytes);
            InfiniteReaderImpl.getCurrent().updateDialog("Esperando respuesta del Banco..");

            processIfIsChapterX(receivedBytes);

            MobileResponse response;

            // Operation "checkin" calls doCheckin; any other operation value calls doPurchase.
            if (request.getOperation().equals("checkin")) {
                response = switchConnector.doCheckin(currentTxData);
            } else {
                response = switchConnector.doPurchase(currentTxData);
            }

            buildTransactionDataResult(response);
            // Communication error: ask the caller to recover the broken transaction
            if (result.getResponseCode() == -2) {
                InfiniteReaderImpl.getCurrent().updateDialog("Reintentando..");
                TransactionDataResult currentTxDataResult = m_readerCallback.onBrokenTransaction(request.getTransactionID());
                // Only a recovery result of 0 replaces the response; otherwise the original -2
                // response answers the card, which yields tag 199 EMV_OL_FAILED. Example: host -2,
                // recovery 0 with an approved record gives a response code 0, so the card gets
                // EMV_OL_SUCCESS_TC.
                if (currentTxDataResult.getResponseCode() == 0) {
                    response = processMobileResponseFromOnBrokenT(currentTxDataResult);
                }
            }

            // The reader receives the TLV bytes built from whichever response was kept.
            return buildResultForEMVProcessor(response);
        }

        /**
         * Re-encodes one TLV as hex text: tag hex, then two hex digits of the first length byte,
         * then value hex. Only the first length byte is read. Examples: length 8 gives "08", 10
         * gives "0a", 12 gives "0c", 28 gives "1c". A length byte above 127 is negative as a Java
         * byte, so String.valueOf gives text like "-127", which matches no branch and raises the
         * RuntimeException.
         */
        private String convertTLV(BerTlv item) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.convertTLV() ==");
                Log.d(TAG, "item( TAG ) : " + item.toString());
            }
            byte valor = item.getLengthBytes()[0];
            String integer = String.valueOf(valor);
            String newData = "";

            // A single decimal digit 0-9 is the same as its hex digit, so padding with "0" gives
            // the right two-digit hex.
            if (integer.length() == 1) {  // number between 0 to 9
                integer = "0" + integer;  //append zero in hex
                newData = item.getTag().toHexValue() + integer + item.getValueAsHexString();
            } else {
                if (valor == 10) {
                    newData = item.getTag().toHexValue() + "0a" + item.getValueAsHexString();
                } else {
                    // Values 11 to 15 turn into one hex letter, such as "b", and are padded to
                    // "0b"; values 16 and up already give two digits, such as "1c".
                    if (valor > 10) {
                        String hex = Integer.toHexString((int) valor);
                        if (hex.length() == 1) {
                            newData = item.getTag().toHexValue() + "0" + hex + item.getValueAsHexString();
                        } else {
                            newData = item.getTag().toHexValue() + hex + item.getValueAsHexString();
                        }
                    } else {
                        throw new RuntimeException(" ERROR convertTLV " + " item.tag = " + item.getTag());
                    }
                }
            }
            return newData;
        }

        /**
         * Reads tag 203 from the reader as an int and decides whether the result must be marked
         * for reversal; no message is sent to the host here.
         */
        @Override
        public void onConfirmOrReverseOnlineRequest(byte[] responseToCard) {

            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.onConfirmOrReverseOnlineRequest() ==");
            }
            BerTlv ttl = BerTlv.find(responseToCard, 203);
            int transactionResult
                    = EMVProcessorHelper.decodeInt(ttl.getValue());
            if (buildConfigDebug) {
                Log.d(TAG, "<-- transactionResult : " + transactionResult);
            }
            // Example: tag value 2 with an approved host result sets reverse, while value 2 after
            // a host code -1 does not; values 0, 1 and 129 never reverse.
            boolean reverse = transactionResult != 1
                    && transactionResult != 129
                    && transactionResult != 0
                    && result.getResponseCode() != -1;
            if (reverse) {
                if (buildConfigDebug) {
                    Log.d(TAG, "--> reverse? true");
                }
                // Transaction ID and amount are copied so the caller has what it needs to reverse,
                // and code -3 marks the request.
                result.setTransactionID(currentTxData.getTransactionID());
                result.setAmount(currentTxData.getAmount());
                result.setResponseCode(-3);
                result.setResponseCodeDescription("El lector solicitó que sea REVERSADA");
            } else {
                // On this path result is left exactly as the online step built it.
                Log.d(TAG, "By Business Rules, Confirm is not need it!!");
            }
        }

        /**
         * Fixed entry mode, terminal type and currency and country codes are set first; then each
         * card value is copied as hex from the TLV found by its decimal tag number in the reader's
         * bytes.
         */
        private void buildTransactionData(byte[] responseToCard) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.buildTransactionData() ==");
            }
            currentTxData.setPosEntryMode(2);
            currentTxData.setTerminalType("21");
            currentTxData.setTransactionCurrencyCode("0484");
            currentTxData.setTerminalCountryCode("0484");
            BerTlv tlv = BerTlv.find(responseToCard, 90);
            String rawPAN = tlv.getValueAsHexString();
            currentTxData.setRawPAN(rawPAN);
            tlv = BerTlv.find(responseToCard, 132);
            String aId = tlv.getValueAsHexString();
            currentTxData.setDedicatedFileName(aId);
            //9f26
            tlv = BerTlv.find(responseToCard, 40742);
            currentTxData.setAppCryptogram(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 40743);
            currentTxData.setCryptoInfoData(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 40758);
            currentTxData.setApplicationTransactionCounter(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 130);
            currentTxData.setApplicationInterchangeProfile(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 40759);
            currentTxData.setUnpredictableNumber(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 149);
            currentTxData.setTerminalVerificationResult(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 40720);
            currentTxData.setIssuerApplicationData(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 24372);
            currentTxData.setPanSequenceNumber(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 40756);
            currentTxData.setCVMResults(tlv.getValueAsHexString());
            tlv = BerTlv.find(responseToCard, 87);
            currentTxData.setTrackII(tlv.getValueAsHexString());
            tk2 = tlv.getValueAsHexString();
            //5f20
            tlv = BerTlv.find(responseToCard, 24352);
            // The cardholder name is the only value turned from hex into text before storing.
            String name = StringUtils.convertHexToString(tlv.getValueAsHexString());
            currentTxData.setCardHolderName(name);
            tlv = BerTlv.find(responseToCard, 24356);
            currentTxData.setExpirationDate(tlv.getValueAsHexString());
            // responseTlv must already have been set by buildTlv in onOnlineProcessingRequest.
            currentTxData.setTlv(responseTlv);
            if (buildConfigDebug) {
                Log.d(TAG, currentTxData.toString());
            }

        }

        /**
         * Tag 199 is added first, then the optional tags 145 and 113 (only on approval), and tag
         * 138 always last. Example: code -1 gives 199 "0001" and 138 "0000"; code 0 with non-empty
         * IAD and script gives 199 "0000", 145, 113 and 138 "3030".
         */
        private byte[] buildResultForEMVProcessor(MobileResponse response) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.buildResult() ==");
                Log.d(TAG, "response : " + response);
            }

            List<BerTlv> result = new ArrayList<BerTlv>();
            if (response.getResponseCode() == 0) {
                result.add(EMVProcessorHelper.createTlv(199,
                        EMV_OL_SUCCESS_TC));
                if (isSetIAD(response)) {
                    setIssuerAuthenticationData(result, response);
                }
                if (isSetIS(response)) {
                    setIssuerScriptData(result, response);
                }
            } else {
                switch (response.getResponseCode()) {
                    case -2:
                        result.add(EMVProcessorHelper.createTlv(199,
                                EMV_OL_FAILED
                        ));
                        break;
                    case -1:
                        result.add(EMVProcessorHelper.createTlv(199,
                                EMV_OL_SUCCESS_AAC
                        ));
                        break;
                    default:
                        result.add(EMVProcessorHelper.createTlv(199,
                                EMV_OL_INVALID
                        ));
                        break;
                }
            }
            // Authorisation response code: "00" when approved
            String status = (response.getResponseCode() == 0) ?
                    VALUE_TAG8C_OK : VALUE_TAG8C_NOT_OK;

            result.add(EMVProcessorHelper.createTlv(138, status));

            return BerTlv.listToByteArray(result);
        }

        /**
         * True for any value other than the empty string.
         */
        private boolean isSetIAD(MobileResponse response) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.isSetIAD() ==");
                Log.d(TAG, "--> " + !"".equals(response.getIssuerAuthenticationData()));
            }

            return !"".equals(response.getIssuerAuthenticationData());
        }

        /**
         * Like isSetIAD, true for any script value other than the empty string.
         */
        private boolean isSetIS(MobileResponse response) {
            Log.d(TAG, "getIssuerScript =>>" + response.getIssuerScript());
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.isSetIS() ==");
                Log.d(TAG, "--> " + !"".equals(response.getIssuerScript()));
            }

            return !"".equals(response.getIssuerScript());
        }

        private void setIssuerAuthenticationData(List<BerTlv> result, MobileResponse response) {
            Log.d(TAG, "== EMVProcessorCallbackInfinite.setSecondCryptogram() ==");

            String data = response.getIssuerAuthenticationData();
            // Every 'N' character is removed before the value goes into tag 145, for example
            // "N12AB" becomes "12AB".
            String iad = data.replaceAll("N", "");

            result.add(EMVProcessorHelper.createTlv(145, iad));
        }

        private void setIssuerScriptData(List<BerTlv> result, MobileResponse response) {
            Log.d(TAG, "== EMVProcessorCallbackInfinite.setIssuerScriptData() ==");

            // After removing 'N' characters, the first four characters are dropped and the rest
            // goes into tag 113. Example: "N71AB0102" becomes "71AB0102", then "0102".
            String issuerScriptData = response.getIssuerScript().replaceAll("N", "");
            String template71_71 = issuerScriptData.substring(4, issuerScriptData.length());
            Log.d(TAG, " issuerScriptData == >" + issuerScriptData);
            Log.d(TAG, " template71_71 == >" + template71_71);
            // An exception from createTlv is only logged, so the reply is built without tag 113
            // while the other tags remain.
            try {
                Log.d(TAG, " TAG_71_TEMPLATE == >" + template71_71);
                result.add(EMVProcessorHelper.createTlv(113, template71_71));

            } catch (Exception ex) {

                Log.d(TAG, " ERROR =>>");
                Log.d(TAG, " ERROR =>>" + ex.getMessage());
                ex.printStackTrace();
                
            }
            Log.d(TAG, " end.... EMVProcessorCallbackInfinite.setIssuerScriptData() >");
        }

        /**
         * Copies the card and transaction fields into result, marks it as not swiped and takes the
         * host response code. On code 0 the host description is parsed as PrintingInfo JSON for
         * the receipt fields; otherwise the description is stored as-is. The recovery path calls
         * this a second time, overwriting the first values.
         */
        private void buildTransactionDataResult(MobileResponse response) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.buildTransactionDataResult() ==");
            }
            result.setAmount(currentTxData.getAmount());
            result.setCardHolderName(currentTxData.getCardHolderName());
            result.setFeeAmount(currentTxData.getFeeAmount());
            result.setMaskedPAN(currentTxData.getMaskedPAN());
            result.setPosEntryMode(currentTxData.getPosEntryMode());
            result.setTransactionID(currentTxData.getTransactionID());
            result.setARQC(currentTxData.getAppCryptogram());
            result.setSwiped(false);
            result.setExpirationDate(currentTxData.getExpirationDateEx());
            result.setAID(currentTxData.getAID());
            result.setResponseCode(response.getResponseCode());
            if (result.getResponseCode() == 0) {
                InfiniteReaderImpl.getCurrent().updateDialog("APROBADA");

                PrintingInfo printingInfo = new PrintingInfo();
                // On approval the description holds JSON, not display text.
                printingInfo.fromJSON(response.getDescription());

                result.setAuthorizationNumber(response.getAuthorizationNumber());
                result.setIssuerName(printingInfo.getIssuerName());
                result.setTracingNumber(printingInfo.getTracingNumber());
                result.setProductName(printingInfo.getProductName());
                result.setProductType(printingInfo.getProductType());
                result.setBatNumberInternal(printingInfo.getBatNumberInternal());

            } else {
                InfiniteReaderImpl.getCurrent().updateDialog("RECHAZADA");
                result.setResponseCodeDescription(response.getDescription());
            }
        }

        /**
         * Returns the field itself, so the caller sees later changes made by the callbacks.
         */
        public TransactionData getCurrentTxData() {
            return currentTxData;
        }

        /**
         * The outer class reads this after initEMVProcessing, including any -3 set by
         * onConfirmOrReverseOnlineRequest.
         */
        public TransactionDataResult getResult() {
            return result;
        }

        /**
         * Rebuilds a MobileResponse from the recovery result. Code 0 means its description is
         * AuthDetailList JSON whose record under key "1" decides: status "APROBADA" keeps code 0
         * and copies printing info and authorization number; any other status sets code -1 with
         * that status as description. A non-zero recovery code is copied with its description.
         */
        private MobileResponse processMobileResponseFromOnBrokenT(TransactionDataResult currentTxDataResult) {
            if (buildConfigDebug) {
                Log.d(TAG, "== .processMobileResponseFromOnBrokenT() ==");
            }
            MobileResponse result = new MobileResponse();
            AuthDetailList autListResult;
            AuthDetail lastRecord;

            result.setResponseCode(currentTxDataResult.getResponseCode());

            if (result.getResponseCode() == 0) {

                autListResult = new AuthDetailList();
                autListResult.fromJSON(currentTxDataResult.getResponseCodeDescription());

                // Emptiness is checked on the ordered list, while the record is fetched from the
                // map under key "1".
                if (autListResult.getOrderedList().size() > 0) {

                    lastRecord = (AuthDetail) autListResult.getList().get("1");

                    if ("APROBADA".equals(lastRecord.getStatusDescription())) {

                        result.setDescription(lastRecord.getPrintingInfo());
                        result.setAuthorizationNumber(lastRecord.getAuthorizationNumber());

                    } else {

                        result.setDescription(lastRecord.getStatusDescription());
                        result.setResponseCode(-1);
                    }
                }
            } else {
                result.setDescription(currentTxDataResult.getResponseCodeDescription());
            }

            // Rebuilding result here means the outer class gets the recovered values rather than
            // those from the -2 response.
            buildTransactionDataResult(result);

            return result;
        }

        /**
         * Clears the Ez field to an empty string; receivedBytes is not read.
         */
        private void processIfIsChapterX(byte[] receivedBytes) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.processIfIsChapterX() ==");
            }

            currentTxData.setEz("");
        }

        /**
         * Parses the reader's bytes into TLVs and joins each one's convertTLV text with no
         * separator; any item convertTLV rejects makes the whole online step throw.
         */
        private String buildTlv(byte[] data) {
            if (buildConfigDebug) {
                Log.d(TAG, "== EMVProcessorCallbackInfinite.buildTlv() ==");
                Log.d(TAG, "data : " + data.length);
            }
            List<BerTlv> result = BerTlv.createList(data);
            StringBuilder sb = new StringBuilder();
            for (BerTlv item : result) {
                String newData = convertTLV(item);
                sb.append(newData);
            }
            return sb.toString();
        }
    }
}
