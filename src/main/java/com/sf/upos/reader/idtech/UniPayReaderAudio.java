/*
 * Wraps the callback-driven UniPayReader SDK in blocking calls for card reading, ICC power, APDU
 * exchange, serial-number lookup and audio auto-configuration. The constructor opens the profile
 * database and builds the SDK reader with this object as its listener. It then either connects
 * with a stored auto-config profile or loads the XML configuration from a raw resource. Each
 * blocking call clears the shared signals, sends a command, then sleeps in a loop until a listener
 * callback sets keepGoing or a non-zero errorCode, or until its own attempt limit sets -2. Results
 * come back through shared fields: commandResponse, serialNumber, errorCode, errorDescription and
 * TrackParser's parsed track data.
 */
package com.sf.upos.reader.idtech;

import IDTech.MSR.XMLManager.StructConfigParameters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.zallatia.unipay.Common;
import com.zallatia.unipay.UniPayReader;
import com.zallatia.unipay.UniPayReaderMsg;
import com.sf.upos.reader.HALReaderCallback;
import com.sf.upos.reader.idtech.kernel.IDTechTransaction;
import com.sf.upos.reader.idtech.kernel.ProfileDatabase;
import com.sf.upos.reader.idtech.kernel.UtilsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both as the IUniPayReader facade used by callers and as the UniPayReaderMsg listener
 * handed to the SDK, so the SDK callbacks write straight into the same fields that the blocking
 * methods poll.
 */
public class UniPayReaderAudio  implements IUniPayReader, UniPayReaderMsg {

    private static final String TAG = UniPayReaderAudio.class.getSimpleName();
    /**
     * Supplies the SDK constructor, raw resources, the app's private files directory and the
     * profile database context.
     */
    private final Activity myActivity;
    
    /**
     * File name used for the private copy of the raw XML configuration made by
     * getXMLFileFromRawEx, whose full path is handed to the SDK during auto-configuration.
     */
    private static final String DEFAULT_RAW_FILE = "idt_unimagcfg_default.xml";

    // Framing bytes of the reader responses
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    /**
     * In command replies an ACK at index 3 marks success; an ACK at index 0 followed by 0x56 marks
     * boot loader mode.
     */
    private static final byte ACK = 0x06;
    /**
     * A NAK at index 3 of a command reply, or at index 2 of swiped card data, is treated as a
     * reader-reported failure.
     */
    private static final byte NAK = 0x15;

    /**
     * Replaced by initializeReader; the informational getters and release check it for null, but
     * the power, APDU, serial, swipe and auto-config methods dereference it directly.
     */
    private UniPayReader myUniPayReader = null;
    /**
     * Cleared by the result, failure, timeout and disconnect callbacks; case 201 of
     * onReceiveMsgCommandResult only starts swiping while it is false.
     */
    private boolean isWaitingForCommandResult = false;
    /**
     * Human-readable outcome written by the callbacks; the wait loops do not read it, so it
     * carries no success or failure signal.
     */
    private String statusText = null;
    /**
     * Static, so one call to setBuildConfigDebug turns the debug logging on or off for every
     * instance.
     */
    private static boolean buildConfigDebug;
    /**
     * Swiped card data as text, handed to TrackParser; most callbacks reset it to null.
     */
    private String xmsrData = null;
    private String serialNumber;
    /**
     * Raw copy of whichever arrived last, card data or a command reply, so a later command result
     * overwrites swiped bytes.
     */
    private byte[] msrData = null;
    /**
     * One-element array holding the flag byte of the last accepted card data.
     */
    private byte[] flag = null;
    /**
     * Cached connection state, set only by onReceiveMsgConnected and onReceiveMsgDisconnected.
     */
    private Boolean isReaderConnected = false;
    /**
     * Completion signal for the wait loops: resetReaderVariables sets it false, and a callback
     * sets it true once the awaited reply or profile connection has arrived.
     */
    private boolean keepGoing;
    /**
     * 0 means success; the codes that are set are listed on setErrorCode. Any non-zero value also
     * ends a wait loop.
     */
    private int errorCode;
    private String errorDescription;
    /**
     * Hex text of the last R-APDU, filled by case 104 of onReceiveMsgCommandResult and reset to ""
     * before each command.
     */
    private String commandResponse;
    String strProgressInfo = "";
    /**
     * Copied from beginTime by the auto-config callbacks, so the "auto config last" figure is
     * measured from the same start as the connection time.
     */
    private long beginTimeOfAutoConfig = 0;
    /**
     * Set when the SDK reports it is starting to connect; onReceiveMsgConnected reports the
     * elapsed time since then.
     */
    private long beginTime = 0;
    /**
     * Last auto-config progress percentage; zero tells onReceiveMsgConnected that no auto-config
     * preceded the connection, and it is reset to zero after that message is built.
     */
    private int percent = 0;
    /**
     * Profile used by doConnectUsingProfile, taken from the database at start-up or from a
     * completed auto-config.
     */
    private StructConfigParameters profile = null;
    private final ProfileDatabase profileDatabase;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this object must be
     * created on a thread that has one; posted runnables run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Read once in the constructor and decides whether initializeReader connects with a stored
     * profile or loads the raw XML configuration.
     */
    private boolean isUseAutoConfigProfileChecked = false;
    /**
     * Needed only by validSerialNumber, to turn the hex serial reply into text.
     */
    private final UtilsHelper utilsHelper;

    /**
     * Static setter, so the switch applies to every instance, including ones already created.
     */
    public static void setBuildConfigDebug(boolean buildConfigDebug) {
        UniPayReaderAudio.buildConfigDebug = buildConfigDebug;
    }

    /**
     * The database must be opened and read before initializeReader, because initializeReader takes
     * the stored flag and profile from it; resource is the raw XML configuration resource id.
     */
    public UniPayReaderAudio(Activity activity, int resource)
    {
        myActivity = activity;
        profileDatabase = new ProfileDatabase(myActivity.getBaseContext());
        profileDatabase.initializeDB();
        isUseAutoConfigProfileChecked = profileDatabase.getIsUseAutoConfigProfile();
        initializeReader(resource);
        utilsHelper = new UtilsHelper(activity);
    }


    /**
     * Builds a fresh SDK reader and registers this object for its callbacks. With the
     * stored-profile flag set, it connects only if the database yields a profile; otherwise
     * nothing is loaded or connected. Without the flag, it pushes the raw XML configuration to the
     * reader.
     */
    private void initializeReader(int resource) {
        Log.d(TAG, "== initializeReader() ==");
        Log.d(TAG, "--> myUniPayReader != null ? " + (myUniPayReader != null));

        // Unregisters and releases any earlier reader first, so two SDK instances never deliver
        // callbacks to this object at once.
        if (myUniPayReader != null) {
            myUniPayReader.unregisterListen();
            myUniPayReader.release();
            myUniPayReader = null;
        }

        // Passing this registers the class as the UniPayReaderMsg listener, which is how all the
        // onReceiveMsg callbacks below reach it.
        myUniPayReader = new UniPayReader(this, myActivity);
        myUniPayReader.setVerboseLoggingEnable(true);

        //register listen
        myUniPayReader.registerListen();

        Log.d(TAG, "--> myUniPayReader.registerListen().. ok");

        //check user profile first
        if (isUseAutoConfigProfileChecked) {
            // load profile from db - then start connect with profile immediately
            if (profileDatabase.updateProfileFromDB()) {
                // get profile
                this.profile = profileDatabase.getProfile();
                // Posting defers doConnectUsingProfile, with its one-second sleep, to the
                // handler's looper instead of running it inside the constructor.
                handler.post(doConnectUsingProfile);
            }
        } else {
            if (getConfigurationFileFromRaw(resource)) {
                Log.d(TAG, "--> Archivo Cargado");
            } else {
                Log.d(TAG, "--> Archivo No Cargado");
            }
        }
    }


    /**
     * Thin wrapper that returns whether IDTechLoadProfile accepted the configuration from the
     * given resource.
     */
    private boolean getConfigurationFileFromRaw(int resource) {
        boolean result;
        String filename = DEFAULT_RAW_FILE;
        result = getXMLFileFromRaw(filename, resource);
        return result;
    }

    /*
    Loads configuration file from raw resource.
     */
    private boolean getXMLFileFromRaw(String filename, int resource) {

        Log.d(TAG, "== getXMLFileFromRaw() ==");

        Log.d(TAG, "filename -> " + filename);

        boolean result = false;

        //set configuration file to audio reader
        IDTechLoadProfile loadProfile   = new IDTechLoadProfile();

        if(loadProfile.loadProfile(myUniPayReader,myActivity, resource)) {
            result = true;
            Log.d(TAG, "--> Reader IdTech Archivo Cargado Correctamente.");
        } else {
            Log.d(TAG, "--> Reader IdTech Archivo No Cargado Correctamente.");
        }

        return result;
    }


    /**
     * Holds the R-APDU hex left by the last sendCommandExchangeAPDUPlaintext, or "" if no reply
     * has set it since the last reset.
     */
    @Override
    public String getCommandResponse() {
        return commandResponse;
    }

    @Override
    public String getInfoManufacture() {
        if (buildConfigDebug) {
            Log.d(TAG, "== getInfoManufacture() ==");
        }

        // Returns a fixed message instead of throwing when the reader has not been created.
        return myUniPayReader != null ? myUniPayReader.getInfoManufacture() : "Reader is not initiated";
    }

    @Override
    public String getInfoModel() {
        if (buildConfigDebug) {
            Log.d(TAG, "== getInfoModel() ==");
        }

        return myUniPayReader != null ? myUniPayReader.getInfoModel() : "Reader is not initiated";
    }

    @Override
    public String getSDKVersionInfo() {
        if (buildConfigDebug) {
            Log.d(TAG, "== getSDKVersionInfo() ==");
        }

        return myUniPayReader != null ? myUniPayReader.getSDKVersionInfo() : "Reader is not initiated";
    }



    @Override
    public void unregisterListen() {
        if (buildConfigDebug) {
            Log.d(TAG, "== unregisterListen() ==");
        }

        if (myUniPayReader != null) {
            myUniPayReader.unregisterListen();
        } else {
            if (buildConfigDebug) {
                Log.d(TAG, "reader is null");
            }
        }
    }

    @Override
    public void stopSwipeCard() {
        if (buildConfigDebug) {
            Log.d(TAG, "== stopSwipeCard() ==");
        }

        if (myUniPayReader != null) {
            myUniPayReader.stopSwipeCard();
        } else {
            if (buildConfigDebug) {
                Log.d(TAG, "reader is null");
            }
        }
    }

    /**
     * The SDK release sits in a try block so an exception there is logged and the profile database
     * is still closed.
     */
    @Override
    public void release() {
        if (buildConfigDebug) {
            Log.d(TAG, "== release() ==");
        }

        try {
            if (myUniPayReader != null) {
                myUniPayReader.release();
            } else {
                if (buildConfigDebug) {
                    Log.d(TAG, "reader is null");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }

        if (profileDatabase != null) {
            profileDatabase.closeDB();
        } else {
            if (buildConfigDebug) {
                Log.d(TAG, "profileDatabase is null");
            }
        }
    }

    /**
     * sendCommandEnableSwipingMSRCard
     *
     * @return A boolean value, it should be true or false
     */
    @Override
    public boolean sendCommandEnableSwipingMSRCard() {
        // Throws on every call; swiping is reached through swipeCard, which sends the enable
        // command to the SDK itself.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * sendCommandCancelSwipingMSRCard
     *
     * @return A boolean value, it should be true or false
     */
    @Override
    public boolean sendCommandCancelSwipingMSRCard() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * turnOnReader
     *
     * @return A boolean value, it should be true or false
     */
    @Override
    public boolean turnOnReader() {

        if (buildConfigDebug) {
            Log.d(TAG, "== turnOnReader() ==");
        }

        boolean result = true;
        int attemps = 0;

        // Clears keepGoing and errorCode left by the previous command so the loop below waits for
        // this command's reply.
        resetReaderVariables();

        if (!myUniPayReader.sendCommandPowerOnICC()) {
            Log.e(TAG, "sendCommandPowerOnICC() --> false");
            setErrorCode(-1);
            setErrorDescription("Unable to start the ICC");
        } else {

            if (buildConfigDebug) {
                Log.d(TAG, "waiting for response for command PowerOnICC");
            }

            // Ends when a callback sets keepGoing, a failure callback sets an error, or the code
            // below sets one.
            while (!keepGoing && getErrorCode() == 0) {
                attemps++;
                try {
                    Thread.sleep(500);

                    // attemps counts 500 ms sleeps, so the limit of 20 gives roughly 10 s; setting
                    // -2 makes the loop condition false.
                    if (attemps >= 20) {
                        setErrorDescription("Sin respuesta al intentar prender el ICC");
                        setErrorCode(-2); //se agoto el tiempo de espera para el encendido del ICC
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the sleep becomes error -1, which also ends the loop.
                    setErrorCode(-1); //Se interrumpio el envio
                    setErrorDescription(e.getMessage());
                }
            }
        }

        if (buildConfigDebug) {
            Log.d(TAG, "turnOnReader().result --> " + (getErrorCode() == 0));
        }

        return getErrorCode() == 0;
    }

    /**
     * turnOffReader
     *
     * @return A boolean value, it should be true or false
     */
    @Override
    public boolean turnOffReader() {
        if (buildConfigDebug) {
            Log.d(TAG, "== turnOffReader() ==");
        }

        resetReaderVariables();

        int attemps = 0;

        // A send failure sets -1 and skips the wait entirely.
        if (!myUniPayReader.sendCommandPowerOffICC()) {
            Log.e(TAG, "No fue posible enviar el comando de apagado del lector");
            setErrorCode(-1); //No fue posible enviar el comando
            setErrorDescription("Unable to stop ICC");
        } else {

            if (buildConfigDebug) {
                Log.d(TAG, "waiting for response for command PowerOffICC");
            }

            while (!keepGoing && getErrorCode() == 0) {
                attemps++;
                try {
                    Thread.sleep(100);

                    if (attemps >= 50) {
                        setErrorDescription("Sin respuesta al intentar apagar el ICC");
                        setErrorCode(-2); //se agoto el tiempo de espera para el apagado del ICC
                    }
                } catch (InterruptedException e) {
                    setErrorCode(-1); //Se interrumpio el envio
                    setErrorDescription(e.getMessage());
                }
            }
        }

        if (buildConfigDebug) {
            Log.d(TAG, "turnOffReader().result --> " + (getErrorCode() == 0));
        }
        return getErrorCode() == 0;
    }

    /**
     * sendCommandExchangeAPDUPlaintext
     *
     * @param commandAPDU parameter commandAPDU
     * @return A boolean value, it should be true or false
     */
    @Override
    public boolean sendCommandExchangeAPDUPlaintext(byte[] commandAPDU) {
        if (buildConfigDebug) {
            Log.d(TAG, "== sendCommandExchangeAPDUPlaintext() ==");
            Log.d(TAG, "apdu.length --> " + (commandAPDU.length));
        }


        resetReaderVariables();

        int attemps = 0;

        if (!myUniPayReader.sendCommandExchangeAPDUPlaintext(commandAPDU)) {
            Log.e(TAG, "sendCommandExchangeAPDUPlaintext().result --> false");
            setErrorCode(-1); //No fue posible enviar el comando
            setErrorDescription("Se perdio la conexion con el lector");
        } else {
            // The counter is checked before it is incremented, so -2 is set on the 52nd 100 ms
            // sleep, about 5.2 s. An interrupted sleep is caught silently and the loop continues.
            while (!keepGoing && getErrorCode() == 0) {
                try {
                    Thread.sleep(100);
                    if (attemps > 50) {
                        setErrorCode(-2); //No se observo respuesta al tiempo esperado
                        setErrorDescription("Expiro el tiempo de respuesta del lector");
                        break;
                    }
                } catch (Exception e) {
                }

                attemps++;
            }
        }
        // Callers read getCommandResponse only after a true result; errors leave the "" set by
        // resetReaderVariables or the full reply hex.
        return getErrorCode() == 0;
    }

    /**
     * connectWithProfile
     *
     * @param structConfigParameters parameter structConfigParameters
     */
    @Override
    public void connectWithProfile(StructConfigParameters structConfigParameters) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * setVerboseLoggingEnable
     *
     * @param status parameter status
     */
    @Override
    public void setVerboseLoggingEnable(boolean status) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * registerListen
     */
    @Override
    public void registerListen() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * setXMLFileNameWithPath
     *
     * @param strXmlFileName parameter strXmlFileName
     */
    @Override
    public void setXMLFileNameWithPath(String strXmlFileName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * loadingConfigurationXMLFile
     *
     * @param useDefaultSettingOrNot parameter useDefaultSettingOrNot
     */
    @Override
    public void loadingConfigurationXMLFile(boolean useDefaultSettingOrNot) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * getXMLVersionInfo
     *
     * @return A String value
     */
    @Override
    public String getXMLVersionInfo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * getErrorCode
     *
     * @param errorStatus parameter errorStatus
     * @return A String value
     */
    @Override
    public String getErrorCode(byte[] errorStatus) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * startSwipeCard
     *
     * @return A boolean value, it should be true or false
     */
    @Override
    public boolean startSwipeCard() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * sendCommandGetSerialNumber
     */
    @Override
    public void sendCommandGetSerialNumber() {

        try {

            if (!myUniPayReader.sendCommandGetSerialNumber()) {
                Log.e(TAG, "sendCommandGetSerialNumber().result --> false");

                setErrorCode(-1); //No fue posible enviar el comando
                setErrorDescription("Se perdio la conexion con el lector");
            } else {

                int attemps = 0;

                // Here the signals are cleared after the command is sent, not before as in the
                // other command methods.
                resetReaderVariables();


                while (!keepGoing && getErrorCode() == 0) {
                    try {
                        Thread.sleep(100);

                        if (attemps > 50) {
                            setErrorCode(-2); //No se observo respuesta al tiempo esperado
                            setErrorDescription("Expiro el tiempo de respuesta del lector");
                            break;
                        }
                    } catch (Exception e) {
                    }

                    attemps++;
                }
            }
        } catch (Exception e) {
            // Any exception from the SDK call or the wait is rethrown as
            // UnsupportedOperationException carrying the original message.
            throw new UnsupportedOperationException(e.getMessage());
        }

    }

    /**
     * startAutoConfig
     *
     * @param callback parameter callback
     * @param resource  parameter xml resource
     * @return A boolean value, it should be true or false
     */

    @Override
    public boolean startAutoConfig(HALReaderCallback callback, int resource) {
        if (buildConfigDebug) {
            Log.d(TAG, "== startAutoConfig() ==");
        }

        String filename = null;

        //obtener el nombre del archivo
        filename = getXMLFileFromRawEx(resource);
        // getXMLFileFromRawEx returns null on any I/O exception, and isFileExist treats null as
        // missing, so the SDK then gets a null file name.
        if (!isFileExist(filename))
            filename = null;

        myUniPayReader.startAutoConfig(filename, true);
        
        IDTechHALReaderImpl.getCurrent().updateDialog("Autoconfigurando...");
        waitUntilCommandResponseBeReceived(500, "No fue posible realizar la autoconfiguracion");


        // Asks the SDK directly instead of using the cached isReaderConnected field.
        final boolean result = myUniPayReader.isReaderConnected();

        callback.onTestResult(result);

        return errorCode == 0;
    }

    /**
     * Returns false for null instead of letting the File constructor fail.
     */
    private boolean isFileExist(String fileName) {

        if (fileName == null) {
            return false;
        }

        File file = new File(fileName);

        return file.exists();
    }

    /**
     * isReaderConnected
     *
     * @return A boolean value, it should be true or false
     */
    @Override
    public boolean isReaderConnected() {
        return isReaderConnected;
    }

    /**
     * swipeCard
     *
     * @param idtTransaction parameter idtTransaction
     * @return A boolean value, it should be true or false
     */

    @Override
    public boolean swipeCard(IDTechTransaction idtTransaction) {
        if (buildConfigDebug) {
            Log.d(TAG, "== swipeCard() ==");
        }

        if (myUniPayReader.sendCommandEnableSwipingMSRCard()) {
            //esperar por la lectura de la tarjeta
            waitUntilCommandResponseBeReceived(20, "No se ha leido ninguna tarjeta");

            //realizar el proceso de retorno de los datos
            processSwipingCardResult(idtTransaction);
        } else {
            if (buildConfigDebug) {
                Log.d(TAG, "No fue posible enviar el comando");
            }

            idtTransaction.setErrorCode(-1);
            idtTransaction.setErrorDescription("No fue posible enviar el comando");
        }

        return errorCode == 0;
    }

    /**
     * getUserGrant
     *
     * @param permissionType parameter permissionType
     * @param title          parameter title
     * @return A boolean value, it should be true or false
     */
    @Override
    public boolean getUserGrant(int permissionType, String title) {
        Log.d(TAG, title); //parametro que se envia es el titulo de la transaccion
        //the following examples use built-in default grant
        //can apply other way to present and use message
         boolean result = false;

        switch (permissionType) {
            case 0:
            case 1:
            case 2:
            case 4:
                result = true;
                break;
        }

        return result;
    }

    /**
     * onReceiveMsgAutoConfigCompleted
     *
     * @param structConfigParameters parameter structConfigParameters
     */
    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters structConfigParameters) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgAutoConfigCompleted() ==");
            Log.d(TAG, "A profile has been found, trying to connect...");
        }

        beginTimeOfAutoConfig = beginTime;
        profile = structConfigParameters;

        // save this profile to database
        profileDatabase.setProfile(profile);
        profileDatabase.insertResultIntoDB();

        // start connecting with the profile
        handler.post(doConnectUsingProfile);
    }

    /**
     * onReceiveMsgAutoConfigProgress
     *
     * @param i parameter i
     */
    @Override
    public void onReceiveMsgAutoConfigProgress(int i) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgAutoConfigProgress() ==");
            Log.d(TAG, "progressValue --> " + (i));
        }


        percent = i;
        xmsrData = null;

        beginTimeOfAutoConfig = beginTime;

        //obtener una referencia de la Actividad y pasarle la informacion con el avance
        IDTechHALReaderImpl.getCurrent().updateDialog("Avance " + i + " %");
    }

    /**
     * onReceiveMsgAutoConfigProgress
     *
     * @param i       parameter i
     * @param v1      parameter v1
     * @param profile parameter profile
     */
    @Override
    public void onReceiveMsgAutoConfigProgress(int i, double v1, String profile) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgAutoConfigProgress() ==");
            Log.d(TAG, "(" + profile + ") <" + i + "%>,Result=" + Common.getDoubleValue(v1));
        }

        percent = i;
        xmsrData = null;
    }

    /**
     * onReceiveMsgCardData
     *
     * @param flagOfCardData parameter flagOfCardData
     * @param cardData       parameter cardData
     */
    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] cardData) {

        /*
         * Parse card data according to the bits in flagOfCardData.
         */
        byte mask = 0x04;
        byte getValueBit = (byte) (flagOfCardData & mask);
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgCardData() ==");
            Log.d(TAG, "flagOfCardData --> " + flagOfCardData);
            Log.d(TAG, "CardData.length --> " + cardData.length);
        }


        // An error frame is recognised when the flag equals STX, byte 2 is NAK and the last byte
        // is ETX; because && short-circuits, cardData[2] is read only when the flag equals STX,
        // and the check expects at least three bytes there.
        if (getValueBit == 0) {
            //checking if the reader reported an error
            if(flagOfCardData == STX && NAK == cardData[2] && ETX == cardData[cardData.length - 1])
            {
                xmsrData = null;

                // Rebuilds the full frame, flag byte first, before asking the SDK for the error
                // text: e.g. 5 bytes of card data become a 6-byte array with result[0] = 0x02.
                byte result[] = new byte[cardData.length + 1];
                System.arraycopy(cardData, 0, result, 1, cardData.length);

                //El primer byte debera ser el mensaje de error
                result[0] = flagOfCardData;

                Log.e(TAG, "Swipe MSR card Error Info: " + myUniPayReader.getErrorCode(result)
                        + "\n" + getHexStringFromBytes(result));

                //Agregar la descripcion del error
                errorDescription = "Transaccion Abortada!";
                errorCode = -1;
                return;
            }
            else
            {
                flag = new byte[1];
                flag[0] = flagOfCardData;
                xmsrData = new String(cardData);
            }


        } else {
            int temp = getValueBit;
            // getValueBit can only be 0 or 0x04 after masking, so in this branch temp is always 4.
            if (temp == 4) {
                flag = new byte[1];
                flag[0] = flagOfCardData;
                xmsrData = new String(cardData);
            }
        }


        msrData = new byte[cardData.length];
        System.arraycopy(cardData, 0, msrData, 0, cardData.length);
        // A TrackParser exception turns into error -1, but keepGoing is still set, so the waiting
        // swipe sees the failure through errorCode.
        setEMSRValues(xmsrData);
        keepGoing = true;
    }

    /**
     * onReceiveMsgCommandResult
     *
     * @param commandID parameter commandID
     * @param cmdReturn parameter cmdReturn
     */
    @Override
    public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgCommandResult() ==");
            Log.d(TAG, "commandID --> " + commandID);
            Log.d(TAG, "cmdReturn --> " + (Arrays.toString(cmdReturn)));
            Log.d(TAG, "cmdReturn (HEX) --> " + (getHexStringFromBytes(cmdReturn)));
        }
        // Any command result clears the waiting flag before it is decoded, including the
        // boot-loader reply that returns early.
        isWaitingForCommandResult = false;

        // RET Code
        final byte RET_BOOT_LOADER = 0x56;

        // A boot-loader reply returns before dispatch, so it sets no error and no keepGoing, and
        // it does not replace msrData.
        if (cmdReturn.length > 1 && ACK == cmdReturn[0] && RET_BOOT_LOADER == cmdReturn[1]) {
            if (buildConfigDebug) {
                Log.d(TAG, "Failed to send command. Attached reader is in boot loader mode. Format:<" + getHexStringFromBytes(cmdReturn) + ">");
            }

            return;
        }

        switch (commandID) {
            case 401:

                ///////////////////////////////////////////////////
                //Here is example of get version
                ///////////////////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Get Version timeout.";
                } else {

                    if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                        if (cmdReturn.length > 2) {
                            // Example: bytes 1 and 2 of 0x04 and 0x00 give resultLen 4, so the
                            // frame must be 10 bytes; bytes 3..6 are then taken as the version
                            // text.
                            short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);

                            if (cmdReturn.length == resultLen + 6) {
                                statusText = null;
                                // Take out the data in the return value

                                byte[] dataBytes = new byte[cmdReturn.length - 6];
                                System.arraycopy(cmdReturn, 3, dataBytes, 0, cmdReturn.length - 6);
                                statusText = "Get Version:" + new String(dataBytes);
                            } else {
                                statusText = null;
                                statusText = "Get Version failed, data length error.";
                            }
                        }

                    } else {
                        statusText = "Get Version failed, Error Format:<" + getHexStringFromBytes(cmdReturn) + ">";
                    }
                }
            break;

            // Serial number reply in one of three forms. STX...ETX with a matching length stores
            // the data bytes as hex. ACK, STX...ETX, with ETX second-to-last, stores bytes
            // 2..length-3 decoded as characters. Anything else stores the whole reply as hex. A
            // zero first byte or a length mismatch stores sixteen zeros instead.
            case 402:
                ///////////////////////////////////////////////////////
                //Here is the example of Get Serial Number
                ///////////////////////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Get Serial Number timeout.";
                    setsInterfaceDevSN("0000000000000000");
                } else {
                    if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                        if (cmdReturn.length > 2) {
                            short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00
                                    | cmdReturn[1]);

                            if (cmdReturn.length == resultLen + 6) {
                                statusText = null;
                                // Take out the data in the return value
                                byte[] dataBytes = new byte[cmdReturn.length - 6];
                                System.arraycopy(cmdReturn, 3, dataBytes, 0,
                                        cmdReturn.length - 6);
                                statusText = "Get Serial Number:"
                                        + getHexStringFromBytes(dataBytes);
                                setsInterfaceDevSN(getHexStringFromBytes(dataBytes));
                                // The only path in case 402 that sets keepGoing; the other forms
                                // leave sendCommandGetSerialNumber to time out even though a
                                // serial was stored.
                                keepGoing = true;
                            } else {
                                statusText = null;
                                statusText = "Get Serial Number failed, data length error.";
                                setsInterfaceDevSN("0000000000000000");
                            }
                        }

                    } else if (ACK == cmdReturn[0] && STX == cmdReturn[1] && ETX == cmdReturn[cmdReturn.length - 2]) {
                        statusText = null;
                        // Take out the data in the return value
                        byte[] dataBytes = new byte[cmdReturn.length - 4];
                        // Example: a 10-byte reply copies 6 bytes from index 2 (indices 2..7),
                        // leaving out the ACK and STX in front and the ETX and last byte at the
                        // end.
                        System.arraycopy(cmdReturn, 2, dataBytes, 0, cmdReturn.length - 4);
                        statusText = "Get Serial Number:"+ new String(dataBytes);
                        setsInterfaceDevSN(new String (dataBytes));

                    } else {
                        statusText = "Get Serial Number failed, Error Format:<"+ getHexStringFromBytes(cmdReturn) + ">";
                        setsInterfaceDevSN(getHexStringFromBytes(cmdReturn));
                    }
                }

                //Validar el numero de serie original y construir el nuevo
                validSerialNumber();

            break;

            // Power-on ICC reply. With an ACK at index 3, the ATR is taken from index 4 with
            // length minus 7 bytes: a 13-byte frame yields 6 ATR bytes (indices 4..9). A NAK sets
            // -7, which makes turnOnReader return false.
            case 101:
                //////////////////////////////////////////
                //Example of Power On ICC
                /////////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Tiempo de espera agotado para encender el ICC";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00
                                | cmdReturn[1]);

                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) // single
                            {
                                statusText = null;
                                // Take out the ATR in the return value
                                byte[] result = new byte[cmdReturn.length - 7];
                                System.arraycopy(cmdReturn, 4, result, 0,
                                        cmdReturn.length - 7);
                                statusText = "ICC encendido correctamente. " + "\nATR: <"
                                        + getHexStringFromBytes(result) + ">";
                            } else if (NAK == cmdReturn[3]) {
                                statusText = "Encendido de ICC fallido." + "\nError Info: "
                                        + myUniPayReader
                                        .getErrorCode(cmdReturn);

                                //Lanzar error de no lectura de Tarjeta
                                setErrorCode(-7); //No fue posible leer la tarjeta
                                setErrorDescription(myUniPayReader.getErrorCode(cmdReturn));
                                // This call overwrites the description set by the line above, so
                                // only the retry message reaches the caller.
                                setErrorDescription("No fue posible leer la tarjeta... reintentar");
                            } else {
                                statusText = "Encendido de ICC fallido.";
                            }
                        } else {
                            statusText = "Encendido de ICC fallido. Resp length error.";
                        }
                    }
                } else {
                    statusText = "Encendido de ICC fallido.";
                }

                // Used to stop blocking status to prevent UI from freezing.
                keepGoing = true;

                if (buildConfigDebug) {
                    Log.d(TAG, "cmdPowerOnICC.result --> " + statusText);
                }

            break;

            // Power-off ICC reply. None of its branches sets an error code, so even a NAK lets
            // turnOffReader return true once keepGoing is set below.
            case 102:
                //////////////////////////////////////////
                //Example of Power off ICC
                /////////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Tiempo de espera agotado para encender el ICC.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);

                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) // single
                            {
                                statusText = "Apagado de ICC exitoso.";
                            } else if (NAK == cmdReturn[3]) {
                                statusText = "Apagado de ICC fallido." + " Error Info: "
                                        + myUniPayReader
                                        .getErrorCode(cmdReturn);
                            }
                        } else {
                            statusText = "Apagado de ICC fallido. Resp length error.";
                        }
                    }
                } else {
                    statusText = "Apagado de ICC fallido.";
                }

                // Used to stop blocking status to prevent UI from freezing.
                keepGoing = true;

                System.out.println("Resultado del apagado del ICC: " + statusText);
            break;

            // With an ACK, byte 4 is the encryption status and the R-APDU runs from index 5 for
            // length minus 8 bytes: a 14-byte frame yields 6 bytes (indices 5..10). This case sets
            // no keepGoing and no error code.
            case 105:
                ////////////////////////////////////
                ///////// Here is an example of Exchange APDU Encryption
                ////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Exchange APDU Encrytion timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);
                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) // single
                            {
                                statusText = null;
                                // Take out the rapdu in the return value
                                byte[] result = new byte[cmdReturn.length - 8];
                                System.arraycopy(cmdReturn, 5, result, 0, cmdReturn.length - 8);

                                final byte ENCRYPTION_STATUS_ALREADY_ENCRYPTED = 0x01;
                                final byte ENCRYPTION_STATUS_PLAINTEXT = 0x00;

                                if (cmdReturn[4] == ENCRYPTION_STATUS_PLAINTEXT) {

                                    statusText = "Exchange APDU Encrytion Succeed. \nR-APDU Plaintext: <" + getHexStringFromBytes(result) + ">";

                                } else if (cmdReturn[4] == ENCRYPTION_STATUS_ALREADY_ENCRYPTED) {

                                    statusText = "Exchange APDU Encrytion Succeed. \nR-APDU Encryption: <" + getHexStringFromBytes(result) + ">";

                                } else {
                                    //if EncryptionStatus byte is 00 then the R-APDU is plaintext,
                                    // if EncryptionStatus byte is 01 then the R-APDU is already encrypted with DUKPT or TDES.
                                    statusText = "Exchange APDU Encrytion Succeed. \nR-APDU: <" + getHexStringFromBytes(result) + ">";
                                }

                            } else if (NAK == cmdReturn[3]) {
                                statusText = "Exchange APDU Encrytion Failed." + "\nError Info: "
                                        + myUniPayReader
                                        .getErrorCode(cmdReturn);
                            } else {
                                statusText = "Exchange APDU Encrytion Failed.";
                            }
                        } else {
                            statusText = "Exchange APDU Encrytion Failed. Resp length error.";
                        }
                    }
                } else {
                    statusText = "Exchange APDU Encrytion failed.";
                }
            break;

            // Plaintext APDU reply that sendCommandExchangeAPDUPlaintext waits for.
            // commandResponse starts as the whole reply in upper-case hex and is narrowed to the
            // R-APDU on an ACK. A NAK or a frame without STX/ETX sets -1 and returns without
            // keepGoing; the error alone ends the wait.
            case 104:
                ////////////////////////////////////
                //////// Here is an example of Exchange APDU Plaintext
                ////////////////////////////////////

                // Get rapdu
                this.commandResponse = getHexStringFromBytes(cmdReturn).toUpperCase();
                Log.v(TAG, "- Mi respuesta original es: " + this.commandResponse);

                // A zero first byte still falls through to keepGoing with errorCode 0, so the
                // caller sees success with the whole reply hex as its response.
                if (cmdReturn[0] == 0) {
                    statusText = "Exchange APDU Plaintext timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);

                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) // single
                            {
                                statusText = null;
                                // Take out the rapdu in the return value
                                byte[] result = new byte[cmdReturn.length - 8];
                                // Same R-APDU layout as case 105: e.g. a 12-byte frame gives 4
                                // R-APDU bytes at indices 5..8.
                                System.arraycopy(cmdReturn, 5, result, 0,
                                        cmdReturn.length - 8);
                                statusText = "Exchange APDU Plaintext Succeed. " + "\nR-APDU Plaintext: <"
                                        + getHexStringFromBytes(result) + ">";

                                //El resultado final es:
                                this.commandResponse = getHexStringFromBytes(result).toUpperCase();
                                Log.e(TAG, "- Mi respuesta ahora es: " + this.commandResponse);

                            } else if (NAK == cmdReturn[3]) {
                                //Notificacion de error

                                setErrorCode(-1);
                                setErrorDescription("Transacci\u00ef\u00bf\u00bdn Abortada!");

                                statusText = "Exchange APDU Plaintext Failed." + "\nError Info: "
                                        + myUniPayReader
                                        .getErrorCode(cmdReturn);
                                return;
                            } else {
                                statusText = "Exchange APDU Plaintext Failed.";
                            }
                        } else {

                            if(buildConfigDebug) {
                                Log.d(TAG, "Entre al error de la longitud");
                            }

                            /*
                             * Para esta respuesta la longitud no coincide; el R-APDU se extrae
                             * quitando los primeros 10 y los ultimos 6 caracteres de la cadena en HEX
                             */
                            this.commandResponse = this.commandResponse.substring(10, this.commandResponse.length() - 6);
                            Log.e(TAG, "- Mi respuesta con error es: " + this.commandResponse);
                            statusText = "Exchange APDU Plaintext Failed. Resp length error.";
                        }
                    }
                } else {
                    setErrorCode(-1);
                    setErrorDescription("Env\u00ef\u00bf\u00bdo de comando inv\u00ef\u00bf\u00bdlido");
                    return;
                }

                System.out.println("Resultado del Comando: " + this.commandResponse);

                // Used to stop blocking status to prevent UI from freezing.
                keepGoing = true;

            break;

            // With an ACK, the key type is taken from index 7 with length minus 10 bytes: a
            // 12-byte frame yields 2 bytes at indices 7..8.
            case 107:
                ////////////////////////////////////
                /////// Here is an example of Get ICC Key Type of DUKPT
                ////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Get ICC Key Type of DUKPT timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);
                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) {
                                statusText = null;
                                // Take out the key type in the return value
                                byte[] result = new byte[cmdReturn.length - 10];
                                System.arraycopy(cmdReturn, 7, result, 0, cmdReturn.length - 10);
                                statusText = "Get ICC Key Type of DUKPT Succeed.\nKey Type: <" + getHexStringFromBytes(result) + ">";
                            } else if (NAK == cmdReturn[3]) {
                                statusText = "Get ICC Key Type of DUKPT Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn);
                            }
                        } else {
                            statusText = "Get ICC Key Type of DUKPT Failed. Resp length error.";
                        }
                    }
                } else {
                    statusText = "Get ICC Key Type of DUKPT failed.";
                }

            break;

            // Same frame layout and offsets as case 107, applied to the encryption mode reply.
            case 109:
                //////////////////////////////////////////////////////
                /////// Here is an example of Get ICC Encryption Mode Of DUKPT
                //////////////////////////////////////////////////////

                if (cmdReturn[0] == 0) {
                    statusText = "Get ICC Encryption Mode Of DUKPT timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);
                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) {
                                statusText = null;
                                // Take out the encryption mode in the return value
                                byte[] result = new byte[cmdReturn.length - 10];
                                System.arraycopy(cmdReturn, 7, result, 0, cmdReturn.length - 10);
                                statusText = "Get ICC Encryption Mode of DUKPT Succeed.\nEncryption Mode: <" + getHexStringFromBytes(result) + ">";
                            } else if (NAK == cmdReturn[3]) {
                                statusText = "Get ICC Encryption Mode Of DUKPT Failed.\nError Info: " + myUniPayReader.getErrorCode(cmdReturn);
                            }
                        } else {
                            statusText = "Get ICC Encryption Mode Of DUKPT Failed. Resp length error.";
                        }
                    }
                } else {
                    statusText = "Get ICC Encryption Mode Of DUKPT failed.";
                }
            break;

            // With an ACK, the setting bytes start at index 4 and run for length minus 7 bytes,
            // the same layout as the ATR in case 101.
            case 111:
                //////////////////////////////////////////////////////
                /////// Here is an example of Review ICC Group Setting
                //////////////////////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Review ICC Group Setting timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8)
                                & 0xFF00 | cmdReturn[1]);

                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) {
                                statusText = null;
                                // Take out the setting in the return value
                                byte[] result = new byte[cmdReturn.length - 7];
                                System.arraycopy(cmdReturn, 4, result, 0,
                                        cmdReturn.length - 7);
                                statusText = "Review ICC Group Setting Succeed.\nSetting: "
                                        + "<"
                                        + getHexStringFromBytes(result)
                                        + ">";

                            } else if (NAK == cmdReturn[3]) {
                                statusText = "Review ICC Group Setting Failed."
                                        + "\nError Info: "
                                        + myUniPayReader
                                        .getErrorCode(cmdReturn);
                            }
                        } else {
                            statusText = "Review ICC Group Setting Failed. Resp length error.";
                        }
                    }

                } else {
                    statusText = "Review ICC Group Setting failed.";
                }
            break;

            // On an ACK to the enable command, swiping is started right here, unless the waiting
            // flag is set.
            case 201:
                ///////////////////////////////////////////////
                //Here is an example of Enable Swiping MSR Card
                ///////////////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Enable Swiping MSR Card timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);
                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) {
                                statusText = "Enable Swiping MSR Card Succeed. Please swipe the card.";
                                if (!isWaitingForCommandResult) {
                                    if (myUniPayReader.startSwipeCard()) {
                                        Log.d("Demo Info >>>>>", "to startSwipeCard");
                                    } else {
                                        Log.d("Demo Info >>>>>", "cannot startSwipeCard");
                                    }
                                }
                            } else if (NAK == cmdReturn[3]) {
                                statusText = "Enable Swiping MSR Card Failed."
                                        + "Error Info: "
                                        + myUniPayReader
                                        .getErrorCode(cmdReturn);
                            }
                        } else {
                            statusText = "Enable Swiping MSR Card Failed. Resp length error.";
                        }
                    }

                } else {
                    statusText = "Enable Swiping MSR Card failed.";
                }
            break;

            // Cancel-swipe replies only update statusText; processSwipingCardResult sends this
            // command without waiting for it.
            case 202:
                /////////////////////////////////////////////
                //Here is an example of Cancel Swiping MSR Card
                //////////////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Cancel Swiping MSR Card timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 6) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);
                        if (cmdReturn.length == resultLen + 6) {
                            if (ACK == cmdReturn[3]) {
                                statusText = "Cancel Swiping MSR Card Succeed.";
                            } else if (NAK == cmdReturn[3]) {
                                statusText = "Cancel Swiping MSR Card Failed."
                                        + "Error Info: "
                                        + myUniPayReader
                                        .getErrorCode(cmdReturn);
                            }
                        } else {
                            statusText = "Cancel Swiping MSR Card Failed. Resp length error.";
                        }
                    }
                } else {
                    statusText = "Cancel Swiping MSR Card failed.";
                }
            break;

            // Accepts the same two framings as the serial number reply, but only reports the
            // setting bytes in statusText.
            case 204:
                ///////////////////////////////////////////////
                //Here is an example of Get Setting
                ///////////////////////////////////////////////

                if (cmdReturn[0] == 0) {
                    statusText = "Get Setting timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 2) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);
                        Log.d("respLength", "respLength=" + resultLen);
                        Log.d("cmdReturn", "cmdReturn.length=" + cmdReturn.length);
                        if (cmdReturn.length == resultLen + 6) {
                            statusText = null;
                            // Take out the data in the return value
                            byte[] dataBytes = new byte[cmdReturn.length - 6];
                            System.arraycopy(cmdReturn, 3, dataBytes, 0,
                                    cmdReturn.length - 6);
                            statusText = "Get Setting:"
                                    + getHexStringFromBytes(dataBytes);
                        } else {
                            statusText = null;
                            statusText = "Get Setting failed, data length error.";
                        }
                    }
                } else if (ACK == cmdReturn[0] && STX == cmdReturn[1] && ETX == cmdReturn[cmdReturn.length - 2]) {
                    byte[] dataBytes = new byte[cmdReturn.length - 4];
                    System.arraycopy(cmdReturn, 2, dataBytes, 0, cmdReturn.length - 4);
                    statusText = "Get Setting:" + getHexStringFromBytes(dataBytes);

                } else {
                    statusText = "Get Setting failed, Error Format:<" + getHexStringFromBytes(cmdReturn) + ">";
                }

            break;

            // Uses the length-checked STX...ETX layout, with data bytes 3..length-4 reported as
            // hex.
            case 301:
                ////////////////////////////////////
                ///////// Here is an example of Review Audio Jack Setting
                ////////////////////////////////////
                if (cmdReturn[0] == 0) {
                    statusText = "Review Audio Jack Setting timeout.";
                } else if (STX == cmdReturn[0] && ETX == cmdReturn[cmdReturn.length - 1]) {
                    if (cmdReturn.length > 2) {
                        short resultLen = (short) ((((short) cmdReturn[2]) << 8) & 0xFF00 | cmdReturn[1]);
                            if (cmdReturn.length == resultLen + 6) {
                            statusText = null;
                            // Take out the data in the return value
                            byte[] dataBytes = new byte[cmdReturn.length - 6];
                            System.arraycopy(cmdReturn, 3, dataBytes, 0, cmdReturn.length - 6);
                            statusText = "Review Audio Jack Setting:"
                                    + getHexStringFromBytes(dataBytes);
                        } else {
                            statusText = null;
                            statusText = "Review Audio Jack Setting failed, data length error.";
                        }
                    }
                } else {
                    statusText = "Review Audio Jack Setting failed, Error Format:<" + getHexStringFromBytes(cmdReturn) + ">";
                }

            break;

            // Maps the first reply byte to a reader type and then to a name: e.g. 10 becomes
            // UNIPAY and "UniPay". It returns early, so msrData keeps its earlier content.
            case 502:
                ////////////////////////////////////
                ///////// Attached reader type
                ////////////////////////////////////
                statusText = "Attached Reader:\n   " + getReaderName(getAttachedReaderType(cmdReturn[0]));
                xmsrData = null;
                return;

            default:
            break;
        }

        // Every case that falls through, the default included, copies the reply into msrData,
        // replacing swiped card bytes held there.
        xmsrData = null;
        msrData = new byte[cmdReturn.length];
        System.arraycopy(cmdReturn, 0, msrData, 0, cmdReturn.length);

    }


    /**
     * onReceiveMsgConnected
     */
    @Override
    public void onReceiveMsgConnected() {
        Log.d(TAG, "== onReceiveMsgConnected() ==");

        isReaderConnected = true;


        String addMessage;

        if (percent == 0) {
            if (profile != null) {
                if (profile.getModelNumber().length() > 0) {
                    // getTimeInfoMs uses "%03f", so 2500 ms elapsed prints as "2.500000".
                    statusText = "El dispositivo UniPay esta conectado.("
                            + getTimeInfoMs(beginTime) + "s, with profile " + profile.getModelNumber() + ")";
                } else {
                    statusText = "El dispositivo UniPay esta conectado.("
                            + getTimeInfoMs(beginTime) + "s)";
                }
            } else {
                statusText = "El dispositivo UniPay esta conectado. ("
                        + getTimeInfoMs(beginTime) + "s)";
            }
        } else {
            if (profile != null) {
                addMessage = "Profile found at " + percent + "%" + " named " + profile.getModelNumber();
                statusText = "El dispositivo UniPay esta conectado." + "("
                        + getTimeInfoMs(beginTime) + "s, " + addMessage + ",auto config last " + getTimeInfoMs(beginTimeOfAutoConfig) + "s)";
            } else {
                addMessage = "Profile found at " + percent + "%";
                statusText = "El dispositivo UniPay esta conectado. ("
                        + getTimeInfoMs(beginTime) + "s, " + addMessage + ",auto config last " + getTimeInfoMs(beginTimeOfAutoConfig) + "s)";
            }
            percent = 0;
        }

    }


    /**
     * onReceiveMsgDisconnected
     */
    @Override
    public void onReceiveMsgDisconnected() {
        System.out.println("Esta desconectado el dispositivo");
        percent = 0;
        strProgressInfo = null;
        isReaderConnected = false;
        isWaitingForCommandResult = false;
    }



    /**
     * onReceiveMsgFailureInfo
     *
     * @param i              parameter i
     * @param failureMessage parameter failureMessage
     */
    @Override
    public void onReceiveMsgFailureInfo(int i, String failureMessage) {
        if (buildConfigDebug) {
            Log.d(TAG, "== onReceiveMsgFailureInfo() ==");
        }


        isWaitingForCommandResult = false;

        IDTechHALReaderImpl.getCurrent().updateDialog(failureMessage);
        errorCode = -1;
        errorDescription = failureMessage;
        keepGoing = true;
    }



    /**
     * onReceiveMsgProcessingCardData
     */
    @Override
    public void onReceiveMsgProcessingCardData() {
        statusText = "Card data is being processed. Please wait.";
        xmsrData = null;
    }

    /**
     * onReceiveMsgTimeout
     *
     * @param timeoutMessage parameter timeoutMessage
     */
    @Override
    public void onReceiveMsgTimeout(String timeoutMessage) {
        Log.d(TAG, "== onReceiveMsgTimeout() ==");

        isWaitingForCommandResult = false;
        xmsrData = null;
    }

    /**
     * onReceiveMsgToConnect
     */
    @Override
    public void onReceiveMsgToConnect() {
        Log.d(TAG, "== onReceiveMsgToConnect() ==");

        beginTime = getCurrentTime();
    }

    /**
     * onReceiveMsgToSwipeCard
     */
    @Override
    public void onReceiveMsgToSwipeCard() {
        System.out.println("Estoy esperando la lectura de la tarjeta");
    }

    /**
     * Required by the listener interface and left empty.
     */
    @Override
    @Deprecated
    public void onReceiveMsgSDCardDFailed(String dstDir) {
    }

    //--------------------------------------------------------------------------------------------
    //
    //  Utility Functions
    //
    //--------------------------------------------------------------------------------------------

    private String getXMLFileFromRawEx(int resource) {
        String result = null;
        try {
            // Read the tag data from the configuration file
            InputStream inputStream = myActivity.getResources().openRawResource(
                    resource);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();

            // Reader backup configuration file
            myActivity.deleteFile(DEFAULT_RAW_FILE);
            FileOutputStream fileOutputStream = myActivity.openFileOutput(
                    DEFAULT_RAW_FILE, Context.MODE_PRIVATE);
            fileOutputStream.write(buffer);
            fileOutputStream.close();

            File xmlPath = myActivity.getFilesDir();
            //CHANGES: El lugar en donde se podrá acceder al archivo XML
            String xmlFileName = xmlPath.getParent() + File.separator
                    + xmlPath.getName();
            String filePath = xmlFileName + File.separator + DEFAULT_RAW_FILE;

            result = filePath; // For normal use
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("Nombre de archivo: " + result);
        return result;
    }

    /**
     * Lower-case hex, two digits per byte: {0x0A, (byte) 0xFF} gives "0aff". An empty array
     * returns null, not "".
     */
    private String getHexStringFromBytes(byte[] data) {
        if (buildConfigDebug) {
            Log.d(TAG, "== getHexStringFromBytes() ==");
        }

        if (data.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < data.length; n++) {

            // Masking with 0xFF stops sign extension: byte -1 would otherwise print as "ffffffff"
            // instead of "ff".
            String strHex = Integer.toHexString(data[n] & 0xFF);
            // Single-digit values get a leading zero so every byte takes exactly two characters,
            // e.g. 0x05 prints as "05".
            if (strHex.length() == 1) {
                strHex = '0' + strHex;
            }
            sb.append(strHex);
        }

        return sb.toString();
    }


    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Sets the error code of the current process.<br>
     *
     * @param errorCode parameter value of the error code
     * <br><br>
     * <b>List of codes </b><br>
     * <code>0</code> No error.<br>
     * <code>-1</code> Command failure.<br>
     * <code>-2</code> Waiting timeout.<br>
     * <code>-7</code> Unable to read the card data.<br>
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Sets the description of the current error<br>
     *
     * @param errorDescription parameter values from the error description
     */
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }


    /**
     * Gets the control's serial number.<br>
     *
     * @return <code>String</code> value with the serial number.
     */
    public String getsInterfaceDevSN() {
        return serialNumber;
    }

    /**
     * Sets the control's serial number.<br>
     *
     * @param serialNumber <code>String</code> value contains the serial number.
     */
    private void setsInterfaceDevSN(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Validates the content from a serial number
    */
    private void validSerialNumber() {
        Log.d(TAG, "== validSerialNumber() ==");
        Log.d(TAG, "serialNumber --> " + getsInterfaceDevSN());

        setsInterfaceDevSN(utilsHelper.convertHexToString(getsInterfaceDevSN()));

        if (getsInterfaceDevSN().equals("")) {
            setsInterfaceDevSN("0000000000000000");
        }

        Pattern pattern;

        //Validar que no se contengan caracteres especiales
        pattern = Pattern.compile("[^\\w]");
        Matcher matcher = pattern.matcher(getsInterfaceDevSN());

        try {
            System.out.println("La cadena original es: " + getsInterfaceDevSN());
            while (matcher.find()) {
                System.out.println("\nSi hay una coincidencia");
                // Deletes the single character at the match position and keeps the rest.
                setsInterfaceDevSN(getsInterfaceDevSN().substring(0, matcher.start()) + getsInterfaceDevSN().substring(matcher.start() + 1));
                System.out.println("\nLa cadena que queda es: " + getsInterfaceDevSN());
                // The matcher is rebuilt on the shortened string because its positions refer to
                // the old text; the search then restarts from index 0.
                matcher = pattern.matcher(getsInterfaceDevSN());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //comprobar a detalle los caracteres
        pattern = Pattern.compile("[G-Z]");
        matcher = pattern.matcher(getsInterfaceDevSN());

        try {
            System.out.println("La cadena original es: " + getsInterfaceDevSN());
            while (matcher.find()) {
                System.out.println("\nSi hay una coincidencia");
                setsInterfaceDevSN(getsInterfaceDevSN().substring(0, matcher.start()) + getsInterfaceDevSN().substring(matcher.start() + 1));
                System.out.println("\nLa cadena que queda es: " + getsInterfaceDevSN());
                matcher = pattern.matcher(getsInterfaceDevSN());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "MI NUMERO DE SERIE FINAL ES: " + getsInterfaceDevSN());
    }

    /*
    Runnable that connects the reader using the current profile.
     */
    private final Runnable doConnectUsingProfile = new Runnable() {

        @Override
        public void run() {
            if (myUniPayReader != null) {
                try {
                    Thread.sleep(1000);
                    myUniPayReader.connectWithProfile(profile);
                    profileDatabase.checkOnUseAutoConfigProfile();
                    keepGoing = true;
                } catch (InterruptedException e) {
                    Log.e(TAG, "" + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "" + e.getMessage());
                }
            }
        }
    };

    /**
     * Only codes 1, 2, 4 and 10 map to named types; any other value, including 0, gives UNKNOWN.
     */
    public UniPayReader.ReaderType getAttachedReaderType(int attachedReader) {
        switch (attachedReader) {
            case 1:
                return UniPayReader.ReaderType.UM_OR_PRO;
            case 2:
                return UniPayReader.ReaderType.UM_II;
            case 4:
                return UniPayReader.ReaderType.SHUTTLE;
            case 10:
                return UniPayReader.ReaderType.UNIPAY;
            default:
                return UniPayReader.ReaderType.UNKNOWN;
        }
    }

    /**
     * UM and UM_PRO have names here, but getAttachedReaderType only returns UM_OR_PRO, UM_II,
     * SHUTTLE, UNIPAY or UNKNOWN.
     */
    private String getReaderName(UniPayReader.ReaderType readerType) {
        switch (readerType) {
            case UM:
                return "UniMag";
            case UM_PRO:
                return "UniMag Pro";
            case UM_II:
                return "UniMag II";
            case UNIPAY:
                return "UniPay";
            case SHUTTLE:
                return "Shuttle";
            case UM_OR_PRO:
                return "UniMag or UniMag Pro";
            default:
                return "Unknown";
        }
    }

    /**
     * Elapsed seconds as a float with six decimals: a begin time 1234 ms ago gives "1.234000".
     */
    private String getTimeInfoMs(long beginTime) {
        return String.format("%03f", ((getCurrentTime() - beginTime) / 1000.0f));
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Must run before each wait so that a keepGoing or error left by an earlier command cannot end
     * the next wait at once; it also clears commandResponse and the pending card text.
     */
    private void resetReaderVariables() {
        if(buildConfigDebug) {
            Log.d(TAG, "== resetReaderVariables() ==");
        }


        errorCode = 0;
        errorDescription = "";
        xmsrData = null;
        keepGoing = false;
        commandResponse = "";

    }

    /**
     * Each check sleeps 500 ms, so timeoutChecks of 20 waits about 10 s and 500 about 250 s before
     * setting -2 with timeoutMsg. It resets the signals first, so only callbacks arriving after
     * that count. An interrupted sleep is logged and the loop goes on.
     */
    private void waitUntilCommandResponseBeReceived(int timeoutChecks, String timeoutMsg) {
        if(buildConfigDebug) {
            Log.d(TAG, "== waitUntilCommandResponseBeReceived() ==");

        }

        resetReaderVariables();

        int countSeconds = 0;

        while (!keepGoing && errorCode == 0) {
            countSeconds++;

            if(buildConfigDebug) {
                Log.d(TAG, "waiting for command response..");
            }

            try {
                Thread.sleep(500);

                if (countSeconds >= timeoutChecks) {
                    errorCode = -2;
                    errorDescription = timeoutMsg;
                    break;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "" + e.getMessage());
            }

        }
    }


    /**
     * processSwipingCardResult
     */
    private void processSwipingCardResult(IDTechTransaction idtTransaction) {

        if(buildConfigDebug) {
            Log.d(TAG, "== processSwipingCardResult() ==");
            Log.d(TAG, "errorCode --> " + errorCode);
        }


        if (myUniPayReader != null) {
            myUniPayReader.stopSwipeCard();

            if (!myUniPayReader.sendCommandCancelSwipingMSRCard()) {
                if(buildConfigDebug) {
                    Log.d(TAG, "commandCancelSwipingMSRCard failed to send!");
                }
            }
        }

        if (errorCode == 0) {
            //set card info
            idtTransaction.setCHN(TrackParser.getCardHolderName());
            idtTransaction.setExpDate(TrackParser.getExpirationDate());
            idtTransaction.setPan(TrackParser.getPersonalAccountNumber());
            idtTransaction.setServiceCode(TrackParser.getServiceCode());
            idtTransaction.setTrackII(TrackParser.getTrackII());
        }

        idtTransaction.setErrorCode(errorCode);
        idtTransaction.setErrorDescription(errorDescription);
    }


    /**
     * setEMSRValues
     *
     */
    private void setEMSRValues(String xmsrData) {

        if(buildConfigDebug) {
            Log.d(TAG, "== setEMSRValues() ==");
        }

        try {
            TrackParser.parseCardData(xmsrData);
            
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            
            errorCode = -1;
            errorDescription = e.getMessage();
        }
    }
}
