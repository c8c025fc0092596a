package com.sf.upos.reader.idtech;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.app.Activity;
import android.util.Log;

import com.zallatia.unipay.usb.UniPayReader;
import com.zallatia.unipay.usb.UniPayReaderMsg;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.kernel.IDTechTransaction;

/**
 * Clase encargada de gestionar transacciones con el lector IdTech UniPay por USB
 * usando com.zallatia.unipay.usb.UniPayReader
 */
public class UniPayReaderUsb implements IUniPayReader, UniPayReaderMsg {

    private static final String TAG = UniPayReaderUsb.class.getSimpleName();

    /**
     * This flag is static, so it applies to every instance. It must be set before construction to
     * log initializeReader.
     */
    private static boolean buildConfigDebug = false;

    public static void setBuildConfigDebug(boolean buildConfigDebug) {
        UniPayReaderUsb.buildConfigDebug = buildConfigDebug;
    }

    private final Activity context;

    private UniPayReader myUniPayReader = null;
    private Boolean isReaderConnected = false;
    private volatile int errorCode;
    private String errorDescription;
    private String commandResponse;

    private String xmsrData = null;
    private byte[] msrData = null;
    private byte[] flag = null;
    private volatile boolean keepGoing;

    public UniPayReaderUsb(Activity context) {
        this.context = context;
        initializeReader();
    }

    @Override
    public boolean isReaderConnected() {
        return isReaderConnected;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    @Override
    public String getCommandResponse() {
        return commandResponse;
    }

    /**
     * Inicializa el lector
     */
    private void initializeReader() {
        if (buildConfigDebug) {
            Log.d(TAG, "== initializeReader() ==");
        }

        // Any existing reader is closed before a new one is created, so only one instance monitors
        // the device.
        if (myUniPayReader != null) {
            myUniPayReader.close();
            myUniPayReader = null;
        }
        myUniPayReader = new UniPayReader(this, context);
        // Monitoring leads to onDeviceReady, which opens the reader.
        myUniPayReader.startMonitorDevice();

    }



    // Implementacion de metodos que se definen en IUniPayReader
    /******************************************************************************************************************************/


    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @return el fabricante
     */
    @Override
    public String getInfoManufacture() {
        if (buildConfigDebug) {
            Log.d(TAG, "== getInfoManufacture() ==");
        }
        return myUniPayReader.getInfoManufacture();
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @return el modelo
     */
    @Override
    public String getInfoModel() {
        if (buildConfigDebug) {
            Log.d(TAG, "== getInfoModel() ==");
        }
        return myUniPayReader.getInfoModel();
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @return la version del SDK usado
     */
    @Override
    public String getSDKVersionInfo() {
        if (buildConfigDebug) {
            Log.d(TAG, "== getSDKVersionInfo() ==");
        }
        return myUniPayReader.getSDKVersionInfo();
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     */
    @Override
    public void registerListen() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     */
    @Override
    public void unregisterListen() {
        if (buildConfigDebug) {
            Log.d(TAG, "== unregisterListen() ==");
        }
        // The close result is only logged, and isReaderConnected is cleared.
        int closeResult = myUniPayReader.close();
        isReaderConnected = false;
        if (buildConfigDebug) {
            Log.d(TAG, "closeResult --> " + myUniPayReader.getErrorCodeInfo(closeResult));
        }
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @param fileNameWithPath
     */
    @Override
    public void setXMLFileNameWithPath(String fileNameWithPath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @param flagInStructConfigParameters
     */
    @Override
    public void loadingConfigurationXMLFile(boolean flagInStructConfigParameters) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @return Informacion de la version del archivo de configuracion
     */
    @Override
    public String getXMLVersionInfo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @param Data
     * @return error de un comando
     */
    @Override
    public String getErrorCode(byte[] Data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @return True si se activo el swipe
     */
    @Override
    public boolean startSwipeCard() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     */
    @Override
    public void stopSwipeCard() {
        if (buildConfigDebug) {
            Log.d(TAG, "== stopSwipeCard() ==");
        }
        myUniPayReader.stopSwipeCard();
    }


    /**
     * Se implementa el metodo definido en IUniPayReader.
     */
    @Override
    public void release() {
        if (buildConfigDebug) {
            Log.d(TAG, "== release() ==");
        }
        // This stops device monitoring only. Closing the reader is done in unregisterListen.
        myUniPayReader.stopMonitorDevice();
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     */
    @Override
    public void sendCommandGetSerialNumber() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @return True si se habilito el lector de banda en el lector
     */
    @Override
    public boolean sendCommandEnableSwipingMSRCard() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @return True su se corto el swipe
     */
    @Override
    public boolean sendCommandCancelSwipingMSRCard() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     */
    @Override
    public boolean turnOnReader() {
        if (buildConfigDebug) {
            Log.d(TAG, "== turnOnReader() ==");
        }

        // Cabecera para esperar que se inserte la tarjeta
        IDTechHALReaderImpl.getCurrent().updateDialog("Inserte la Tarjeta por favor");
        try {
            Log.i(TAG, "5000 miliseg sleep");
            // This blocks the calling thread for 5 seconds after the insert-card prompt, before
            // the ICC is powered on. An interrupt is only logged.
            Thread.sleep(5000);
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }

        Log.i(TAG, "go on.. ");

        byte[] byteResultPowerOn = myUniPayReader.sendCommandPowerOnICC();

        // The error code starts at -1 and only an ACKed, well-formed reply sets it to 0. The
        // return value is derived from that.
        setErrorCode(-1);
        setErrorDescription("");
        if (byteResultPowerOn == null) {
            setErrorDescription("Unable to start the ICC");
        } else { /* Verify if the length of the response is correct */
            if (checkDataLength(byteResultPowerOn) == true) {
                // Byte 3 is the status byte. 0x06 (ACK) means success and 0x15 (NAK) means the
                // reader reports an error. Any other value is treated as an unknown failure.
                if (0x06 == byteResultPowerOn[3]) {
                    setErrorCode(0);
                    if (buildConfigDebug) {
                        // The ATR follows a 4-byte header (STX, two length bytes, status) and
                        // precedes a 3-byte trailer. For example, a 20-byte frame gives a 13-byte
                        // ATR starting at index 4.
                        byte[] resATR = new byte[byteResultPowerOn.length - 7];
                        System.arraycopy(byteResultPowerOn, 3 + 1, resATR, 0, byteResultPowerOn.length - 7);
                        Log.d(TAG, "ATR: <" + getHexStringFromBytes(resATR) + ">");
                    }
                } else if (0x15 == byteResultPowerOn[3]) {
                    Log.e(TAG, "Power on ICC Failed.\nError Info: "
                            + myUniPayReader.getErrorCode(byteResultPowerOn));
                    setErrorDescription(myUniPayReader.getErrorCode(byteResultPowerOn));
                } else {
                    Log.e(TAG, "Power on ICC Failed.");
                    setErrorDescription("No fue posible encender el lector de chip");
                }
            } else {
                setErrorCode(-1);
                Log.e(TAG, "No fue posible encender el lector de chip. Response length error.");
                setErrorDescription("No fue posible encender el lector de chip.");
            }
        }
        return getErrorCode() == 0;
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @return True si se apago el lector correctamente
     */
    @Override
    public boolean turnOffReader() {
        if (buildConfigDebug) {
            Log.d(TAG, "== turnOffReader() ==");
        }
        byte[] byteResultPowerOff = myUniPayReader.sendCommandPowerOffICC();
        setErrorCode(-1);
        setErrorDescription("");
        if (byteResultPowerOff == null) {
            setErrorDescription("Unable to stop ICC");
        } else {
            if (checkDataLength(byteResultPowerOff) == true) {
                if (0x06 == byteResultPowerOff[3]) {
                    setErrorCode(0);
                } else if (0x15 == byteResultPowerOff[3]) {
                    Log.e(TAG, "Power off ICC Failed.Error Info: "
                            + myUniPayReader.getErrorCode(byteResultPowerOff));
                    setErrorDescription("No fue posible apagar correctamente el lector");
                } else {
                    setErrorDescription("No fue posible apagar correctamente el lector");
                }
            } else {
                Log.e(TAG, "Power off ICC Failed. Resp length error.");
                setErrorDescription("Fallo el apagado del lector de chip");
            }
        }
        return getErrorCode() == 0;
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @param command
     * @return el resultado del envio del comando
     */
    @Override
    public boolean sendCommandExchangeAPDUPlaintext(byte[] command) {
        if (buildConfigDebug) {
            Log.d(TAG, "== sendCommandExchangeAPDUPlaintext() ==");
            Log.d(TAG, "apdu.length --> " + command.length);
        }
        byte[] byteResultExchangeAPDU = myUniPayReader.sendCommandExchangeAPDUPlaintext(command);

        setErrorCode(-1);
        setErrorDescription("");

        if (byteResultExchangeAPDU == null) {
             setErrorDescription("No fue posible establecer comunicacion con el lector de tarjetas");
        } else {
            if (checkDataLength(byteResultExchangeAPDU) == true) {
                if (0x06 == byteResultExchangeAPDU[3]) {
                    setErrorCode(0);
                    // The R-APDU sits after a 5-byte header and before a 3-byte trailer. For
                    // example, a 13-byte frame yields a 5-byte R-APDU taken from indexes 5 to 9.
                    byte[] resAPDU = new byte[byteResultExchangeAPDU.length - 8];
                    System.arraycopy(byteResultExchangeAPDU, 5, resAPDU, 0, byteResultExchangeAPDU.length - 8);
                    if (buildConfigDebug) {
                        Log.d(TAG, "Exchange APDU Plaintext Succeed. \nR-APDU Plaintext: <"
                                + getHexStringFromBytes(resAPDU) + ">");
                    }
                    // commandResponse is only replaced on success or recovery. On a failure it
                    // keeps the previous command's value, so read it only when this method
                    // returned true.
                    commandResponse = getHexStringFromBytes(resAPDU).toUpperCase();
                } else if (0x15 == byteResultExchangeAPDU[3]) {
                    Log.e(TAG, "Exchange APDU Plaintext Failed.\nError Info: "
                            + myUniPayReader.getErrorCode(byteResultExchangeAPDU));
                } else {
                    Log.e(TAG, "Exchange APDU Plaintext Failed. Unknown reason");
                     setErrorDescription("La respuesta del lector, fue incorrecta");
                }
            } else {
                Log.e(TAG, "Exchange APDU Plaintext Failed. Resp length error");
                setErrorDescription("La respuesta recibida fue incorrecta");

                try {
                    // When the length check fails, the response is still recovered from the raw
                    // frame. The command then counts as successful if the trim below succeeds.
                    commandResponse = getHexStringFromBytes(byteResultExchangeAPDU).toUpperCase();
                    // This drops the same 5-byte header and 3-byte trailer, counted in hex
                    // characters (2 per byte). A frame too short for this throws, and the catch
                    // leaves the error code at -1.
                    commandResponse = commandResponse.substring(10, commandResponse.length() - 6);
                    setErrorCode(0);
                    if (buildConfigDebug) {
                        Log.d(TAG, "Recovering, from Length Error");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "" + ex.getMessage());
                }
            }
        }

        if (buildConfigDebug) {
            Log.d(TAG, "result --> " + commandResponse);
        }

        return getErrorCode() == 0;
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @param flag
     */
    @Override
    public void setVerboseLoggingEnable(boolean flag) {
        if (buildConfigDebug) {
            Log.d(TAG, "== setVerboseLoggingEnable() ==");
        }
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * @param structConfigParameters
     */
    @Override
    public void connectWithProfile(StructConfigParameters structConfigParameters) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     * Inicia la funcion swipe, realiza las acciones que se definan despues de llegar la informacion.
     * @param transaction
     * @return True si logro leer los datos
     * @see IDTechTransaction
     */
    @Override
    public boolean swipeCard(IDTechTransaction transaction) {
        if (buildConfigDebug) {
            Log.d(TAG, "== swipeCard() ==");
        }

        // Waiting is skipped when enabling fails, but the result is still processed so the
        // transaction gets the error.
        if (enableSwipingMSRCard()) { // Se enciende lector
            waitUntilCardIsSwiped(transaction, 20); // espera hasta que se deslice la tarjeta
        }
        processSwipingCardResult(transaction); // Procesa trackings
        return errorCode == 0;
    }


    // Implementacion de metodos que se definen en UniPayReaderMsg
    /*******************************************************************************************************************/
    /**
     * Se implementa el metodo definido en UniPayReaderMsg.
     * Recibe el mensaje de que se inicializo el lector.
     */
    @Override
    public void onDeviceReady() {
        if (buildConfigDebug) {
            Log.d(TAG, "== onDeviceReady() ==");
        }
        // The reader is opened here, once monitoring reports the device ready, not in the
        // constructor.
        int openResult = myUniPayReader.open();
        if (buildConfigDebug) {
            Log.d(TAG, "openResult --> " + myUniPayReader.getErrorCodeInfo(openResult));
        }
        // Only an open result of 1 marks the reader as connected. Any other value leaves the flag
        // false.
        isReaderConnected = (1 == openResult);
    }

    /**
     * Se implementa el metodo definido en UniPayReaderMsg.
     * Recibe un error desde el lector.
     * @param errorFlag
     */
    @Override
    public void onDeviceError(byte errorFlag) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onDeviceError() ==");
        }
        // Error flags 1 and 2 are only logged. Flag 3 also clears isReaderConnected. None of them
        // change the error code.
        if (1 == errorFlag) {
            if (buildConfigDebug) {
                Log.d(TAG, "Not Found UniPay USB device.");
            }
        }
        if (2 == errorFlag) {
            if (buildConfigDebug) {
                Log.d(TAG, "Device No Permission.");
            }
        }
        if (3 == errorFlag) {
            isReaderConnected = false;
            if (buildConfigDebug) {
                Log.d(TAG, "UniPay Device Unplugged.");
            }
        }
    }

    /**
     * Se implementa el metodo definido en UniPayReaderMsg.
     * Recibe un mensaje que indica que el lector de banda está listo para su uso.
     */
    @Override
    public void onReceiveMsgToSwipeCard() {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgToSwipeCard() ==");
        }
    }

    /**
     * Se implementa el metodo definido en UniPayReaderMsg.
     * Recibe datos provenientes desde el lector.
     * @param flagOfCardData
     * @param cardData
     */
    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgCardData() ==");
            Log.d(TAG, "flagOfCardData --> " + flagOfCardData);
            Log.d(TAG, "CardData length --> " + cardData.length);
        }

        // Bit 2 (mask 0x04) of the flag selects the branch. Both branches keep the flag and treat
        // the card data as text for the track parser.
        byte cardDataFlagType = (byte) (flagOfCardData & (byte) 0x04);
        if (cardDataFlagType == 0x00) { // Bit 2 = 0
            // Flag 0x02 with 0x15 at index 2 and 0x03 as the last byte is an error frame from the
            // reader.
            if ((0x02 == flagOfCardData) && (0x15 == cardData[2])
                    && ((byte) 0x03 == cardData[cardData.length - 1])) {
                xmsrData = null;
                // The flag is put back in front of the card data so the full frame is passed to
                // getErrorCode.
                byte[] rsp = new byte[cardData.length + 1];
                System.arraycopy(cardData, 0, rsp, 1, cardData.length);
                rsp[0] = flagOfCardData;
                Log.e(TAG, "Swipe MSR card Error Info: "
                        + myUniPayReader.getErrorCode(rsp) + "\n" + getHexStringFromBytes(rsp));
                // Returning here leaves keepGoing false, so a waiting swipe keeps polling until
                // its timeout.
                return;
            } else {
                flag = new byte[1];
                flag[0] = flagOfCardData;
                xmsrData = new String(cardData);
            }
        } else if (cardDataFlagType == 0x04) { // Bit 2 = 1
            flag = new byte[1];
            flag[0] = flagOfCardData;
            xmsrData = new String(cardData);
        }

        msrData = new byte[cardData.length];
        System.arraycopy(cardData, 0, msrData, 0, cardData.length);
        // Parsing happens before keepGoing is set, so when the wait loop ends the parsed tracks or
        // the parse error are already in place.
        parseMSRValue(xmsrData);
        // Setting this ends the wait loop in waitUntilCardIsSwiped.
        keepGoing = true;
    }

    /**
     * Convierte un arreglo de bytes a su representacion hexadecimal.
     * @param data
     * @return representacion en Hexadecimal, o null si el arreglo esta vacio
     */
    private String getHexStringFromBytes(byte[] data) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getHexStringFromBytes() ==");
        }

        // An empty array gives null, not an empty string. Callers that call toUpperCase on the
        // result would then fail.
        if (data.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The mask makes the byte unsigned, and a single digit is padded. For example, byte -1
            // becomes "ff" and 0x0A becomes "0a".
            int value = data[i] & 0xff;
            String hvar = Integer.toHexString(value);
            if (hvar.length() == 1) {
                hvar = "0" + hvar;
            }
            stringBuilder.append(hvar);
        }
        return stringBuilder.toString();
    }

    /**
     * Verifica el formato y la longitud de una respuesta del lector.
     * @param buff
     * @return True si la respuesta inicia con 0x02, termina con 0x03 y su longitud coincide con la indicada
     */
    private boolean checkDataLength(byte[] buff) {
        if (buildConfigDebug) {
            Log.d(TAG, "== checkDataLength() ==");
        }

        boolean isPass = false;
        short length;
        // A reply frame must start with 0x02 (STX) and end with 0x03 (ETX). Frames of 6 bytes or
        // fewer are rejected before the length field is read.
        if ((0x02 == buff[0]) && (0x03 == buff[buff.length - 1])) {
            if (buff.length > 6) {
                // The length field is little-endian: buff[1] is the low byte and buff[2] the high
                // byte. The frame holds that many bytes plus 6 framing bytes. For example,
                // buff[1]=0x05 and buff[2]=0x00 give length 5, so the frame must be exactly 11
                // bytes.
                length = (short) ((((short) (buff[2] << 8)) & 0xFF00) | (buff[1] & 0xFF));
                if (buff.length == (length + 6)) {
                    isPass = true;
                }
            }
        }

        if (buildConfigDebug) {
            Log.d(TAG, "checkDataLenghtResult ? " + isPass);
        }

        return isPass;
    }

    /**
     * Encender lector de banda
     * @return True si habilito el lector de banda
     */
    private boolean enableSwipingMSRCard() {
        // These are set first so that every return path that fails leaves error code -1 with this
        // description. The success path clears only the description, and the wait loop resets the
        // code.
        errorCode = -1;
        errorDescription = "No fue posible encender el lector de banda";
        if (buildConfigDebug) {
            Log.d(TAG, "== enableSwipingMSRCard() ==");
        }

        byte[] byteResultSwipe = myUniPayReader.sendCommandEnableSwipingMSRCard();

        if (byteResultSwipe != null) {
            if (true == checkDataLength(byteResultSwipe)) {
                if (0x06 == byteResultSwipe[3]) {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Enable Swiping MSR Card Succeed. Please swipe the card.");
                        Log.d(TAG, "isSwipeCardRunning() --> " + myUniPayReader.isSwipeCardRunning());
                    }
                    // Only when the command is ACKed and the SDK starts swipe mode does this count
                    // as enabled.
                    if (true == myUniPayReader.startSwipeCard()) {
                        if (buildConfigDebug) {
                            Log.d(TAG, "swipeReaderListener --> " + myUniPayReader.isSwipeCardRunning());
                        }
                        errorDescription = "";
                        return true;
                    } else {
                        if (buildConfigDebug) {
                            Log.d(TAG, "cannot startSwipeCard");
                        }
                    }
                } else if (0x15 == byteResultSwipe[3]) {
                    if (buildConfigDebug) {
                        Log.d(TAG, "Enable Swiping MSR Card Failed."
                                + "Error Info: " + myUniPayReader.getErrorCode(byteResultSwipe));
                    }
                }
            }
        } else {
            if (buildConfigDebug) {
                Log.d(TAG, "failed to enable swiping MSR card.");
            }
        }
        return false;
    }

    /**
     * Esperar a que se deslice la tarjeta
     */
    private void waitUntilCardIsSwiped(IDTechTransaction transaction, int timeOutCicle) {
        if (buildConfigDebug) {
            Log.d(TAG, "== waitUntilCardIsSwiped() ==");
        }

        int nn = 0;
        keepGoing = false;
        // errorCode is reset to 0 here, overriding the -1 that enableSwipingMSRCard left on
        // success.
        errorCode = 0;
        // The loop ends when card data arrives (keepGoing), when a parse failure makes errorCode
        // non-zero, or when the cycle count is reached.
        while ((!keepGoing) && (errorCode == 0)) {
            nn = nn + 1;
            if (buildConfigDebug) {
                Log.d(TAG, "waiting for card is swiped..");
            }

            try {
                // Each cycle sleeps 500 ms, so the 20 cycles used by swipeCard give about 10
                // seconds.
                Thread.sleep(500);

                if (nn >= timeOutCicle) {
                    transaction.setErrorDescription("No se ha leido ninguna tarjeta");
                    // A timeout is reported on the transaction and in errorCode through code -2.
                    transaction.setErrorCode(-2);
                    errorCode = -2;
                    errorDescription = "No se ha leido ninguna tarjeta";
                    return;
                }

            } catch (InterruptedException e) {
                // An interrupt does not end the wait. The count still advances, and the timeout
                // still ends the loop.
                transaction.setErrorCode(-1);
                transaction.setErrorDescription(e.getMessage());
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * Finaliza el modo motrar informacion del swipe y la recibe en caso de haberse realizado con exito
     *
     * @param transaction
     */
    private void processSwipingCardResult(IDTechTransaction transaction) {

        if (buildConfigDebug) {
            Log.d(TAG, "== processSwipingCardResult() ==");
        }

        // Swipe mode is stopped and cancelled even when enabling failed, so the reader is never
        // left waiting for a card.
        if (myUniPayReader != null) {
            myUniPayReader.stopSwipeCard();
            myUniPayReader.sendCommandCancelSwipingMSRCard();
        }

        // With errorCode 0, the transaction receives whatever TrackParser currently holds.
        if (errorCode == 0) {
            transaction.setCHN(TrackParser.getCardHolderName());
            transaction.setExpDate(TrackParser.getExpirationDate());
            transaction.setPan(TrackParser.getPersonalAccountNumber());
            transaction.setServiceCode(TrackParser.getServiceCode());
            transaction.setTrackII(TrackParser.getTrackII());
        } else {
            transaction.setErrorCode(errorCode);
            transaction.setErrorDescription(errorDescription);
        }
    }

    /**
     * Interpreta la informacion recibida por el lector
     */
    private void parseMSRValue(String EMSRValue) {
        if (buildConfigDebug) {
            Log.d(TAG, "== setEMSRValues() ==");
            Log.d(TAG, "EMSRValue length --> " + (EMSRValue == null ? 0 : EMSRValue.length()));
        }
        try {
            TrackParser.parseCardData(EMSRValue);
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
            // A parse failure becomes error code -1 with the exception message. This also stops
            // the wait loop.
            errorCode = -1;
            errorDescription = ex.getMessage();
        }
    }

    /**
     * Se implementa el metodo definido en IUniPayReader.
     */
    @Override
    public boolean startAutoConfig(HALReaderCallback callback, int timeout) {
        throw new UnsupportedOperationException("Operation Not supported");
    }

}
