/*
 * Holds terminal data (user count, terminal and printing details, transaction limits, area and
 * per-user values) and converts it to and from one flat JSON object keyed by the short names
 * below. The constructor marks six numeric fields with -1 as unset. fromJSON treats those six and
 * seven text fields as required, while the other eleven fall back to defaults when absent.
 * fromJSON checks every field before failing, so its exception names all missing or rejected
 * fields at once.
 */
package ralmelin.mobile.messaging;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Data stored with the terminal
 */
public class TerminalDataResponse extends Message implements JSONAble {

    /**
     * Set by the constructor to -1 and accepted by fromJSON only when greater than -1, so -1 here
     * means no valid value has been read.
     */
    private int activeUsers;
    private String terminalInternalKey;
    private String printingTerminalName;
    private String printingTerminalAlias;
    private String printingTerminalRFC;
    private String printingTerminalAddress;
    private String txLimitsInternalKey;
    /**
     * The four limits are boxed Doubles; the constructor fills them with -1.0 so they start
     * non-null.
     */
    private Double txLimitsMinTxn;
    private Double txLimitsMaxTxn;
    private Double txLimitsMaxDay;
    private Double txLimitsMaxMonth;
    private String txAreaDescription;
    /**
     * Same -1 unset marker as activeUsers; fromJSON requires it to be 0 or more.
     */
    private int txAreaLimit;
    private String email;

    /**
     * Like email, the fields from here to countTrDay are optional in fromJSON. When a key is
     * absent, text fields get "" and int fields get 0, except amounDay and countTrDay, which get
     * "0.0" and "0".
     */
    private String dateModify;
    private String nameLast;
    private String userToken;
    /**
     * The four int fields below are read from the JSON as text and parsed with Integer.parseInt;
     * text that is not an integer fails the whole parse with a NumberFormatException.
     */
    private int isFirst;
    private int idTerminalUser;
    private int idTerminal;
    private int cveStatus;
    private String descStaus;
    /**
     * Amount and count for the day are kept as strings and never parsed here.
     */
    private String amounDay;
    private String countTrDay;

    /**
     * Short JSON keys, one per field; toJSON and fromJSON must use the same constant for a field
     * or a round trip loses it. ID_TERMINAL_USERS maps to idTerminalUser.
     */
    private final String ACTIVE_USERS = "au";
    private final String TERMINAL_INTERNAL_KEY = "tik";
    private final String PRINTING_TERMINAL_NAME = "ptn";
    private final String PRINTING_TERMINAL_ALIAS = "pta";
    private final String PRINTING_TERMINAL_RFC = "ptr";
    private final String PRINTING_TERMINAL_ADDRESS = "ptad";
    private final String TX_LIMITS_INTERNAL_KEY = "lik";
    private final String TX_LIMITS_MIN_TXN = "lmit";
    private final String TX_LIMITS_MAX_TXN = "lmat";
    private final String TX_LIMITS_MAX_DAY = "lmad";
    private final String TX_LIMITS_MAX_MONTH = "lmam";
    private final String TX_AREA_DESCRIPTION = "lad";
    private final String TX_AREA_LIMIT = "tad";
    private final String E_MAIL = "em";
    private final String DATE_MODIFY = "dtfy";
    private final String NAME_LAST = "naml";
    private final String USER_TOKEN = "urtk";
    private final String IS_FIRST = "fst";
    private final String ID_TERMINAL_USERS = "idtu";
    private final String ID_TERMINAL = "idtm";
    private final String CVE_STATUS = "cst";
    private final String DESC_STATUS = "dcst";
    private final String AMOUNT_DAY = "ad";
    private final String COUNT_TR_DAY = "ctd";

    /**
     * Fields not set here start at the Java defaults: null for strings and 0 for the other ints.
     */
    public TerminalDataResponse() {
        //Mark numeric fields as not set
        activeUsers = -1;
        txLimitsMinTxn = -1D;
        txLimitsMaxTxn = -1D;
        txLimitsMaxDay = -1D;
        txLimitsMaxMonth = -1D;
        txAreaLimit = -1;
    }

    public String getEmail() {
        // Null on a new object, and set to "" by fromJSON when "em" is absent.
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getActiveUsers() {
        return activeUsers;
    }

    public void setActiveUsers(int activeUsers) {
        this.activeUsers = activeUsers;
    }

    public String getTerminalInternalKey() {
        return terminalInternalKey;
    }

    public void setTerminalInternalKey(String terminalInternalKey) {
        this.terminalInternalKey = terminalInternalKey;
    }

    public String getPrintingTerminalName() {
        return printingTerminalName;
    }

    public void setPrintingTerminalName(String printingTerminalName) {
        this.printingTerminalName = printingTerminalName;
    }

    public String getPrintingTerminalAlias() {
        return printingTerminalAlias;
    }

    public void setPrintingTerminalAlias(String printingTerminalAlias) {
        this.printingTerminalAlias = printingTerminalAlias;
    }

    public String getPrintingTerminalRFC() {
        return printingTerminalRFC;
    }

    public void setPrintingTerminalRFC(String printingTerminalRFC) {
        this.printingTerminalRFC = printingTerminalRFC;
    }

    public String getPrintingTerminalAddress() {
        return printingTerminalAddress;
    }

    /**
     * For example "Street 1, Centre" is stored as "Street 1  Centre" with two spaces; a null
     * argument throws a NullPointerException.
     */
    public void setPrintingTerminalAddress(String printingTerminalAddress) {
        // Commas are replaced by spaces
        this.printingTerminalAddress = printingTerminalAddress.replace(",", " ");
    }

    public String getTxLimitsInternalKey() {
        return txLimitsInternalKey;
    }

    public void setTxLimitsInternalKey(String txLimitsInternalKey) {
        this.txLimitsInternalKey = txLimitsInternalKey;
    }

    /**
     * Returns -1.0 on a new object until a setter or fromJSON stores a value.
     */
    public Double getTxLimitsMinTxn() {
        return txLimitsMinTxn;
    }

    public void setTxLimitsMinTxn(Double txLimitsMinTxn) {
        this.txLimitsMinTxn = txLimitsMinTxn;
    }

    public Double getTxLimitsMaxTxn() {
        return txLimitsMaxTxn;
    }

    public void setTxLimitsMaxTxn(Double txLimitsMaxTxn) {
        this.txLimitsMaxTxn = txLimitsMaxTxn;
    }

    public Double getTxLimitsMaxDay() {
        return txLimitsMaxDay;
    }

    public void setTxLimitsMaxDay(Double txLimitsMaxDay) {
        this.txLimitsMaxDay = txLimitsMaxDay;
    }

    public Double getTxLimitsMaxMonth() {
        return txLimitsMaxMonth;
    }

    public void setTxLimitsMaxMonth(Double txLimitsMaxMonth) {
        this.txLimitsMaxMonth = txLimitsMaxMonth;
    }

    public String getTxAreaDescription() {
        return txAreaDescription;
    }

    public void setTxAreaDescription(String txAreaDescription) {
        this.txAreaDescription = txAreaDescription;
    }

    /**
     * Returns -1 on a new object until a value is stored.
     */
    public int getTxAreaLimit() {
        return txAreaLimit;
    }

    public void setTxAreaLimit(int txAreaLimit) {
        this.txAreaLimit = txAreaLimit;
    }

    /**
     * Build string message like a JSON
     *
     * @return String with the serialized TerminalDataResponse JSON
     */
    @Override
    public String toJSON() {
        // Writes all 24 fields, including the -1 markers of an object never filled, which fromJSON
        // would then reject for those fields.
        JSONObject jsonObject = new JSONObject();
        try {
            // activeUsers and txAreaLimit go out as JSON numbers, and fromJSON reads them back
            // with getInt.
            jsonObject.put(ACTIVE_USERS, getActiveUsers());
            jsonObject.put(TERMINAL_INTERNAL_KEY, getTerminalInternalKey());
            jsonObject.put(PRINTING_TERMINAL_NAME, getPrintingTerminalName());
            jsonObject.put(PRINTING_TERMINAL_ALIAS, getPrintingTerminalAlias());
            jsonObject.put(PRINTING_TERMINAL_RFC, getPrintingTerminalRFC());
            jsonObject.put(PRINTING_TERMINAL_ADDRESS, getPrintingTerminalAddress());
            jsonObject.put(TX_LIMITS_INTERNAL_KEY, getTxLimitsInternalKey());
            // The limits go in as Double objects; fromJSON reads them back as text and parses
            // them.
            jsonObject.put(TX_LIMITS_MIN_TXN, getTxLimitsMinTxn());
            jsonObject.put(TX_LIMITS_MAX_TXN, getTxLimitsMaxTxn());
            jsonObject.put(TX_LIMITS_MAX_DAY, getTxLimitsMaxDay());
            jsonObject.put(TX_LIMITS_MAX_MONTH, getTxLimitsMaxMonth());
            jsonObject.put(TX_AREA_DESCRIPTION, getTxAreaDescription());
            jsonObject.put(TX_AREA_LIMIT, getTxAreaLimit());
            jsonObject.put(E_MAIL, getEmail());
            jsonObject.put(DATE_MODIFY, getDateModify());
            jsonObject.put(NAME_LAST, getNameLast());
            jsonObject.put(USER_TOKEN, getUserToken());
            jsonObject.put(IS_FIRST, getIsFirst());
            jsonObject.put(ID_TERMINAL, getIdTerminal());
            jsonObject.put(ID_TERMINAL_USERS, getIdTerminalUser());
            jsonObject.put(CVE_STATUS, getCveStatus());
            jsonObject.put(DESC_STATUS, getDescStaus());
            jsonObject.put(AMOUNT_DAY, getAmounDay());
            jsonObject.put(COUNT_TR_DAY, getCountTrDay());
        } catch (Exception e) {
            // A failure discards the partial object and throws a RuntimeException with a fixed
            // message; the cause is only printed.
            System.out.println("PurchaseMessage.toJson(Error) : " + e.getMessage());
            throw new RuntimeException("Message couldn't be builded");
        }
        return jsonObject.toString();
    }

    /**
     * Parse string to terminalDataResponse object
     *
     * @param json String parameter that contain json to parse
     * @throws IllegalArgumentException
     */
    @Override
    public void fromJSON(String json) {
        try {

            JSONObject jsonObject = new JSONObject(json);
            // Collects the name of each missing or rejected required field, separated by spaces,
            // so one exception can report them all.
            String strMsg = "";
            // Reused by each limit check below; its initial 0 is never read.
            Double doubValue = 0D;

            if (jsonObject.has(ACTIVE_USERS)) {
                // Present but negative counts as missing: "au": -1 adds activeUsers to the message
                // just as an absent key does.
                if (jsonObject.getInt(ACTIVE_USERS) > -1) {
                    setActiveUsers(jsonObject.getInt(ACTIVE_USERS));
                } else {
                    strMsg += "activeUsers ";
                }
            } else {
                strMsg += "activeUsers ";
            }

            // Required text fields need only the key; an empty string passes.
            if (jsonObject.has(TERMINAL_INTERNAL_KEY)) {
                setTerminalInternalKey(jsonObject.getString(TERMINAL_INTERNAL_KEY));
            } else {
                strMsg += "terminalInternalKey ";
            }

            if (jsonObject.has(PRINTING_TERMINAL_NAME)) {
                setPrintingTerminalName(jsonObject.getString(PRINTING_TERMINAL_NAME));
            } else {
                strMsg += "printingTerminalName ";
            }

            if (jsonObject.has(PRINTING_TERMINAL_ALIAS)) {
                setPrintingTerminalAlias(jsonObject.getString(PRINTING_TERMINAL_ALIAS));
            } else {
                strMsg += "printingTerminalAlias ";
            }

            if (jsonObject.has(PRINTING_TERMINAL_RFC)) {
                setPrintingTerminalRFC(jsonObject.getString(PRINTING_TERMINAL_RFC));
            } else {
                strMsg += "printingTerminalRFC ";
            }

            if (jsonObject.has(PRINTING_TERMINAL_ADDRESS)) {
                // Goes through the setter, so commas in the received address become spaces.
                setPrintingTerminalAddress(jsonObject.getString(PRINTING_TERMINAL_ADDRESS));
            } else {
                strMsg += "printingTerminalAddress ";
            }

            if (jsonObject.has(TX_LIMITS_INTERNAL_KEY)) {
                setTxLimitsInternalKey(jsonObject.getString(TX_LIMITS_INTERNAL_KEY));
            } else {
                strMsg += "txLimitsInternalKey ";
            }

            if (jsonObject.has(TX_LIMITS_MIN_TXN)) {
                // The limit is parsed from text; a value like "abc" raises NumberFormatException,
                // which skips the rest of the checks and leaves later fields unchanged.
                doubValue = Double.parseDouble(jsonObject.getString(TX_LIMITS_MIN_TXN));
                // The test is greater than -1, not zero or more, so -0.5 is accepted while -1 and
                // -2 are rejected.
                if (doubValue > -1D) {
                    setTxLimitsMinTxn(doubValue);
                } else {
                    strMsg += "txLimitsMinTxn ";
                }
            } else {
                strMsg += "txLimitsMinTxn ";
            }

            if (jsonObject.has(TX_LIMITS_MAX_TXN)) {
                doubValue = Double.parseDouble(jsonObject.getString(TX_LIMITS_MAX_TXN));
                if (doubValue > -1D) {
                    setTxLimitsMaxTxn(doubValue);
                } else {
                    strMsg += "txLimitsMaxTxn ";

                }
            } else {
                strMsg += "txLimitsMaxTxn ";
            }

            if (jsonObject.has(TX_LIMITS_MAX_DAY)) {
                doubValue = Double.parseDouble(jsonObject.getString(TX_LIMITS_MAX_DAY));
                if (doubValue > -1D) {
                    setTxLimitsMaxDay(doubValue);
                } else {
                    strMsg += "txLimitsMaxDay ";
                }
            } else {
                strMsg += "txLimitsMaxDay ";
            }

            if (jsonObject.has(TX_LIMITS_MAX_MONTH)) {
                doubValue = Double.parseDouble(jsonObject.getString(TX_LIMITS_MAX_MONTH));
                if (doubValue > -1D) {
                    setTxLimitsMaxMonth(doubValue);
                } else {
                    strMsg += "txLimitsMaxMonth ";
                }
            } else {
                strMsg += "txLimitsMaxMonth ";
            }

            if (jsonObject.has(TX_AREA_DESCRIPTION)) {
                setTxAreaDescription(jsonObject.getString(TX_AREA_DESCRIPTION));
            } else {
                strMsg += "txAreaDescription ";
            }

            if (jsonObject.has(TX_AREA_LIMIT)) {
                // As with activeUsers, txAreaLimit must be 0 or more: "tad": 5 is set, while
                // "tad": -1 is reported.
                if (jsonObject.getInt(TX_AREA_LIMIT) > -1) {
                    setTxAreaLimit(jsonObject.getInt(TX_AREA_LIMIT));
                } else {
                    strMsg += "txAreaLimit ";
                }
            } else {
                strMsg += "txAreaLimit ";
            }

            // Optional fields never add to the error list; an absent key overwrites any earlier
            // value with the default.
            if (jsonObject.has(E_MAIL)) {
                setEmail(jsonObject.getString(E_MAIL));
            } else {
                setEmail("");
            }

            if (jsonObject.has(DATE_MODIFY)) {
                setDateModify(jsonObject.getString(DATE_MODIFY));
            } else {
                setDateModify("");
            }

            if (jsonObject.has(NAME_LAST)) {
                setNameLast(jsonObject.getString(NAME_LAST));
            } else {
                setNameLast("");
            }

            if (jsonObject.has(USER_TOKEN)) {
                setUserToken(jsonObject.getString(USER_TOKEN));
            } else {
                setUserToken("");
            }

            if (jsonObject.has(IS_FIRST)) {
                // A non-integer value here throws before the final check, so fields after it keep
                // their old values and the collected list of missing fields is lost.
                setIsFirst(Integer.parseInt(jsonObject.getString(IS_FIRST)));
            } else {
                setIsFirst(0);
            }

            if (jsonObject.has(ID_TERMINAL)) {
                setIdTerminal(Integer.parseInt(jsonObject.getString(ID_TERMINAL)));
            } else {
                setIdTerminal(0);
            }

            if (jsonObject.has(ID_TERMINAL_USERS)) {
                setIdTerminalUser(Integer.parseInt(jsonObject.getString(ID_TERMINAL_USERS)));
            } else {
                setIdTerminalUser(0);
            }

            if (jsonObject.has(CVE_STATUS)) {
                setCveStatus(Integer.parseInt(jsonObject.getString(CVE_STATUS)));
            } else {
                setCveStatus(0);
            }

            if (jsonObject.has(DESC_STATUS)) {
                setDescStaus(jsonObject.getString(DESC_STATUS));
            } else {
                setDescStaus("");
            }

            if (jsonObject.has(AMOUNT_DAY)) {
                setAmounDay(jsonObject.getString(AMOUNT_DAY));
            } else {
                setAmounDay("0.0");
            }

            if (jsonObject.has(COUNT_TR_DAY)) {
                setCountTrDay(jsonObject.getString(COUNT_TR_DAY));
            } else {
                setCountTrDay("0");
            }

            // Runs only after every field has been read, so valid fields are already stored when
            // this throws; for example, missing "au" and "lmad" gives "activeUsers txLimitsMaxDay
            // is(are) required field(s).".
            if (strMsg.length() > 0) {
                strMsg += "is(are) required field(s).";
                throw new RuntimeException(strMsg);
            }

        } catch (JSONException err) {
            System.out.println("TerminalDataResponse.fromJson (error) : " + err.getMessage());
            // Malformed JSON becomes an IllegalArgumentException with a fixed message; the
            // parser's text is only printed.
            throw new IllegalArgumentException("Formato de Mensaje Incorrecto");
        } catch (RuntimeException err) {

            // Unlike the other messages, no field is reset on failure, and the rethrow keeps only
            // the message, dropping the original type such as NumberFormatException.
            throw new RuntimeException(err.getMessage());
        }
    }

    /**
     * Convert object to string
     *
     * @return String
     */
    public String toString() {
        // A new object prints "-1-null-null"; with 3 users, alias "A1" and key "K9" it prints
        // "3-A1-K9".
        return getActiveUsers() + "-" + getPrintingTerminalAlias() + "-" + getTerminalInternalKey();
    }

    public String getDateModify() {
        return dateModify;
    }

    public void setDateModify(String dateModify) {
        this.dateModify = dateModify;
    }

    public String getNameLast() {
        return nameLast;
    }

    public void setNameLast(String nameLast) {
        this.nameLast = nameLast;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * 0 when fromJSON did not find "fst".
     */
    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public int getIdTerminalUser() {
        return idTerminalUser;
    }

    public void setIdTerminalUser(int idTerminalUser) {
        this.idTerminalUser = idTerminalUser;
    }

    public int getIdTerminal() {
        return idTerminal;
    }

    public void setIdTerminal(int idTerminal) {
        this.idTerminal = idTerminal;
    }

    public int getCveStatus() {
        return cveStatus;
    }

    public void setCveStatus(int cveStatus) {
        this.cveStatus = cveStatus;
    }

    public String getDescStaus() {
        return descStaus;
    }

    public void setDescStaus(String descStaus) {
        this.descStaus = descStaus;
    }

    /**
     * Returned exactly as stored; fromJSON never checks that it holds a number.
     */
    public String getAmounDay() {
        return amounDay;
    }

    public void setAmounDay(String amounDay) {
        this.amounDay = amounDay;
    }

    public String getCountTrDay() {
        return countTrDay;
    }

    public void setCountTrDay(String countTrDay) {
        this.countTrDay = countTrDay;
    }
}
