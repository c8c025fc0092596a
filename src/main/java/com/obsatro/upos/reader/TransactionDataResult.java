/*
 * Holds the outcome of a card transaction: a numeric response code and its text, card details such
 * as masked and raw PAN, expiry, cryptogram and AID, issuer and product data, amounts, and how the
 * card was entered. Almost every member is a plain getter and setter pair. Only two setters add
 * logic: the response description maps null to an empty string, and the entry mode turns an int
 * code into one of three fixed strings or throws. Some accessors are named apart from their
 * fields: getbMSI/setbMSI use interestFreeMonths, and getARQC/setARQC use cryptogram.
 */
package com.obsatro.upos.reader;

public class TransactionDataResult {

    /**
     * Zero means success and each failure kind has its own negative code; setResponseCode stores
     * any int without checking it against these constants.
     */
    public static final int RESP_CODE_OK = 0;
    public static final int RESP_CODE_NOT_OK = -1;
    public static final int RESP_CODE_CONEXION_ERROR = -2;
    public static final int RESP_CODE_READER_REVERSE = -3;
    public static final int RESP_CODE_UNPLUGGED_READER = -4;
    public static final int RESP_CODE_CARD_NO_PRESENT = -5;

    /**
     * setPosEntryMode is the only writer of posEntryMode and only ever stores one of these three
     * strings; before it is called the field is null.
     */
    public static final String POS_ENTRY_MODE_CHIP = "chip";
    public static final String POS_ENTRY_MODE_SWIPE = "swipe";
    public static final String POS_ENTRY_MODE_ECOMMERCE = "ecommerce";

    public static final String UNPLUGGED_READER = "Lector no conectado";

    private boolean swiped;
    private String prosaResponseCode;
    /**
     * Starts as RESP_CODE_NOT_OK, so a result that nobody fills in reads as a failure, while the
     * description separately starts as "ok" and is not kept in step with the code.
     */
    private int responseCode = RESP_CODE_NOT_OK;
    private String responseCodeDescription = "ok";
    private String authorizationNumber;
    private String expirationDate;
    /**
     * transactionID and tracingNumber default to the string "0" rather than null, so callers can
     * read them before any setter has run.
     */
    private String transactionID = "0";
    private String tracingNumber = "0";
    private String tlvResponse;
    private String feeAmount;
    private String amount;
    private String maskedPAN;
    /**
     * Nothing here derives maskedPAN from rawPAN or masks anything; each is stored exactly as its
     * own setter receives it.
     */
    private String rawPAN;
    /**
     * Exposed only through getARQC and setARQC, not through accessors named after the field.
     */
    private String cryptogram;
    private String posEntryMode;

    private String AID;

    private String issuerName;

    private String productName;
    private String productType;

    private String cardHolderName;

    private String tokens;
    private String batNumberInternal;

    /**
     * Read and written through getbMSI and setbMSI rather than accessors named after the field.
     */
    private String interestFreeMonths;
    private String faculties;
    private String email;

    private String filed1;

    public String getEmail() {
        return email;
    }

    public String getFaculties() {
        return faculties;
    }

    public String getFiled1() {
        return filed1;
    }

    public String getFiled2() {
        return filed2;
    }

    public String getFiled3() {
        return filed3;
    }

    public String getbMSI() {
        return interestFreeMonths;
    }

    /**
     * Declared after the getters that return them; field order in a Java class does not affect
     * access from methods.
     */
    private String filed2;
    private String filed3;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFaculties(String faculties) {
        this.faculties = faculties;
    }

    public void setFiled1(String filed1) {
        this.filed1 = filed1;
    }

    public void setFiled2(String filed2) {
        this.filed2 = filed2;
    }

    public void setFiled3(String filed3) {
        this.filed3 = filed3;
    }

    public void setbMSI(String interestFreeMonths) {
        this.interestFreeMonths = interestFreeMonths;
    }

    public String getTokens() {
        return tokens;
    }

    public void setTokens(String tokens) {
        this.tokens = tokens;
    }

    public String getBatNumberInternal() {
        return batNumberInternal;
    }

    public void setBatNumberInternal(String batNumberInternal) {
        this.batNumberInternal = batNumberInternal;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public boolean isSwiped() {
        return swiped;
    }

    public void setSwiped(boolean swiped) {
        this.swiped = swiped;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getResponseCodeDescription() {
        return responseCodeDescription;
    }

    public void setResponseCodeDescription(String responseCodeDescription) {
        // Because the initial value is "ok" and this setter turns null into "",
        // getResponseCodeDescription never returns null.
        this.responseCodeDescription = (responseCodeDescription == null ? "" : responseCodeDescription);
    }

    public String getProsaResponseCode() {
        return prosaResponseCode;
    }

    public void setProsaResponseCode(String prosaResponseCode) {
        this.prosaResponseCode = prosaResponseCode;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String pan) {
        this.maskedPAN = pan;
    }

    public String getRawPAN() {
        return rawPAN;
    }

    public void setRawPAN(String pan) {
        this.rawPAN = pan;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getAuthorizationNumber() {
        return authorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.authorizationNumber = authorizationNumber;
    }

    public String getPosEntryMode() {
        return posEntryMode;
    }

    public void setPosEntryMode(int posEntryMode) {
        // Maps numeric entry codes to strings: 1 gives swipe, 2 or 3 give chip, 4 or 6 give
        // ecommerce. Any other value, such as 0 or 5, throws a RuntimeException before assignment,
        // so the previous entry mode stays in place.
        switch (posEntryMode) {
            case 1:
                this.posEntryMode = POS_ENTRY_MODE_SWIPE;
                break;
            case 2:
            case 3:
                this.posEntryMode = POS_ENTRY_MODE_CHIP;
                break;
            case 4:
            case 6:
                this.posEntryMode = POS_ENTRY_MODE_ECOMMERCE;
                break;

            default:
                throw new RuntimeException("posEntryMode not recognized : " + posEntryMode);
        }
    }

    public String getARQC() {
        return cryptogram;
    }

    public void setARQC(String cryptogram) {
        this.cryptogram = cryptogram;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }


    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getIssuerName() {
        return issuerName;
    }

    public void setIssuerName(String issuerName) {
        this.issuerName = issuerName;
    }

    public String getTracingNumber() {
        return tracingNumber;
    }

    public void setTracingNumber(String tracingNumber) {
        this.tracingNumber = tracingNumber;
    }

    public String getTlvResponse() {
        return tlvResponse;
    }

    public void setTlvResponse(String tlvResponse) {
        this.tlvResponse = tlvResponse;
    }
}
