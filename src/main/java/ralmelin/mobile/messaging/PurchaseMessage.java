/*
 * Holds one card purchase request as flat string and number fields, and converts it to and from a
 * compact JSON object whose short keys are the constants declared below. fromJSON parses raw text
 * and fills most fields from the JSON or from fixed defaults. It checks the required ones (card
 * number, expiry, track II, currency, amount, entry mode, retrieval reference and user) and
 * gathers every absent or invalid one into a single error thrown at the end. On a runtime failure
 * during parsing it clears the core card and location fields before rethrowing. toJSON writes the
 * current getter values back under the same keys, and the latitude and longitude getters it calls
 * can rewrite their own fields.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * An instance can be filled by fromJSON more than once. planID, qtyPay, graceNumbers, liquidation
 * and feeAmount are assigned only when their keys are present and parse, so a reused instance
 * keeps its earlier values for them when the new JSON leaves them out or holds bad numbers.
 */
public class PurchaseMessage extends ApprovableMessage implements JSONAble {

    /**
     * Entry-mode codes. fromJSON accepts any positive "pe" value without checking it against these
     * six, and -1 in posEntryMode means no mode has been set yet.
     */
    public static final int POS_ENTRY_MODE_SWIPE = 1;
    public static final int POS_ENTRY_MODE_CHIP = 2;
    public static final int POS_ENTRY_MODE_CHIP_BNX = 3;
    public static final int POS_ENTRY_MODE_MANUAL = 4;
    public static final int POS_ENTRY_MODE_ECOMMERCE_SRPAGO = 5;
    public static final int POS_ENTRY_MODE_ECOMMERCE = 6;

    /**
     * JSON keys for the contract, client and recurring-charge data. They are instance constants
     * rather than static ones, but toJSON and fromJSON use them exactly like the static keys
     * below.
     */
    private final String B_PURCHASE_AND_RECURRING_CHARGE = "bprc";
    private final String NUMBER_CONTRACT = "nct";
    private final String NAME_CLIENT = "ncl";
    private final String LAST_NAME_CLIENT = "lnc";
    private final String LAST_SECOND_NAME_CLIENT = "lsnc";
    private final String E_MAIL = "eml";
    private final String CARD_VERIFY = "cvr";
    private final String FIRST_PERIOD_CHARGE = "fpc";
    private final String FIRST_PERIOD_CHARGE_CALCULATE = "fpcc";
    private final String LAST_DATE_MODIFY = "ldm";
    private final String DAY_RECURRING_CHARGE = "drc";
    private final String PERIOD_MONTH_RECURRING_CHARGE = "pmrc";
    private final String TYPE_OPERATION = "top";
    private final String ID_CONTRACT = "idc";
    private final String ID_TERMINAL = "idt";

    /**
     * Version written by toJSON for a message built in code. A parsed message instead carries
     * whatever "vers" held, or an empty string when the key was absent.
     */
    private static final String VERSION = "1.00.00.00";
    private static final String VERSION_TAG = "vers";
    private static final String CARD_NUMBER = "cn";
    private static final String CARD_HOLDER_NAME = "chn";
    private static final String EXPIRATION_DATE = "ed";
    private static final String TRACKI = "tr1";
    private static final String TRACKII = "tr";
    private static final String AMOUNT = "am";
    private static final String FEE_AMOUNT = "fam";
    private static final String POS_ENTRY_MODE = "pe";
    private static final String RETRIEVAL_REFERENCE_CODE = "rrc";
    private static final String USER = "us";
    private static final String LATITUD = "lt";
    private static final String LONGITUD = "lg";
    private static final String ZZZ = "zzz";
    private static final String TOKENS = "tk";
    private static final String ARQC = "qc";
    private static final String AID = "aid";
    private static final String CURRENCY_CODE = "cc";
    private static final String PLAN_ID = "pid";
    private static final String QTY_PAY = "qpy";
    private static final String GRACE_NUMBERS = "gnu";
    private static final String AUTHORIZATION_NUMBER = "anu";
    private static final String MESA = "mesa";
    private static final String MESERO = "mesero";
    private static final String TURNO = "turno";
    private static final String LIQUIDATION = "liq";
    private static final String FIELD1 = "field1";
    private static final String FIELD2 = "field2";
    private static final String FIELD3 = "field3";

    /**
     * Initial liquidation value. fromJSON replaces it only when the "liq" key is present, so
     * messages without that key keep "1".
     */
    private static final String DEFAULT_DRAFT_CAPTURE = "1";

    private static final String EMV_TERMINAL_CAPABILITIES = "etercap";
    private static final String CRYPTO_INFO_DAT = "cid";
    private static final String TRANSACTION_TYPE = "V";
    private static final String APPLICATION_TRANSACTION_COUNTER = "atc";
    private static final String TERMINAL_VERIFICATION_RESULT = "tvr";
    private static final String APPLICATION_INTERCHANGE_PROFILE = "aip";
    private static final String UNPREDICTABLE_NUMBER = "unn";
    private static final String ISSUER_APPLICATION_DATA = "iad";
    private static final String LAST_CVM = "lcvm";
    private static final String APPL_PAN_SEQ_NUM = "apsn";
    private static final String TSI = "tsi";
    private static final String REFERENCE_ONE = "ref1";
    private static final String REFERENCE_TWO = "ref2";
    private static final String REFERENCE_THREE = "ref3";
    private static final String DATA_TLV = "datatlv";
    private static final String EMPTY_STRING = "";
    private static final String CVC = "cvc";
    private static final String CAPX = "capx";
    private String version = VERSION;
    private String trackI;
    private String trackII;
    private String cardHolderName;
    private String aid;
    private String arqc;
    private String cardNumber;
    private String expirationDate;
    private String e_mail;
    private String user;
    private String retrievalReferenceCode;
    private String latitud;
    private String longitud;
    private String zzz;
    private String tokens;
    private String authorizationNumber;
    /**
     * -1 stays here until fromJSON reads a positive entry mode. The failure path in fromJSON puts
     * it back to -1.
     */
    private int posEntryMode = -1;
    /**
     * -1.0 until a valid amount is parsed. The failure path in fromJSON sets 0 instead, so after a
     * failed parse the amount reads 0.0 rather than -1.0.
     */
    private Double amount = -1.0;
    /**
     * Changed only when "fam" is present, parses, and is not above the amount in the same JSON.
     * Otherwise it stays 0.0 or keeps its earlier value.
     */
    private Double feeAmount = 0.0;
    /**
     * planID, qtyPay and graceNumbers keep these defaults (0, 1, 0) when their keys are absent or
     * their text is not an integer, because fromJSON swallows those parse errors.
     */
    private int planID = 0;
    private int qtyPay = 1;
    private int graceNumbers = 0;
    private String currencyCode;
    private String mesa = EMPTY_STRING;
    private String mesero = EMPTY_STRING;
    private String turno = EMPTY_STRING;
    private String liquidation = DEFAULT_DRAFT_CAPTURE;
    private String field1 = EMPTY_STRING;
    private String field2 = EMPTY_STRING;
    private String field3 = EMPTY_STRING;
    private String dataTlv = EMPTY_STRING;
    private String emvTags;

    private String msr1;
    private String msr2;
    private String msr3;
    private String cvc;
    /**
     * Starts at "0", the same value fromJSON assigns when the "capx" key is absent.
     */
    private String capx = "0";

    private String emvTerminalCapabilities;
    private String cryptoInfoData;
    /**
     * Set to the constant "V" on construction. fromJSON never assigns it.
     */
    private String transactionType = TRANSACTION_TYPE;
    private String applicationTransactionCounter;
    private String terminalVerificationResult;
    private String applicationInterchangeProfile;
    private String unpredictableNumber;
    private String issuerApplicationData;
    private String lastCVM;
    private String applPANSeqNum;
    private String transactionStatusInformation;
    private String referenceOne = EMPTY_STRING;
    private String referenceTwo = EMPTY_STRING;
    private String referenceThree = EMPTY_STRING;
    private String token2;
    private String b_purchaseAndRecurringCharge;
    private String numberContract;
    private String nameClient;
    private String lastNameClient;
    private String lastSecondNameClient;
    private String card_Verify;
    private String firstPeriodCharge;
    private String firstPeriodCharge_calculate;
    private String dayRecurringCharge;
    private String periodMonthRecurringCharge;
    private String lasDateModify;
    private String typeOperation;
    private int idContract;
    private int idTerminal;
    private String terminalCountryCode;

    @Override
    public String getVersion() {
        return version;
    }

    private void setVersion(String version) {
        this.version = version;
    }

    /**
     * Reads the "vers" key. When it is absent the version becomes an empty string, not VERSION,
     * and toJSON then writes that empty string back.
     */
    private void setVersion(JSONObject json) throws JSONException {
        if (json.has(VERSION_TAG)) {
            this.setVersion(json.getString(VERSION_TAG));
        }else {
            this.setVersion("");
        }
    }

    @Override
    public String getTrackI() {
        return trackI;
    }

    public void setTrackI(String trackI) {
        this.trackI = trackI;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    @Override
    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    @Override
    public String getZzz() {
        return zzz;
    }

    public String getReferenceThree() {
        return referenceThree;
    }

    public void setReferenceThree(String referenceThree) {
        this.referenceThree = referenceThree;
    }

    public String getReferenceOne() {
        return referenceOne;
    }

    public void setReferenceOne(String referenceOne) {
        this.referenceOne = referenceOne;
    }

    public String getReferenceTwo() {
        return referenceTwo;
    }

    public void setReferenceTwo(String referenceTwo) {
        this.referenceTwo = referenceTwo;
    }

    public String getLiquidation() {
        return liquidation;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setLiquidation(String liquidation) {
        this.liquidation = liquidation;
    }

    public String getTransactionStatusInformation() {
        return transactionStatusInformation;
    }

    public void setTransactionStatusInformation(String transactionStatusInformation) {
        this.transactionStatusInformation = transactionStatusInformation;
    }

    public void setZzz(String zzz) {
        this.zzz = zzz;
    }

    public String getTerminalVerificationResult() {
        return terminalVerificationResult;
    }

    public void setTerminalVerificationResult(String terminalVerificationResult) {
        this.terminalVerificationResult = terminalVerificationResult;
    }

    public String getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    public void setApplicationTransactionCounter(String applicationTransactionCounter) {
        this.applicationTransactionCounter = applicationTransactionCounter;
    }

    public String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    public void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
        this.applicationInterchangeProfile = applicationInterchangeProfile;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public String getLastCVM() {
        return lastCVM;
    }

    public void setLastCVM(String lastCVM) {
        this.lastCVM = lastCVM;
    }

    public String getApplPANSeqNum() {
        return applPANSeqNum;
    }

    public void setApplPANSeqNum(String applPANSeqNum) {
        this.applPANSeqNum = applPANSeqNum;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    @Override
    public String getMesa() {
        return mesa;
    }

    public void setMesa(String mesa) {
        this.mesa = mesa;
        // Prints the value to standard output on every call, including the call fromJSON makes for
        // each parsed message.
        System.out.println("Valor de la mesa:"+this.mesa);
    }

    @Override
    public String getMesero() {
        return mesero;
    }

    public void setMesero(String mesero) {
        // Also prints to standard output on every call, before the field is assigned.
        System.out.println("Valor de la mesare:"+mesero);
        this.mesero = mesero;
    }

    @Override
    public String getTurno() {
        return turno;
    }

    public void setTurno(String turno) {
        this.turno = turno;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public String getCapx() {
        return capx;
    }

    public void setCapx(String capx) {
        this.capx = capx;
    }

    @Override
    public String getAID() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    @Override
    public String getARQC() {
        return arqc;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    @Override
    public String getLongitud() {
        // Only the literal text "(null)" is replaced, and the replacement is stored back into the
        // field, so later reads and toJSON see the fixed coordinate. A Java null or the "0.0" that
        // fromJSON assigns when the key is absent is returned as is.
        if ("(null)".equals(longitud)) {
            longitud = "-100.31390294";
        }
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    @Override
    public String getLatitud() {
        // Same rule as getLongitud: the text "(null)" is overwritten in the field with a fixed
        // value, and every other value, null included, passes through unchanged.
        if ("(null)".equals(latitud)) {
            latitud = "25.66877711";
        }
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getRetrievalReferenceCode() {
        return retrievalReferenceCode;
    }

    @Override
    public void setRetrievalReferenceCode(String retrievalReferenceCode) {
        this.retrievalReferenceCode = retrievalReferenceCode;
    }

    @Override
    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Override
    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public String getTrackII() {
        return trackII;
    }

    @Override
    public void setTrackII(String trackII) {
        this.trackII = trackII;
    }

    @Override
    public String getTokens() {
        return tokens;
    }

    @Override
    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    @Override
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    @Override
    public Double getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(Double feeAmount) {
        this.feeAmount = feeAmount;
    }

    /**
     * Returns the same field as getPOSEntryMode. toJSON and toString call this one, so both
     * getters must keep reading posEntryMode.
     */
    public int getPosEntryMode() {
        return posEntryMode;
    }

    @Override
    public int getPOSEntryMode() {
        return posEntryMode;
    }

    @Override
    public void setPosEntryMode(int posEntryMode) {
        this.posEntryMode = posEntryMode;
    }

    public String getEmvTerminalCapabilities() {
        return emvTerminalCapabilities;
    }

    public void setEmvTerminalCapabilities(String emvTerminalCapabilities) {
        this.emvTerminalCapabilities = emvTerminalCapabilities;
    }

    public String getCryptoInfoData() {
        return cryptoInfoData;
    }

    public void setCryptoInfoData(String cryptoInfoData) {
        this.cryptoInfoData = cryptoInfoData;
    }

    @Override
    public String toJSON() {
        // Keys are written from the getters in a fixed sequence. Calling getLatitud and
        // getLongitud here can change those fields as a side effect, so serialising a message may
        // alter it.
        JSONObject json = new JSONObject();
        try {
            json.put(VERSION_TAG, this.getVersion());
            json.put(CARD_NUMBER, this.getCardNumber());
            json.put(EXPIRATION_DATE, this.getExpirationDate());
            json.put(TRACKII, this.getTrackII());
            json.put(TRACKI, this.getTrackI());
            json.put(TOKENS, this.getTokens());
            // Amount and fee go in as Double objects. fromJSON reads them back with getString and
            // parses the text, so the round trip relies on getString giving text that parseDouble
            // accepts.
            json.put(AMOUNT, this.getAmount());
            json.put(FEE_AMOUNT,this.getFeeAmount());
            // Writes -1 when no entry mode was ever set, the same value fromJSON reports as
            // invalid.
            json.put(POS_ENTRY_MODE, this.getPosEntryMode());
            json.put(RETRIEVAL_REFERENCE_CODE, this.getRetrievalReferenceCode());
            json.put(USER, this.getUser());
            json.put(LATITUD, this.getLatitud());
            json.put(LONGITUD, this.getLongitud());
            json.put(ARQC, this.getARQC());
            json.put(AID, this.getAID());
            json.put(CURRENCY_CODE, this.getCurrencyCode());
            json.put(CARD_HOLDER_NAME,this.getCardHolderName());
            // planID, qtyPay, graceNumbers, idContract and idTerminal are written as ints.
            // fromJSON reads them back through getString and Integer.parseInt.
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
            json.put(TSI,this.getTransactionStatusInformation());
            json.put(LIQUIDATION, this.getLiquidation());
            json.put(EMV_TERMINAL_CAPABILITIES, this.getEmvTerminalCapabilities());
            json.put(CRYPTO_INFO_DAT, this.getCryptoInfoData());
            json.put(AUTHORIZATION_NUMBER, this.getAuthorizationNumber());
            json.put(REFERENCE_ONE, this.getReferenceOne());
            json.put(REFERENCE_TWO, this.getReferenceTwo());
            json.put(REFERENCE_THREE, this.getReferenceThree());
            json.put(MESA, this.getMesa());
            json.put(MESERO, this.getMesero());
            json.put(TURNO, this.getTurno());
            json.put(FIELD1, this.getField1());
            json.put(FIELD2, this.getField2());
            json.put(FIELD3, this.getField3());
            json.put(DATA_TLV,this.getDataTlv());
            json.put(B_PURCHASE_AND_RECURRING_CHARGE,this.getB_purchaseAndRecurringCharge());
            json.put(NUMBER_CONTRACT,this.getNumberContract());
            json.put(NAME_CLIENT,this.getNameClient());
            json.put(LAST_NAME_CLIENT,this.getLastNameClient());
            json.put(LAST_SECOND_NAME_CLIENT,this.getLastSecondNameClient());
            json.put(E_MAIL,this.getE_mail());
            json.put(CARD_VERIFY,this.getCard_Verify());
            json.put(FIRST_PERIOD_CHARGE,this.getFirstPeriodCharge());
            json.put(FIRST_PERIOD_CHARGE_CALCULATE,this.getFirstPeriodCharge_calculate());
            json.put(LAST_DATE_MODIFY,this.getLasDateModify());
            json.put(DAY_RECURRING_CHARGE,this.getDayRecurringCharge());
            json.put(PERIOD_MONTH_RECURRING_CHARGE,this.getPeriodMonthRecurringCharge());
            json.put(TYPE_OPERATION,this.getTypeOperation());
            json.put(ID_CONTRACT,this.getIdContract());
            json.put(ID_TERMINAL,this.getIdTerminal());

        } catch (Exception e) {
            // Any failure from put is reduced to a RuntimeException with a fixed message; the
            // original exception's text only goes to standard output.
            System.out.println("PurchaseMessage.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return json.toString();
    }

    @Override
    public void fromJSON(String rawValue) {
        try {
            JSONObject json = new JSONObject(rawValue);
            // Collects one space-terminated label per required field that is absent or invalid.
            // Parsing continues past each problem so that a single exception at the end can list
            // every one.
            String missingFields = "";
            //Here, we can set the version of the message
            this.setVersion(json);
            // A card number must be longer than 14 characters. A 16-digit value is stored, while a
            // 14-digit one is reported with the "isEmpty=True" label even though it is not empty.
            if (json.has(CARD_NUMBER)) {
                String value = json.getString(CARD_NUMBER);
                if (value.length() > 14) {
                    this.setCardNumber(value);
                } else {
                    missingFields += "cardNumber(isEmpty=True) ";
                }
            } else {
                missingFields += "cardNumber ";
            }
            //CardHoldername
            if(json.has(CARD_HOLDER_NAME)){
                this.setCardHolderName(json.getString(CARD_HOLDER_NAME));
            }else{
                this.setCardHolderName("");//No es necesario generar un error, porque este campo no es obligatorio
            }
            //ExpirationDate
            if (json.has(EXPIRATION_DATE)) {
                // Trimmed before the checks, so " 2512 " is stored as "2512". A value that passes
                // isInteger but has 3 or 5 characters is reported as an invalid length, and the
                // field keeps its earlier value.
                String value = json.getString(EXPIRATION_DATE).trim();
                if (!isInteger(value)) {
                    missingFields += "expirationDate(Contains invalid characters) ";
                } else if (value.length() != 4) {
                    missingFields += "expirationDate(Invalid Length) ";
                } else {
                    this.setExpirationDate(value);
                }
            } else {
                missingFields += "expirationDate ";
            }
            //TrackII
            if (json.has(TRACKII)) {
                // Required only in the sense of key presence. Any string, empty text included, is
                // accepted as track II.
                this.setTrackII(json.getString(TRACKII));
            } else {
                missingFields += "trackII ";
            }
             //TrackI
            if (json.has(TRACKI)) {
                this.setTrackI(json.getString(TRACKI));
            } else {
                this.setTrackI("");
            }
            //CurrencyCode
            if (json.has(CURRENCY_CODE)) {
                // Goes through setCurrencyCode, which rewrites the text. An absent key leaves the
                // field unchanged and marks it as missing.
                this.setCurrencyCode(json.getString(CURRENCY_CODE));
            } else {
                missingFields += "currencyCode ";
            }
            //PlanID
            if (json.has(PLAN_ID)) {
                // A non-integer plan id is ignored silently and the field keeps its current value.
                // qtyPay and graceNumbers below follow the same rule.
                try {
                    this.setPlanID(Integer.parseInt(json.getString(PLAN_ID)));
                } catch (Exception e) {
                }
            }
            //QtyPay
            if (json.has(QTY_PAY)) {
                try {
                    this.setQtyPay(Integer.parseInt(json.getString(QTY_PAY)));
                } catch (Exception e) {
                }
            }
            //Liquidation
            if (json.has(LIQUIDATION)) {
                // Only a present key changes liquidation. There is no else branch, so the earlier
                // or default value stays.
                this.setLiquidation(json.getString(LIQUIDATION));
            }
            //GraceNumbers
            if (json.has(GRACE_NUMBERS)) {
                try {
                    this.setGraceNumbers(Integer.parseInt(json.getString(GRACE_NUMBERS)));
                } catch (Exception e) {
                }
            }
            //Tokens
            if (json.has(TOKENS)) {
                this.setTokens(json.getString(TOKENS));
            } else {
                // Unlike most optional fields, absent tokens are set to null rather than an empty
                // string, so toJSON and toString then see null.
                this.setTokens(null);
            }
            //Capx
            if (json.has(CAPX)) {
                this.setCapx(json.getString(CAPX));
            } else {
                this.setCapx("0");
            }

            //Cvc
            if (json.has(CVC)) {
                this.setCvc(json.getString(CVC));
            } else {
                this.setCvc("");
            }
            if (json.has(EMV_TERMINAL_CAPABILITIES)) {
                this.setEmvTerminalCapabilities(json.getString(EMV_TERMINAL_CAPABILITIES));
            } else {
                // A fixed default is used when the key is absent. cryptoInfoData below follows the
                // same rule with its own constant.
                this.setEmvTerminalCapabilities("E0B0C800");
            }
            if (json.has(CRYPTO_INFO_DAT)) {
                this.setCryptoInfoData(json.getString(CRYPTO_INFO_DAT));
            } else {
                this.setCryptoInfoData("80");
            }
            //Amount
            if (json.has(AMOUNT)) {
                try {
                    Double amount = Double.parseDouble(json.getString(AMOUNT));
                    // Zero and above pass. Negative values are reported
                    // as missing.
                    if (amount >= 0) {
                        this.setAmount(amount);
                    } else {
                        missingFields += "amount ";
                    }
                } catch (JSONException ex) {
                    System.out.println(ex.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException p) {
                    // Non-numeric amount text, such as "12,50", adds this phrase instead of the
                    // field name. Parsing then continues with the other fields.
                    missingFields += "Valor Incorrecto, en la cantidad ";
                }
            } else {
                missingFields += "amount ";
            }

            //FeeAmount
            if (json.has(FEE_AMOUNT)) {
                // The fee is compared with the amount text read again from the JSON, not with the
                // field set above. For example, fam "15.5" against am "10" throws, while equal
                // values such as "10" and "10" pass.
                try {
                    Double famount = Double.parseDouble(json.getString(FEE_AMOUNT));
                    // If "am" is absent, getString throws JSONException and the message fails with
                    // "Error al interpretar el mensaje". If "am" is not numeric, parseDouble
                    // throws here and the fee phrase is added alongside the amount one.
                    Double am = Double.parseDouble(json.getString(AMOUNT));
                    if (famount > am) {
                        // This exception reaches the outer RuntimeException handler right away.
                        // The remaining keys are not read, the collected missingFields text is
                        // discarded, and the caller sees only this message.
                        throw new RuntimeException("El monto adicional excede el importe de la transaccion");
                    }
                    this.setFeeAmount(Double.parseDouble(json.getString(FEE_AMOUNT)));
                } catch (JSONException ex) {
                    System.out.println(ex.getMessage());
                    throw new RuntimeException("Error al interpretar el mensaje");
                } catch (NumberFormatException p) {
                    missingFields += ". Valor Incorrecto, en la cantidad adicional";

                }

            }
            //PosEntryMode
            if (json.has(POS_ENTRY_MODE)) {
                // The parse is not guarded. Text such as "A1" throws NumberFormatException
                // straight to the outer RuntimeException handler, skipping the rest of the keys
                // and the missing-field report.
                int pemValue = Integer.parseInt(json.getString(POS_ENTRY_MODE));
                // A zero or negative code, for example "0", is reported with its value as
                // "PosEntryMode(value = 0)".
                if (pemValue > 0) {
                    this.setPosEntryMode(pemValue);
                } else {
                    missingFields += "PosEntryMode(value = " + pemValue + ") ";
                }
            } else {
                missingFields += "PosEntryMode ";
            }
            //RetrievalReferenceCode
            if (json.has(RETRIEVAL_REFERENCE_CODE)) {
                this.setRetrievalReferenceCode(json.getString(RETRIEVAL_REFERENCE_CODE));
            } else {
                missingFields += "RetrievalReferenceCode ";
            }
            //User
            if (json.has(USER)) {
                this.setUser(json.getString(USER));
            } else {
                missingFields += "user ";
            }
            //Latitud
            if (json.has(LATITUD)) {
                this.setLatitud(json.getString(LATITUD));
            } else {
                // An absent latitude becomes "0.0", not "(null)", so getLatitud leaves it as is.
                // Longitude below follows the same rule.
                this.setLatitud("0.0");
            }
            //Longitud
            if (json.has(LONGITUD)) {
                this.setLongitud(json.getString(LONGITUD));
            } else {
                this.setLongitud("0.0");
            }
            //ARQC
            if (json.has(ARQC)) {
                this.setArqc(json.getString(ARQC));
            } else {
                this.setArqc("");
            }
            //AID
            if (json.has(AID)) {
                this.setAid(json.getString(AID));
            } else {
                this.setAid("");
            }
            if (json.has(TERMINAL_VERIFICATION_RESULT)) {
                this.setTerminalVerificationResult(json.getString(TERMINAL_VERIFICATION_RESULT));
            } else {
                this.setTerminalVerificationResult("");
            }
            if (json.has(APPLICATION_TRANSACTION_COUNTER)) {
                this.setApplicationTransactionCounter(json.getString(APPLICATION_TRANSACTION_COUNTER));
            } else {
                this.setApplicationTransactionCounter("");
            }
            if (json.has(APPLICATION_INTERCHANGE_PROFILE)) {
                this.setApplicationInterchangeProfile(json.getString(APPLICATION_INTERCHANGE_PROFILE));
            } else {
                this.setApplicationInterchangeProfile("");
            }
            if (json.has(UNPREDICTABLE_NUMBER)) {
                this.setUnpredictableNumber(json.getString(UNPREDICTABLE_NUMBER));
            } else {
                this.setUnpredictableNumber("");
            }
            if (json.has(ISSUER_APPLICATION_DATA)) {
                this.setIssuerApplicationData(json.getString(ISSUER_APPLICATION_DATA));
            } else {
                this.setIssuerApplicationData("");
            }
            if (json.has(LAST_CVM)) {
                this.setLastCVM(json.getString(LAST_CVM));
            } else {
                this.setLastCVM("");
            }
            if (json.has(APPL_PAN_SEQ_NUM)) {
                this.setApplPANSeqNum(json.getString(APPL_PAN_SEQ_NUM));
            } else {
                // The default for an absent PAN sequence number is "01", not the empty string used
                // by the other EMV fields around it.
                this.setApplPANSeqNum("01");
            }
            if (json.has(ZZZ)) {
                this.setZzz(json.getString(ZZZ));
            } else {
                this.setZzz(EMPTY_STRING);
            }
            if (json.has(TSI)) {
                this.setTransactionStatusInformation(json.getString(TSI));
            } else {
                this.setTransactionStatusInformation(EMPTY_STRING);
            }
            if (json.has(AUTHORIZATION_NUMBER)) {
                this.setAuthorizationNumber(json.getString(AUTHORIZATION_NUMBER));
            } else {
                this.setAuthorizationNumber(EMPTY_STRING);
            }
            if (json.has(REFERENCE_ONE)) {
                this.setReferenceOne(json.getString(REFERENCE_ONE));
            } else {
                this.setReferenceOne(EMPTY_STRING);
            }
            if (json.has(REFERENCE_TWO)) {
                this.setReferenceTwo(json.getString(REFERENCE_TWO));
            } else {
                this.setReferenceTwo(EMPTY_STRING);
            }
            if (json.has(REFERENCE_THREE)) {
                this.setReferenceThree(json.getString(REFERENCE_THREE));
            } else {
                this.setReferenceThree(EMPTY_STRING);
            }
            if(json.has(MESA)){
                this.setMesa(json.getString(MESA));
            }else{
                // setMesa, setMesero and setTurno always run, even when their keys are absent, so
                // each parse prints to standard output through the first two.
                this.setMesa("");
            }
            if(json.has(MESERO)){
                this.setMesero(json.getString(MESERO));
            }else{
                this.setMesero("");
            }
            if(json.has(TURNO)){
                this.setTurno(json.getString(TURNO));
            }else{
                this.setTurno("");
            }
            if(json.has(FIELD1)){
                this.setField1(json.getString(FIELD1));
            }else{
                this.setField1("");
            }
            if(json.has(FIELD2)){
                this.setField2(json.getString(FIELD2));
            }else{
                this.setField2("");
            }
            if(json.has(FIELD3)){
                this.setField3(json.getString(FIELD3));
            }else{
                this.setField3("");
            }
            if(json.has(DATA_TLV)){
                this.setDataTlv(json.getString(DATA_TLV));
            }else{
                this.setDataTlv(EMPTY_STRING);
            }
            if(json.has(NUMBER_CONTRACT)){
                this.setNumberContract(json.getString(NUMBER_CONTRACT));
            }else{
                this.setNumberContract(EMPTY_STRING);
            }
            if(json.has(NAME_CLIENT)){
                this.setNameClient(json.getString(NAME_CLIENT));
            }else{
                this.setNameClient(EMPTY_STRING);
            }
            if(json.has(LAST_NAME_CLIENT)){
                this.setLastNameClient(json.getString(LAST_NAME_CLIENT));
            }else {
                this.setLastNameClient(EMPTY_STRING);
            }
            if(json.has(E_MAIL)){
                this.setE_mail(json.getString(E_MAIL));
            }else{
                this.setE_mail(EMPTY_STRING);
            }
            if(json.has(CARD_VERIFY)){
                this.setCard_Verify(json.getString(CARD_VERIFY));
            }else{
                this.setCard_Verify(EMPTY_STRING);
            }
            if(json.has(FIRST_PERIOD_CHARGE)){
                this.setFirstPeriodCharge(json.getString(FIRST_PERIOD_CHARGE));
            }else{
                this.setFirstPeriodCharge(EMPTY_STRING);
            }
            if(json.has(FIRST_PERIOD_CHARGE_CALCULATE)){
                this.setFirstPeriodCharge_calculate(json.getString(FIRST_PERIOD_CHARGE_CALCULATE));
            }else {
                this.setFirstPeriodCharge_calculate(EMPTY_STRING);
            }
            if(json.has(LAST_DATE_MODIFY)){
                this.setLasDateModify(json.getString(LAST_DATE_MODIFY));
            }else {
                this.setLasDateModify(EMPTY_STRING);
            }
            if(json.has(TYPE_OPERATION)){
                this.setTypeOperation(json.getString(TYPE_OPERATION));
            }else{
                this.setTypeOperation(EMPTY_STRING);
            }
            if(json.has(ID_CONTRACT)){
                // Like the entry mode, this parse is unguarded: non-integer text aborts through
                // the outer RuntimeException handler. An absent key gives 0. idTerminal below
                // follows the same rule.
                this.setIdContract(Integer.parseInt(json.getString(ID_CONTRACT)));
            }else {
                this.setIdContract(0);
            }
            if (json.has(ID_TERMINAL)){
                this.setIdTerminal(Integer.parseInt(json.getString(ID_TERMINAL)));
            }else{
                this.setIdTerminal(0);
            }
            if(json.has(B_PURCHASE_AND_RECURRING_CHARGE)){
                this.setB_purchaseAndRecurringCharge(json.getString(B_PURCHASE_AND_RECURRING_CHARGE));
            }else {
                this.setB_purchaseAndRecurringCharge(EMPTY_STRING);
            }
            if(json.has(LAST_SECOND_NAME_CLIENT)){
                this.setLastSecondNameClient(json.getString(LAST_SECOND_NAME_CLIENT));
            }else{
                this.setLastSecondNameClient(EMPTY_STRING);
            }
            if(json.has(DAY_RECURRING_CHARGE)){
                this.setDayRecurringCharge(json.getString(DAY_RECURRING_CHARGE));
            }else {
                this.setDayRecurringCharge(EMPTY_STRING);
            }
            if(json.has(PERIOD_MONTH_RECURRING_CHARGE)){
                this.setPeriodMonthRecurringCharge(json.getString(PERIOD_MONTH_RECURRING_CHARGE));
            }else{
                this.setPeriodMonthRecurringCharge(EMPTY_STRING);
            }
            // For example, when only "cn" and "us" are absent the message reads "cardNumber user
            // is(are) required field(s)." Every field assigned before this point keeps its new
            // value until the handler below clears the core ones.
            if (missingFields.length() > 0) {
                missingFields += "is(are) required field(s).";
                throw new RuntimeException(missingFields);
            }
        } catch (JSONException ex) {
            // Malformed JSON text becomes an IllegalArgumentException with a fixed message.
            // Because it is thrown from inside a catch clause, the RuntimeException clause below
            // does not handle it and no fields are cleared.
            System.out.println("PurchaseMessage.fromJson (error) : " + ex.getMessage());
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException ex) {
            // Reached for the missing-field report, the fee-over-amount error, wrapped JSON errors
            // from the amount and fee blocks, and unguarded number parses. The stack trace is
            // printed before the core fields are reset.
            ex.printStackTrace();
            this.cardNumber = null;
            this.expirationDate = null;
            this.trackII = null;
            this.tokens = null;
            // After a failure the amount is 0.0 and the entry mode -1. Fields outside this list,
            // such as currency, EMV data and references, keep whatever this call assigned before
            // the failure.
            this.amount = (double) 0;
            this.posEntryMode = -1;
            this.retrievalReferenceCode = null;
            this.user = null;
            this.latitud = null;
            this.longitud = null;
            // A new exception is thrown that carries only the message, so callers lose the
            // original type and stack. The printed trace above is the only record of them.
            throw new RuntimeException(ex.getMessage());
        }
    }

    @Override
    public String toString() {
        // Joins a fixed subset of fields with hyphens and ends with a trailing hyphen. Null values
        // show as "null", and the latitude and longitude getters may rewrite "(null)" here too.
        return this.getCardNumber() + "-" + this.getAmount() + "-" + this.getFeeAmount() + "-" + this.getExpirationDate()
                + "-" + this.getPosEntryMode() + "-" + this.getTokens() + "-" + this.getTrackII() + "-" + this.getRetrievalReferenceCode()
                + "-" + this.getUser() + "-" + this.getLatitud() + "-" + this.getLongitud() + "-" + this.getARQC() + "-"
                + this.getAID() + "-" + this.getPlanID() + "-" + this.getQtyPay() + "-" + this.getGraceNumbers() + "-"
                + this.getCurrencyCode() + "-" + this.getMesa() + "-" + this.getMesero() + "-" + this.getTurno() + "-"
                + this.getField1() + "-" + this.getField2() + "-" + this.getField3() + "-";
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        // Integer text is parsed and printed again, which drops leading zeros: "032" becomes "32".
        // Text that fails isInteger is replaced by "0484", which is stored as "484" after the same
        // parse.
        this.currencyCode = Integer.valueOf(Integer.parseInt(isInteger(currencyCode) ? currencyCode :"0484")).toString() ;
    }

    @Override
    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    @Override
    public int getPlanID() {
        return planID;
    }

    public void setPlanID(int planID) {
        this.planID = planID;
    }

    @Override
    public int getQtyPay() {
        return qtyPay;
    }

    public void setQtyPay(int qtyPay) {
        this.qtyPay = qtyPay;
    }

    @Override
    public int getGraceNumbers() {
        return graceNumbers;
    }

    public void setGraceNumbers(int graceNumbers) {
        this.graceNumbers = graceNumbers;
    }

    @Override
    public String getTracingNumber() {
        // Throws UnsupportedOperationException on every call, so no tracing number can be read
        // from a purchase message.
        throw new UnsupportedOperationException("Not needed");
    }

    public String getToken2() {
        return token2;
    }

    public void setToken2(String token2) {
        this.token2 = token2;
    }

    public String getMsr1() {
        return msr1;
    }

    public void setMsr1(String msr1) {
        this.msr1 = msr1;
    }

    public String getMsr2() {
        return msr2;
    }

    public void setMsr2(String msr2) {
        this.msr2 = msr2;
    }

    public String getMsr3() {
        return msr3;
    }

    public void setMsr3(String msr3) {
        this.msr3 = msr3;
    }

    public String getEmvTags() {
        return emvTags;
    }

    @Override
    public void setEmvTags(String emvTags) {
        // Stored only in memory. toJSON and fromJSON do not read or write this value.
        this.emvTags = emvTags;
    }


    @Override
    public String getDataTlv() {
        return dataTlv;
    }

    @Override
    public void setDataTlv(String dataTlv) {
        // Carried in JSON under "datatlv". fromJSON sets an empty string when the key is absent.
        this.dataTlv = dataTlv;
    }

    @Override
    public String getB_purchaseAndRecurringCharge() {
        return b_purchaseAndRecurringCharge;
    }

    public void setB_purchaseAndRecurringCharge(String b_purchaseAndRecurringCharge) {
        this.b_purchaseAndRecurringCharge = b_purchaseAndRecurringCharge;
    }

    @Override
    public String getNumberContract() {
        return numberContract;
    }

    public void setNumberContract(String numberContract) {
        this.numberContract = numberContract;
    }

    @Override
    public String getNameClient() {
        return nameClient;
    }

    public void setNameClient(String nameClient) {
        this.nameClient = nameClient;
    }

    @Override
    public String getLastNameClient() {
        return lastNameClient;
    }

    public void setLastNameClient(String lastNameClient) {
        this.lastNameClient = lastNameClient;
    }

    @Override
    public String getLastSecondNameClient() {
        return lastSecondNameClient;
    }

    public void setLastSecondNameClient(String lastSecondNameClient) {
        this.lastSecondNameClient = lastSecondNameClient;
    }

    @Override
    public String getE_mail() {
        return e_mail;
    }

    public void setE_mail(String e_mail) {
        this.e_mail = e_mail;
    }

    @Override
    public String getCard_Verify() {
        return card_Verify;
    }

    public void setCard_Verify(String card_Verify) {
        this.card_Verify = card_Verify;
    }

    @Override
    public String getFirstPeriodCharge() {
        return firstPeriodCharge;
    }

    public void setFirstPeriodCharge(String firstPeriodCharge) {
        this.firstPeriodCharge = firstPeriodCharge;
    }

    @Override
    public String getFirstPeriodCharge_calculate() {
        return firstPeriodCharge_calculate;
    }

    public void setFirstPeriodCharge_calculate(String firstPeriodCharge_calculate) {
        this.firstPeriodCharge_calculate = firstPeriodCharge_calculate;
    }

    @Override
    public String getDayRecurringCharge() {
        return dayRecurringCharge;
    }

    public void setDayRecurringCharge(String dayRecurringCharge) {
        this.dayRecurringCharge = dayRecurringCharge;
    }

    @Override
    public String getPeriodMonthRecurringCharge() {
        return periodMonthRecurringCharge;
    }

    public void setPeriodMonthRecurringCharge(String periodMonthRecurringCharge) {
        this.periodMonthRecurringCharge = periodMonthRecurringCharge;
    }

    @Override
    public String getLasDateModify() {
        return lasDateModify;
    }

    public void setLasDateModify(String lasDateModify) {
        this.lasDateModify = lasDateModify;
    }

    @Override
    public String getTypeOperation() {
        return typeOperation;
    }

    public void setTypeOperation(String typeOperation) {
        this.typeOperation = typeOperation;
    }

    @Override
    public int getIdContract() {
        return idContract;
    }

    public void setIdContract(int idContract) {
        // fromJSON sets 0 when "idc" is absent. A non-integer value never reaches this setter,
        // because the parse fails first.
        this.idContract = idContract;
    }

    @Override
    public int getIdTerminal() {
        return idTerminal;
    }

    public void setIdTerminal(int idTerminal) {
        this.idTerminal = idTerminal;
    }

    @Override
    public String getTerminalCountryCode() {
        return terminalCountryCode;
    }

    @Override
    public void setTerminalCountryCode(String terminalCountryCode) {
        // Stored only through this setter. toJSON and fromJSON do not include it.
        this.terminalCountryCode = terminalCountryCode;
    }
}
