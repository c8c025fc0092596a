package com.sf.upos.reader.idtech;

import android.util.Log;

/**
 * Obtencion de Datos de Track.
 */
public class TrackParser
{
    private static final String TAG = TrackParser.class.getSimpleName();

    private static final String START_TRACK = "%?;";
    private static final String SEMI_COLON = ";";
    private static final String PCT = "%";
    private static final String QUESTION_MARK = "?";
    private static final String TRACKII_SEPARATOR = "=";
    private static final String CIRCUM = "^";

    private static final String DEFAULT_SERVICE_CODE = "000";
    /**
     * Used when a track carries no expiry or service code. Case IV appends these to the PAN so its
     * track II has the same layout as the others.
     */
    private static final String DEFAULT_EXPIRATION_DATE = "4912";

    /**
     * Parsed results live in static fields, so every parseCardData call overwrites the previous
     * card's values and all callers share one state.
     */
    private static String trackII;
    private static String expirationDate;
    private static String serviceCode;
    private static String cardHolderName;
    private static String personalAccountNumber;
    private static int errorCode;
    private static String errorDescription;

    private static Boolean buildConfigDebug = false;

    public static void setBuildConfigDebug(Boolean isBuildConfig)
    {
        buildConfigDebug = isBuildConfig;
    }

    /**
     * Construir TRACK II en el CaseI, delimitado por el sentinela '?;'.
     */
    private static String buildTrackIICaseI(String cardData)
    {
        if (buildConfigDebug) {Log.d(TAG, "== buildTrackII-CaseI-() ==");}

        int initialTrackIIIndex = 0;
        int finalTrackIIIndex = 0;

        initialTrackIIIndex = cardData.indexOf(QUESTION_MARK + SEMI_COLON);

        if (initialTrackIIIndex < 0) {
            throw new RuntimeException("initialTrackIIIndex < 0 .. " + (initialTrackIIIndex < 0));
        }

        //search for the next '?;' after the first one
        finalTrackIIIndex = cardData.substring(initialTrackIIIndex + 1).indexOf(QUESTION_MARK + SEMI_COLON);

        if (finalTrackIIIndex < 0) {

            //search for trailing END sentinel -- QUESTION MARK '?'
            finalTrackIIIndex = cardData.substring(initialTrackIIIndex + 1).indexOf(QUESTION_MARK);

            if (finalTrackIIIndex < 0) {
                throw new RuntimeException("finalTrackIIIndex < 0 .. " + (finalTrackIIIndex < 0));
            }
        }

        //Track II starts AFTER the '?;' sentinel
        return cardData.substring(initialTrackIIIndex + (QUESTION_MARK + SEMI_COLON).length(), finalTrackIIIndex + initialTrackIIIndex + 1);
    }

    /**
     * Construir TRACK II en el CaseII .. por ejemplo : %B123456789^APPLETEST-DEVICE     ^02122200419123400000      21600 =?
     */
    private static String buildTrackIICaseII(String cardData, int initialTrackIIIndex, int finalTrackIIIndex)
    {
        if (buildConfigDebug) {Log.d(TAG, "== buildTrackII-CaseII-() ==");}

        // Characters 0 and 1 are '%' and the format code, so the PAN runs from index 2 to the
        // first '^'. If no caret was found this index is -1, substring throws, and parseCardData
        // reports it.
        trackII = cardData.substring(2, initialTrackIIIndex);

        if (finalTrackIIIndex < 0) {
            throw new RuntimeException("finalTrackIIIndex < 0 .. " + (finalTrackIIIndex < 0));
        }

        trackII += TRACKII_SEPARATOR;

        // finalTrackIIIndex + 1 is the second '^'. The next 7 characters are a 4-digit expiry
        // followed by a 3-digit service code.
        trackII += cardData.substring(finalTrackIIIndex + 2, finalTrackIIIndex + 9);

        String tempVar = cardData.substring(finalTrackIIIndex + 9);
        int terminatingFS = tempVar.indexOf(QUESTION_MARK);
        if (terminatingFS > -1) {
            tempVar = tempVar.substring(0, terminatingFS);
        }
        // Keeps only the last 13 characters of the data that comes before '?'.
        if (tempVar.length() > 13) {
            tempVar = tempVar.substring(tempVar.length() - 13);
        }

        trackII += tempVar;

        return trackII;
    }

    /**
     * Metodo que permite parsear los datos del track recibido de la tarjeta.
     *
     * @param cardData trackdata crudo, tal como es recibido de la tarjeta.
     * @return true si la informacion se parseo correctamente.
     * @throws Exception en caso de no realizar el parsing de datos.
     */
    public static boolean parseCardData(String cardData) throws Exception
    {
        if (buildConfigDebug) {Log.d(TAG, "== parseCardData() ==");}

        //Reset values
        resetValues();

        try {
            //Case I
            if (cardData.contains(START_TRACK) && cardData.contains(TRACKII_SEPARATOR) && cardData.contains(QUESTION_MARK)) {

                processCaseI(cardData);

            } else //Case II
                if (cardData.contains(PCT) && cardData.contains(QUESTION_MARK)) {

                    processCaseII(cardData);

                } else //Case III
                    if (cardData.contains(SEMI_COLON) && cardData.contains(TRACKII_SEPARATOR) && cardData.contains(QUESTION_MARK)) {

                        processCaseIII(cardData);

            } else //Case IV (i.e. no expiration date/service code e.g. debit cards)
                if (cardData.startsWith(SEMI_COLON)) {

                    processCaseIV(cardData);

                } else {
                    throw new RuntimeException("Este tipo de tarjeta, no puede leerse. Notificar al CAT");
                }

        } catch (RuntimeException e) {
            // errorCode and errorDescription are set only here. resetValues leaves them unchanged.
            errorCode = -1;
            errorDescription = e.getMessage();
            // Only the message is carried over. The original exception type and stack trace are
            // lost.
            throw new RuntimeException(e.getMessage());
        }

        if (buildConfigDebug) {Log.d(TAG, "*** result ***");}

        // A PAN starting with '0' is treated as a bad swipe. The parsed fields have already been
        // stored when this throws.
        if (personalAccountNumber.startsWith("0")){
            throw new Exception("Problemas durante la lectura de banda. Reintente nuevamente");
        }

        return true;
    }

    private static void processCaseIII(String cardData)
    {
        if (buildConfigDebug) {Log.d(TAG, "== processCaseIII() ==");}

        String tempVar;
        //Trim SEMI COLON ";"
        cardData = cardData.substring(1);
        //get PAN
        tempVar = cardData.substring(0, cardData.indexOf(TRACKII_SEPARATOR));
        personalAccountNumber = tempVar;
        //Track II as Track II or DEBIT CARDS - size changes
        if (cardData.length() > 37) {
            cardData = cardData.substring(0, 37);
        }
        trackII = cardData;
        //get Exp Date
        expirationDate = cardData.substring(cardData.indexOf(TRACKII_SEPARATOR) + 1, cardData.indexOf(TRACKII_SEPARATOR) + 5);
        //get Service Code
        serviceCode = cardData.substring(cardData.indexOf(TRACKII_SEPARATOR) + 5, cardData.indexOf(TRACKII_SEPARATOR) + 8);
    }

    private static void processCaseII(String cardData)
    {
        if (buildConfigDebug) {Log.d(TAG, "== processCaseII() ==");}

        int initialTrackIIIndex = cardData.indexOf(CIRCUM);
        int finalTrackIIIndex = 0;

        if(initialTrackIIIndex > -1) {

            //search for 2d occurrence of ^
            finalTrackIIIndex = cardData.substring(initialTrackIIIndex + 1).indexOf(CIRCUM);

            if(finalTrackIIIndex > -1) {

                //'^' delimits cardholderName in Track I
                //after this, finalTrackIIIndex + 1 is the position of the second '^'
                finalTrackIIIndex += initialTrackIIIndex;
                cardHolderName = cardData.substring(initialTrackIIIndex + 1, finalTrackIIIndex + 1);
            }
        }

        //cardData or IS track II has variable length ..
        if (cardData.contains(QUESTION_MARK + SEMI_COLON)) {

            //cardData contains track II after the '?;' sentinel ... BUILD from Case-I
            trackII = buildTrackIICaseI(cardData);

        } else{
            trackII = buildTrackIICaseII(cardData, initialTrackIIIndex, finalTrackIIIndex);
        }

        // Both branches must yield a '=' in trackII, or the substrings below throw.
        initialTrackIIIndex = trackII.indexOf(TRACKII_SEPARATOR);
        //get PAN
        personalAccountNumber = trackII.substring(0, initialTrackIIIndex);   //no '='
        //get exp date
        expirationDate = trackII.substring(initialTrackIIIndex + 1, initialTrackIIIndex + 5);   //expDate AFTER '='
        //get service code
        serviceCode = trackII.substring(initialTrackIIIndex + 5, initialTrackIIIndex + 8);  //serviceCode AFTER expDate
    }

    private static void processCaseI(String cardData)
    {
        if (buildConfigDebug) {Log.d(TAG, "== processCaseI() ==");}

        String tempvar;
        // Drops as many leading characters as START_TRACK has, then removes every space. This
        // happens before the PAN split and the 37-character cap.
        cardData = cardData.substring(START_TRACK.length()).replace(" ", "");
        //get PAN
        tempvar = cardData.substring(0, cardData.indexOf(TRACKII_SEPARATOR));
        personalAccountNumber = tempvar;
        //Track II as Track II or DEBIT CARDS - size changes
        if (cardData.length() > 37) {
            cardData = cardData.substring(0, 37);
        }
        trackII = cardData;
        //get Exp Date
        expirationDate = cardData.substring(cardData.indexOf(TRACKII_SEPARATOR) + 1, cardData.indexOf(TRACKII_SEPARATOR) + 5);
        //get Service Code
        serviceCode = cardData.substring(cardData.indexOf(TRACKII_SEPARATOR) + 5, cardData.indexOf(TRACKII_SEPARATOR) + 8);
    }

    public static String getTrackII()
    {
        return trackII;
    }

    public static void setTrackII(String trackII)
    {
        TrackParser.trackII = trackII;
    }

    public static String getExpirationDate()
    {
        return expirationDate;
    }

    public static void setExpirationDate(String expirationDate)
    {
        TrackParser.expirationDate = expirationDate;
    }

    public static String getServiceCode()
    {
        return serviceCode;
    }

    public static void setServiceCode(String serviceCode)
    {
        TrackParser.serviceCode = serviceCode;
    }

    public static String getCardHolderName()
    {
        return cardHolderName;
    }

    public static void setCardHolderName(String cardHolderName)
    {
        TrackParser.cardHolderName = cardHolderName;
    }

    public static String getPersonalAccountNumber()
    {
        return personalAccountNumber;
    }

    public static void setPersonalAccountNumber(String personalAccountNumber)
    {
        TrackParser.personalAccountNumber = personalAccountNumber;
    }

    public static int getErrorCode()
    {
        return errorCode;
    }

    public static void setErrorCode(int errorCode)
    {
        TrackParser.errorCode = errorCode;
    }

    public static String getErrorDescription()
    {
        return errorDescription;
    }

    public static void setErrorDescription(String errorDescription)
    {
        TrackParser.errorDescription = errorDescription;
    }

    /**
     * Resetear los valores por defecto.
     */
    private static void resetValues()
    {
        trackII = "";
        expirationDate         = DEFAULT_EXPIRATION_DATE;
        serviceCode            = DEFAULT_SERVICE_CODE;
        cardHolderName         = "";
        personalAccountNumber  = "";
    }

    /**
     * Procesar track IV
     *
     * @param cardData track leido de la tarjeta
     */
    private static void processCaseIV(String cardData)
    {
        if (buildConfigDebug) {Log.d(TAG, "== processCaseIV() ==");}

        // After trimming, the first and last characters are dropped. For ";1234?" the PAN is
        // "1234".
        cardData = cardData.trim();
        //get PAN
        personalAccountNumber = cardData.substring(1, cardData.length() - 1);  //strip leading ; and trailing ?
        //'build':trackII .. with default exp date and default service code,
        trackII = personalAccountNumber + "=" + expirationDate + serviceCode;          //'add padding' by concatenating dummy default values
    }
}
