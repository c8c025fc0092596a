/*
 * Turns a reverse check-in message from the mobile app into the card, amount, EMV and room fields
 * of this purchase message, and writes them back out as JSON. fromJSON reads each key in a fixed
 * order. Optional keys missing from the input get default values. The names of required keys that
 * are missing or invalid are collected into one text, and the method throws it only after every
 * key has been read. toJSON writes the current field values under the same short keys.
 * getTracingNumber returns the room number.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Mensaje encargado de llevar la informaci&oacute;n de la aplicaci&oacute;n
 *   m&oacute;vil, hacia el modulo en el hotel.
 */
public class ReverseCheckin extends PurchaseMessage implements JSONAble
{
    /**
     * Entry-mode codes. fromJSON accepts any pe value above zero, so these three are not the only
     * values that pass.
     */
    public final static int POS_ENTRY_MODE_SWIPE = 1;

    public final static int POS_ENTRY_MODE_CHIP = 2;

    public final static int POS_ENTRY_MODE_CHIP_BNX = 3;

    /**
     * The short keys below are the names that fromJSON reads and toJSON writes. Renaming one
     * changes both the accepted format and the produced format.
     */
    private final static String CARD_NUMBER = "cn";

    private final static String EXPIRATION_DATE = "ed";

    private final static String CARD_HOLDER_NAME = "chn";

    private final static String TRACKII = "tr";

    private final static String TOKENS = "tk";

    private final static String AMOUNT = "am";

    private final static String FEE_AMOUNT = "fam";

    private final static String POS_ENTRY_MODE = "pe";

    private final static String RETRIEVAL_REFERENCE_CODE = "rrc";

    private final static String USER = "us";

    private final static String LATITUD = "lt";

    private final static String LONGITUD = "lg";

    private final static String TRANSACTION_TYPE = "V";

    private final static String CURRENCY_CODE = "cc";

    private final static String ARQC = "qc";

    private final static String AID = "aid";

    private final static String CAPX = "capx";

    private final static String PLAN_ID = "pid";

    private final static String QTY_PAY = "qpy";

    private final static String GRACE_NUMBERS = "gnu";

    private final static String ROOM_NUMBER = "room";

    private final static String EMPTY_STRING = "";

    private final static String DEFAULT_DRAFT_CAPTURE = "1";
    
    private final static String APPL_PAN_SEQ_NUM = "apsn";
    
    private final static String CVC = "cvc";
    
    private final static String TERMINAL_VERIFICATION_RESULT = "tvr";
    
    private final static String APPLICATION_TRANSACTION_COUNTER = "atc";
    
    private final static String APPLICATION_INTERCHANGE_PROFILE = "aip";
    
    private final static String UNPREDICTABLE_NUMBER = "unn";
    
    private final static String ISSUER_APPLICATION_DATA = "iad";

    private final static String LAST_CVM = "lcvm";
    
    private final static String ZZZ = "zzz";
    
    private final static String TSI = "tsi";
    
    private final static String LIQUIDATION = "liq";
    
    private static final String AUTHORIZATION_NUMBER = "anu";
    
    private static final String REFERENCE_ONE = "ref1";
    
    private static final String REFERENCE_TWO = "ref2";
    
    private static final String REFERENCE_THREE = "ref3";
    
    private final static String EMV_TERMINAL_CAPABILITIES = "etercap";

    private final static String CRYPTO_INFO_DAT = "cid";

    /**
     * Required by fromJSON under the key "room". It is also returned as the tracing number.
     */
    private String roomNumber;

    public String getRoomNumber()
    {
        return this.roomNumber;
    }

    public void setRoomNumber(String roomNumber)
    {
        this.roomNumber = roomNumber;
    }

    /**
     * Transform a Purchase Message from JSON format to a Java Purchase Object.
     *
     * @param strJson String JSON that contains the Purchase Message.
     *
     */
    public void fromJSON(String strJson)
    {
        // Gathers the names of missing or invalid required fields, each followed by a space. For
        // example, if only cn and us are absent, the text thrown at the end is "cardNumber user
        // is(are) required field(s).".
        String message = "";
        try
        {
            JSONObject json = new JSONObject(strJson);

            if(json.has(CARD_NUMBER))
            {
                String temp = json.getString(CARD_NUMBER);
                // Only values longer than 14 characters are stored. A value of exactly 14
                // characters is reported as "cardNumber(isEmpty=True)" even though it is not
                // empty. The value is not checked for digits.
                if(temp.length() > 14)
                    setCardNumber(temp);
                else
                    message += "cardNumber(isEmpty=True) ";
            }
            else
                message += "cardNumber ";
            // Optional. When absent, the holder name is set to an empty string instead of being
            // reported.
            if(json.has(CARD_HOLDER_NAME))
                this.setCardHolderName(json.getString(CARD_HOLDER_NAME));
            else
                this.setCardHolderName(EMPTY_STRING);
            if(json.has(EXPIRATION_DATE))
            {
                // The value is trimmed and then checked for characters before length. So "2512 "
                // is accepted, "251" reports an invalid length, and "12a" reports invalid
                // characters.
                String temp = json.getString(EXPIRATION_DATE).trim();
                if(!isInteger(temp))
                {
                    message += "expirationDate(Contains invalid characters) ";
                }                
                else if(temp.length()!=4)
                    message += "expirationDate(Invalid Length) ";
                else
                    setExpirationDate(temp);
            }
            else
                message += "expirationDate ";
            if(json.has(TRACKII))
                setTrackII(json.getString(TRACKII));
            else
                message += "trackII ";
            if(json.has(CURRENCY_CODE))
                setCurrencyCode(json.getString(CURRENCY_CODE));
            else
                message += "currencyCode ";
            // Optional. If the value does not parse as an int, the exception is swallowed and the
            // plan id keeps whatever value it had before. The same holds for qpy and gnu below.
            if(json.has(PLAN_ID))
            {
                try
                {
                    setPlanID(Integer.parseInt(json.getString(PLAN_ID)));
                }
                catch (Exception ex)
                {
                }
            }
            if(json.has(QTY_PAY))
            {
                try
                {
                    setQtyPay(Integer.parseInt(json.getString(QTY_PAY)));
                }
                catch (Exception ex)
                {
                }
            }
            // Optional, with no default. When liq is absent, the liquidation value is left
            // unchanged.
            if(json.has(LIQUIDATION))
                setLiquidation(json.getString(LIQUIDATION));
            if(json.has(GRACE_NUMBERS))
            {
                try
                {
                    setGraceNumbers(Integer.parseInt(json.getString(GRACE_NUMBERS)));
                }
                catch (Exception ex)
                {
                }
            }
            // When absent, the tokens are explicitly set to null rather than an empty string.
            if(json.has(TOKENS))
                this.setTokens(json.getString(TOKENS));
            else
                this.setTokens(null);
            // The optional keys from here on get fixed default strings when absent. They are never
            // added to the error text.
            if(json.has(CAPX))
                setCapx(json.getString(CAPX));
            else
                setCapx("0");  
            if(json.has(CVC))
                setCvc(json.getString(CVC));
            else
                setCvc("");  

            // Optional. When absent, the fixed default "E0B0C800" is stored.
            if( json.has(EMV_TERMINAL_CAPABILITIES)) {
                 setEmvTerminalCapabilities(json.getString(EMV_TERMINAL_CAPABILITIES));
            } else {
                 setEmvTerminalCapabilities("E0B0C800");
            }

            // Optional. When absent, the fixed default "80" is stored.
            if (json.has(CRYPTO_INFO_DAT)) {
                 setCryptoInfoData(json.getString(CRYPTO_INFO_DAT));
            } else {
                 setCryptoInfoData("80");
            }
            // Required. Zero and above are accepted, so "0" passes while "-0.5" is
            // reported.
            if (json.has(AMOUNT))
            {
                // A JSONException here becomes a RuntimeException with the generic Spanish
                // message, so it does not reach the outer IllegalArgumentException handler. A
                // non-numeric amount adds its own phrase to the error text instead of "amount".
                try
                {
                    Double temp = Double.parseDouble(json.getString(AMOUNT));

                    if(temp >= 0)
                        this.setAmount(temp);
                    else
                        message += "amount ";
                }
                catch (JSONException je)
                {
                    System.out.println(je.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                }
                catch (NumberFormatException nfe)
                {
                    message += "Valor Incorrecto, en la cantidad ";
                }
            }
            else
                message += "amount ";
            if (json.has(FEE_AMOUNT))
            {
                try
                {
                    // Optional, and unlike amount it has no sign check, so a negative fee is
                    // stored. Bad text appends a phrase that starts with ". " and has no trailing
                    // space, so the final error reads "...adicionalis(are) required field(s).".
                    this.setFeeAmount(Double.parseDouble(json.getString(FEE_AMOUNT)));
                }
                catch (JSONException je)
                {
                    System.out.println(je.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                }
                catch (NumberFormatException nfe)
                {
                    message += ". Valor Incorrecto, en la cantidad adicional";
                }
            }
            if(json.has(POS_ENTRY_MODE))
            {
                // This parse has no try block. A non-numeric pe raises NumberFormatException,
                // which goes straight to the outer RuntimeException handler, so the collected
                // error text is replaced by the parse error's message.
                int mode = Integer.parseInt(json.getString(POS_ENTRY_MODE));
                // Zero and negative values are reported with their value, for example
                // "PosEntryMode(value = 0) ".
                if(mode > 0)
                    setPosEntryMode(mode);
                else
                    message += "PosEntryMode(value = "+mode+") ";
            }
            else
                message += "PosEntryMode ";
            if(json.has(RETRIEVAL_REFERENCE_CODE))
                setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
            else
                message += "RetrievalReferenceCode ";
            if(json.has(USER))
                setUser(json.getString(USER));
            else
                message += "user ";
            // Coordinates are optional and default to the string "0.0" when absent.
            if(json.has(LATITUD))
                setLatitud(json.getString(LATITUD));
            else
                setLatitud("0.0");
            if(json.has(LONGITUD))
                setLongitud(json.getString(LONGITUD));
            else
                setLongitud("0.0");

            if (json.has(ARQC))
                 setArqc(json.getString(ARQC));
            else
                 setArqc("");

            if (json.has(AID))
                 setAid(json.getString(AID));
            else
                 setAid("");
            
            if (json.has(TERMINAL_VERIFICATION_RESULT))
                 setTerminalVerificationResult(json.getString(TERMINAL_VERIFICATION_RESULT));
            else
                 setTerminalVerificationResult("");
            
            if (json.has(APPLICATION_TRANSACTION_COUNTER))
                 setApplicationTransactionCounter(json.getString(APPLICATION_TRANSACTION_COUNTER));
            else
                 setApplicationTransactionCounter("");
            
            if (json.has(APPLICATION_INTERCHANGE_PROFILE))
                 setApplicationInterchangeProfile(json.getString(APPLICATION_INTERCHANGE_PROFILE));
            else
                 setApplicationInterchangeProfile("");
            
            if (json.has(UNPREDICTABLE_NUMBER))
                 setUnpredictableNumber(json.getString(UNPREDICTABLE_NUMBER));
            else
                 setUnpredictableNumber("");
            
            if (json.has(ISSUER_APPLICATION_DATA))
                 setIssuerApplicationData(json.getString(ISSUER_APPLICATION_DATA));
            else
                 setIssuerApplicationData("");

            if (json.has(LAST_CVM))
                 setLastCVM(json.getString(LAST_CVM));
            else
                 setLastCVM("");
            
            // Optional. When absent, it defaults to "01", not to an empty string like the
            // neighbouring EMV fields.
            if (json.has(APPL_PAN_SEQ_NUM))
                 setApplPANSeqNum(json.getString(APPL_PAN_SEQ_NUM));
            else
                 setApplPANSeqNum("01");
            
            if (json.has(ZZZ))
                 setZzz(json.getString(ZZZ));
            else
                 setZzz("");
            if (json.has(TSI))
                 setTransactionStatusInformation(json.getString(TSI));
            else
                 setTransactionStatusInformation("");

            if (json.has(AUTHORIZATION_NUMBER))
                 setAuthorizationNumber(json.getString(AUTHORIZATION_NUMBER));
            else
                 setAuthorizationNumber("");
            
            if (json.has(REFERENCE_ONE))
                 setReferenceOne(json.getString(REFERENCE_ONE));
            else
                 setReferenceOne("");
            
            if (json.has(REFERENCE_TWO))
                 setReferenceTwo(json.getString(REFERENCE_TWO));
            else
                 setReferenceTwo("");
            
            if (json.has(REFERENCE_THREE))
                 setReferenceThree(json.getString(REFERENCE_THREE));
            else
                 setReferenceThree("");
            
            // This is the last required key. Its absence is added to the error text before the
            // final check.
            if (json.has(ROOM_NUMBER))
                setRoomNumber(json.getString(ROOM_NUMBER));
            else
                message += "roomNumber ";
            
            // The check runs only after every setter has executed. On failure, the object still
            // holds the values already parsed, and the exception carries the full list of
            // problems.
            if (message.length() > 0)
            {
                message += "is(are) required field(s).";
                throw new RuntimeException(message);
            }
        }
        catch (JSONException je)
        {
            // Input that is not valid JSON, or a value that getString cannot return, ends here.
            // The caller then sees an IllegalArgumentException with a fixed Spanish message.
            System.out.println("CheckIn.fromJson (error) : " + je.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        }
        catch (RuntimeException re)
        {
            // Any runtime failure, including the collected required-field text, is rethrown as a
            // plain RuntimeException that keeps only the message. The original exception type and
            // stack are dropped.
            throw new RuntimeException(re.getMessage());
        }
    }

    public String toString()
    {
        // Joins a subset of the fields with "-" for logging. Unset fields appear as whatever their
        // getters return, for example "null" for missing tokens.
        return this.getAmount() + "-" + this.getCardNumber() + "-" +
            this.getPosEntryMode() + "-" + this.getCurrencyCode() + "-" +
            this.getExpirationDate() + "-" + this.getRoomNumber() + "-" +
            this.getPlanID() + "-" + this.getQtyPay() + "-" +
            this.getTrackII() + "-" + this.getRetrievalReferenceCode() + "-" +
            this.getUser() + "-" + this.getGraceNumbers() + "-" +
            this.getTokens() + "-" + this.getReferenceInfo();
    }

    /**
     * Forwards to the inherited getPosEntryMode, so both names return the same stored value.
     */
    public int getPOSEntryMode()
    {
        return this.getPosEntryMode();
    }

    /**
     * @return The room number is used as tracing number.
     */
    public String getTracingNumber()
    {
        // The room number acts as the tracing number, so it is null until setRoomNumber or
        // fromJSON has stored one.
        return this.getRoomNumber();
    }

    /**
     * Builds a JSON string that represents a Request Message.
     *
     * @return String JSON string that represents a Request Message.
     *
     */
    public String toJSON()
    {
        // Writes every field, including defaults that fromJSON filled in, under the same keys
        // fromJSON reads. It also writes liq, ref1, ref2 and ref3 whatever their values.
        JSONObject json = new JSONObject();
        try
        {
            json.put(CARD_NUMBER, this.getCardNumber());
            json.put(EXPIRATION_DATE, this.getExpirationDate());
            json.put(TRACKII, this.getTrackII());
            json.put(TOKENS, this.getTokens());
            json.put(AMOUNT, this.getAmount());
            json.put(FEE_AMOUNT, this.getFeeAmount());
            json.put(POS_ENTRY_MODE, this.getPosEntryMode());
            json.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            json.put(USER, this.getUser());
            json.put(LATITUD, this.getLatitud());
            json.put(LONGITUD, this.getLongitud());
            json.put(ARQC, this.getARQC());
            json.put(AID, this.getAID());
            json.put(CURRENCY_CODE, this.getCurrencyCode());
            json.put(CARD_HOLDER_NAME, this.getCardHolderName());
            json.put(PLAN_ID, this.getPlanID());
            json.put(QTY_PAY, this.getQtyPay());
            json.put(GRACE_NUMBERS, this.getGraceNumbers());
            json.put(CAPX, this.getCapx());
            json.put(CVC, this.getCvc());
            json.put(TERMINAL_VERIFICATION_RESULT, this.getTerminalVerificationResult());
            json.put(APPLICATION_TRANSACTION_COUNTER, this.getApplicationTransactionCounter());
            json.put(APPLICATION_INTERCHANGE_PROFILE, this.getApplicationInterchangeProfile());
            json.put(UNPREDICTABLE_NUMBER, this.getUnpredictableNumber());
            json.put(ISSUER_APPLICATION_DATA, this.getIssuerApplicationData());
            json.put(LAST_CVM, this.getLastCVM());
            json.put(APPL_PAN_SEQ_NUM, this.getApplPANSeqNum());
            json.put(ZZZ, this.getZzz());
            json.put(TSI, this.getTransactionStatusInformation());
            json.put(LIQUIDATION, this.getLiquidation());
            json.put(EMV_TERMINAL_CAPABILITIES, this.getEmvTerminalCapabilities());
            json.put(CRYPTO_INFO_DAT, this.getCryptoInfoData());
            json.put(AUTHORIZATION_NUMBER, this.getAuthorizationNumber());
            json.put(REFERENCE_ONE, this.getReferenceOne());
            json.put(REFERENCE_TWO, this.getReferenceTwo());
            json.put(REFERENCE_THREE, this.getReferenceThree());
            json.put(ROOM_NUMBER, this.getRoomNumber());
        }
        catch (Exception e)
        {
            // Any failure while filling the object is logged and turned into a RuntimeException
            // with a fixed message, so the caller never gets partial JSON.
            System.out.println("PurchaseMessage.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        // The object is serialized only after every put has succeeded.
        return json.toString();
    }
}
