/*
 * Holds a card purchase message for a check-in and converts it to and from a compact JSON string
 * whose member names are the short keys declared below. fromJSON reads each key and stores valid
 * values through setters inherited from PurchaseMessage. It fills optional EMV and location fields
 * with fixed defaults. It also collects the name of every missing or rejected required field into
 * one string, so that a single exception reports them all. toJSON writes every field back under
 * the same keys. The room number is both a required input and the value returned as the tracing
 * number.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CheckIn extends PurchaseMessage implements JSONAble {

    /**
     * Used to specify that the Credit Card information was read by swiping the Card.
     */
    public static final int POS_ENTRY_MODE_SWIPE = 1;
    /**
     * Used to specify that the Credit Card information was request throw a Chip.
     */
    public static final int POS_ENTRY_MODE_CHIP = 2;

    /**
     * Used to specify that the Credit Card information was request throw a Chip (BNX).
     */
    public static final int POS_ENTRY_MODE_CHIP_BNX = 3;
    private static final String DEFAULT_DRAFT_CAPTURE = "1";
    private static final String EMPTY_STRING = "";
    private static final String TRANSACTION_TYPE = "V";
    /**
     * These are the short member names of the JSON format, shared by fromJSON and toJSON, so
     * renaming one changes both what is read and what is written. Some differ from the keys
     * CheckInCancelation uses for the same data: "anu" there is "an", and "room" there is "rn".
     */
    private static final String CARD_NUMBER = "cn";
    private static final String TRACKII = "tr";
    private static final String CARD_HOLDER_NAME = "chn";
    private static final String EXPIRATION_DATE = "ed";
    private static final String PLAN_ID = "pid";
    private static final String CURRENCY_CODE = "cc";
    private static final String AMOUNT = "am";
    private static final String FEE_AMOUNT = "fam";
    private static final String QTY_PAY = "qpy";
    private static final String POS_ENTRY_MODE = "pe";
    private static final String TOKENS = "tk";
    private static final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private static final String LATITUD = "lt";
    private static final String LONGITUD = "lg";
    private static final String USER = "us";
    private static final String ARQC = "qc";
    private static final String AID = "aid";
    private static final String TERMINAL_VERIFICATION_RESULT = "tvr";
    private static final String APPLICATION_TRANSACTION_COUNTER = "atc";
    private static final String APPLICATION_INTERCHANGE_PROFILE = "aip";
    private static final String UNPREDICTABLE_NUMBER = "unn";
    private static final String ISSUER_APPLICATION_DATA = "iad";
    private static final String LAST_CVM = "lcvm";
    private static final String APPL_PAN_SEQ_NUM = "apsn";
    private static final String ZZZ = "zzz";
    private static final String TSI = "tsi";
    private static final String LIQUIDATION = "liq";
    private static final String EMV_TERMINAL_CAPABILITIES = "etercap";
    private static final String CRYPTO_INFO_DAT = "cid";
    private static final String CAPX = "capx";
    private static final String CVC = "cvc";
    private static final String AUTHORIZATION_NUMBER = "anu";
    private static final String GRACE_NUMBERS = "gnu";
    private static final String REFERENCE_ONE = "ref1";
    private static final String REFERENCE_TWO = "ref2";
    private static final String REFERENCE_THREE = "ref3";
    private static final String ROOM_NUMBER = "room";
    /**
     * fromJSON sets this only from the "room" key, treats it as required, and getTracingNumber
     * returns it.
     */
    private String roomNumber;

    /**
     * Overrides the inherited getter, so callers reading the room number through the parent type
     * see the value parsed here.
     */
    @Override
    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    /**
     * Method to Fill a CheckIn, from a JSON Object String.
     */
    @Override
    public void fromJSON(String jsonObject) {
        try {
            // The constructor throws JSONException for text that is not a JSON object; the outer
            // catch turns it into an IllegalArgumentException before any field is set.
            JSONObject object = new JSONObject(jsonObject);
            // Accumulates the names of missing or rejected required fields, each followed by a
            // space, in the order checked below. A non-empty value at the end means the parse
            // fails.
            String checkin = EMPTY_STRING;
            if (object.has(CARD_NUMBER)) {
                String card = object.getString(CARD_NUMBER);
                // Only a number longer than 14 characters is stored. For example, a 16-digit
                // number is kept, while a 14-digit or empty one is reported as
                // "cardNumber(isEmpty=True)" and the earlier value stays.
                if (card.length() > 14) {
                    setCardNumber(card);
                } else {
                    checkin += "cardNumber(isEmpty=True) ";
                }
            } else {
                checkin += "cardNumber ";
            }
            if (object.has(CARD_HOLDER_NAME)) {
                setCardHolderName(object.getString(CARD_HOLDER_NAME));
            } else {
                // The holder name is optional. When it is absent it is set to the empty string, so
                // a value from an earlier parse does not survive.
                setCardHolderName(EMPTY_STRING);
            }
            if (object.has(EXPIRATION_DATE)) {
                // The value is trimmed first, so surrounding spaces do not count. It must pass
                // isInteger and then be exactly four characters: "1225" is stored, while a
                // three-digit value is reported as Invalid Length.
                String expDate = object.getString(EXPIRATION_DATE).trim();
                if (!isInteger(expDate)) {
                    checkin += "expirationDate(Contains invalid characters) ";
                } else {
                    if (expDate.length() != 4) {
                        checkin += "expirationDate(Invalid Length) ";
                    } else {
                        setExpirationDate(expDate);
                    }
                }
            } else {
                checkin += "expirationDate ";
            }
            if (object.has(TRACKII)) {
                setTrackII(object.getString(TRACKII));
            } else {
                checkin += "trackII ";
            }
            if (object.has(CURRENCY_CODE)) {
                setCurrencyCode(object.getString(CURRENCY_CODE));
            } else {
                checkin += "currencyCode ";
            }
            // Plan id, payment count and grace numbers are optional. A value that does not parse
            // as an int is dropped without a report, and the earlier value stays.
            if (object.has(PLAN_ID)) {
                try {
                    setPlanID(Integer.parseInt(object.getString(PLAN_ID)));
                } catch (Exception e) {
                }
            }
            if (object.has(QTY_PAY)) {
                try {
                    setQtyPay(Integer.parseInt(object.getString(QTY_PAY)));
                } catch (Exception e) {
                }
            }

            // Liquidation is optional with no default, so when the key is absent the earlier value
            // stays.
            if (object.has(LIQUIDATION)) {
                setLiquidation(object.getString(LIQUIDATION));
            }
            if (object.has(GRACE_NUMBERS)) {
                try {
                    setGraceNumbers(Integer.parseInt(object.getString(GRACE_NUMBERS)));
                } catch (Exception e) {
                }
            }
            if (object.has(TOKENS)) {
                setTokens(object.getString(TOKENS));
            } else {
                // Unlike the other optional strings, absent tokens become null rather than the
                // empty string.
                setTokens(null);
            }
            if (object.has(CAPX)) {
                setCapx(object.getString(CAPX));
            } else {
                // Absent optional values get fixed fallbacks here and in the next blocks: "0" for
                // capx and the empty string for cvc. The EMV terminal capabilities and crypto info
                // data take the literal strings in their else branches.
                setCapx("0");
            }
            if (object.has(CVC)) {
                setCvc(object.getString(CVC));
            } else {
                setCvc("");
            }

            if (object.has(EMV_TERMINAL_CAPABILITIES)) {
                setEmvTerminalCapabilities(object.getString(EMV_TERMINAL_CAPABILITIES));
            } else {
                setEmvTerminalCapabilities("E0B0C800");
            }
            if (object.has(CRYPTO_INFO_DAT)) {
                setCryptoInfoData(object.getString(CRYPTO_INFO_DAT));
            } else {
                setCryptoInfoData("80");
            }
            if (object.has(AMOUNT)) {
                try {
                    // The amount is read as text and parsed. Text such as "12,50" throws
                    // NumberFormatException, which adds an entry to the error list instead of
                    // aborting. A JSONException is logged and rethrown as a RuntimeException.
                    Double amount = Double.parseDouble(object.getString(AMOUNT));
                    // Zero and above are accepted. Negative values are
                    // reported as "amount".
                    if (amount >= 0) {
                        setAmount(amount);
                    } else {
                        checkin += "amount ";
                    }
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException e) {
                    checkin += "Valor Incorrecto, en la cantidad ";
                }
            } else {
                checkin += "amount ";
            }

        
            // The fee amount is optional and, unlike the amount, has no range check, so a negative
            // fee is stored. Unparsable text adds ". Valor Incorrecto, en la cantidad adicional "
            // to the error list.
            if (object.has(FEE_AMOUNT)) {
                try {
                    Double feeamount = Double.parseDouble(object.getString(FEE_AMOUNT));
                    setFeeAmount(feeamount);
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException e) {
                    checkin += ". Valor Incorrecto, en la cantidad adicional ";
                }
            }
            
            if (object.has(POS_ENTRY_MODE)) {
                // A non-numeric value is reported as "PosEntryMode(Contains invalid characters)".
                // Zero or negative is reported; any positive value is accepted, not only the 1 to
                // 3 defined above.
                try {
                    int peMode = Integer.parseInt(object.getString(POS_ENTRY_MODE));
                    if (peMode > 0) {
                        setPosEntryMode(peMode);
                    } else {
                        checkin += "PosEntryMode(value = " + peMode + ") ";
                    }
                } catch (NumberFormatException e) {
                    checkin += "PosEntryMode(Contains invalid characters) ";
                }
            } else {
                checkin += "PosEntryMode ";

            }

            // The retrieval reference code and the user are required and stored as given, with no
            // format check.
            if (object.has(RETRIEVAL_REFERENCE_CODE)) {
                setRetrievalReferenceCode(object.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                checkin += "RetrievalReferenceCode ";
            }
            if (object.has(USER)) {
                setUser(object.getString(USER));
            } else {
                checkin += "user ";
            }

            // Missing coordinates default to the string "0.0" rather than being reported.
            if (object.has(LATITUD)) {
                setLatitud(object.getString(LATITUD));
            } else {
                setLatitud("0.0");
            }
            if (object.has(LONGITUD)) {
                setLongitud(object.getString(LONGITUD));
            } else {
                setLongitud("0.0");
            }

            // The EMV chip fields that follow are optional. Each missing one is reset to the empty
            // string, except the PAN sequence number, which defaults to "01".
            if (object.has(ARQC)) {
                setArqc(object.getString(ARQC));
            } else {
                setArqc(EMPTY_STRING);
            }
            if (object.has(AID)) {
                setAid(object.getString(AID));
            } else {
                setAid(EMPTY_STRING);
            }
            if (object.has(TERMINAL_VERIFICATION_RESULT)) {
                setTerminalVerificationResult(object.getString(TERMINAL_VERIFICATION_RESULT));
            } else {
                setTerminalVerificationResult(EMPTY_STRING);
            }
            if (object.has(APPLICATION_TRANSACTION_COUNTER)) {
                setApplicationTransactionCounter(object.getString(APPLICATION_TRANSACTION_COUNTER));
            } else {
                setApplicationTransactionCounter(EMPTY_STRING);
            }
            if (object.has(APPLICATION_INTERCHANGE_PROFILE)) {
                setApplicationInterchangeProfile(object.getString(APPLICATION_INTERCHANGE_PROFILE));
            } else {
                setApplicationInterchangeProfile(EMPTY_STRING);
            }
            if (object.has(UNPREDICTABLE_NUMBER)) {
                setUnpredictableNumber(object.getString(UNPREDICTABLE_NUMBER));
            } else {
                setUnpredictableNumber(EMPTY_STRING);
            }
            if (object.has(ISSUER_APPLICATION_DATA)) {
                setIssuerApplicationData(object.getString(ISSUER_APPLICATION_DATA));
            } else {
                setIssuerApplicationData(EMPTY_STRING);
            }
            if (object.has(LAST_CVM)) {
                setLastCVM(object.getString(LAST_CVM));
            } else {
                setLastCVM(EMPTY_STRING);
            }
            if (object.has(APPL_PAN_SEQ_NUM)) {
                setApplPANSeqNum(object.getString(APPL_PAN_SEQ_NUM));
            } else {
                setApplPANSeqNum("01");
            }
            if (object.has(ZZZ)) {
                setZzz(object.getString(ZZZ));
            } else {
                setZzz(EMPTY_STRING);
            }
            if (object.has(TSI)) {
                setTransactionStatusInformation(object.getString(TSI));
            } else {
                setTransactionStatusInformation(EMPTY_STRING);
            }
            if (object.has(AUTHORIZATION_NUMBER)) {
                setAuthorizationNumber(object.getString(AUTHORIZATION_NUMBER));
            } else {
                setAuthorizationNumber(EMPTY_STRING);
            }
            if (object.has(REFERENCE_ONE)) {
                setReferenceOne(object.getString(REFERENCE_ONE));
            } else {
                setReferenceOne(EMPTY_STRING);
            }

            if (object.has(REFERENCE_TWO)) {
                setReferenceTwo(object.getString(REFERENCE_TWO));
            } else {
                setReferenceTwo(EMPTY_STRING);
            }

            if (object.has(REFERENCE_THREE)) {
                setReferenceThree(object.getString(REFERENCE_THREE));
            } else {
                setReferenceThree(EMPTY_STRING);
            }

            // The room number is the last required field checked, so it appears last in any error
            // message.
            if (object.has(ROOM_NUMBER)) {
                setRoomNumber(object.getString(ROOM_NUMBER));
            } else {
                checkin += "roomNumber ";
            }
            // Every accepted field has already been stored by this point, so a failure leaves the
            // object partly updated. The message lists every problem at once: for example, a
            // message lacking "am" and "us" yields "amount user is(are) required field(s)."
            if (checkin.length() > 0) {
                String tv = "";
                tv += checkin + "is(are) required field(s).";
                throw new RuntimeException(tv);
            }
            
        } catch (JSONException e) {
            System.out.println("CheckIn.fromJson (error) : " + e.getMessage());
            // Catch clauses of one try do not catch each other's exceptions, so this
            // IllegalArgumentException leaves the method as is instead of reaching the
            // RuntimeException clause below.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException e) {
            // Any other runtime failure, including the required-field report, is rethrown as a
            // plain RuntimeException carrying only the message. Callers therefore see neither the
            // original type nor its stack.
            throw new RuntimeException(e.getMessage());
        }
       
    }

    /**
     * Returns the string representation of this Object.
     */
    @Override
    public String toString() {
        // Joins the main fields with hyphens; a null field appears as "null" through string
        // concatenation.
        String checkin = getAmount() + "-" + getCardNumber()
                + "-" + getPosEntryMode() + "-" + getCurrencyCode()
                + "-" + getExpirationDate() + "-" + getRoomNumber() + "-" + getPlanID() + "-" + getQtyPay() + "-" + getTrackII() + "-" + getRetrievalReferenceCode() + "-" + getUser() + "-" + getGraceNumbers() + "-" + getTokens()+ "-" +getReferenceInfo();
        return checkin;
    }

    /**
     * Delegates to the inherited getPosEntryMode, so both names give the value fromJSON parsed
     * from "pe".
     */
    @Override
    public int getPOSEntryMode() {
        return getPosEntryMode();
    }

    /**
     * For check-ins the room number serves as the tracing number.
     */
    @Override
    public String getTracingNumber() {
        return getRoomNumber();
    }

    /**
     * Builds the JSON Object String of this checkin.
     */
    @Override
    public String toJSON() {
        // Writes every field, including the optional ones that fromJSON defaulted, under the same
        // keys fromJSON reads.
        JSONObject object = new JSONObject();
        try {
            object.put(CARD_NUMBER, getCardNumber());
            object.put(EXPIRATION_DATE, getExpirationDate());
            object.put(TRACKII, getTrackII());
            object.put(TOKENS, getTokens());
            object.put(AMOUNT, getAmount());
            object.put(FEE_AMOUNT, getFeeAmount());
            object.put(POS_ENTRY_MODE, getPosEntryMode());
            object.put(RETRIEVAL_REFERENCE_CODE, getRetrievalReferenceCode());
            object.put(USER, getUser());
            object.put(LATITUD, getLatitud());
            object.put(LONGITUD, getLongitud());
            object.put(ARQC, getARQC());
            object.put(AID, getAID());
            object.put(CURRENCY_CODE, getCurrencyCode());
            object.put(CARD_HOLDER_NAME, getCardHolderName());
            object.put(PLAN_ID, getPlanID());
            object.put(QTY_PAY, getQtyPay());
            object.put(GRACE_NUMBERS, getGraceNumbers());
            object.put(CAPX, getCapx());
            object.put(CVC, getCvc());
            object.put(TERMINAL_VERIFICATION_RESULT, getTerminalVerificationResult());
            object.put(APPLICATION_TRANSACTION_COUNTER, getApplicationTransactionCounter());
            object.put(APPLICATION_INTERCHANGE_PROFILE, getApplicationInterchangeProfile());
            object.put(UNPREDICTABLE_NUMBER, getUnpredictableNumber());
            object.put(ISSUER_APPLICATION_DATA, getIssuerApplicationData());
            object.put(LAST_CVM, getLastCVM());
            object.put(APPL_PAN_SEQ_NUM, getApplPANSeqNum());
            object.put(ZZZ, getZzz());
            object.put(TSI, getTransactionStatusInformation());
            object.put(LIQUIDATION, getLiquidation());
            object.put(EMV_TERMINAL_CAPABILITIES, getEmvTerminalCapabilities());
            object.put(CRYPTO_INFO_DAT, getCryptoInfoData());
            object.put(AUTHORIZATION_NUMBER, getAuthorizationNumber());
            object.put(REFERENCE_ONE, getReferenceOne());
            object.put(REFERENCE_TWO, getReferenceTwo());
            object.put(REFERENCE_THREE, getReferenceThree());
            object.put(ROOM_NUMBER, getRoomNumber());

        } catch (Exception e) {
            // Any failure while putting a value is logged and replaced by a RuntimeException with
            // a fixed message.
            System.out.println("PurchaseMessage.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return object.toString();
    }
}
