/*
 * Extends TransactionData with merchant, affiliation, seller and track data, plus the user and
 * operator IDs and a context. loadDataFromTransactionDataRequestSrPago copies a request object's
 * fields onto this one, through both base and local setters. getUser is not read back from
 * storage; it is built on each call from userID, operatorID and the context's ID. getReference2
 * always reports affiliation. The three track accessors override the base ones, so they use fields
 * kept in this class.
 */
package com.obsatro.upos.reader;

import com.obsatro.utils.StringUtils;

public class TransactionDataSrPago extends TransactionData {

    /**
     * Defaults to Mobile, so getUser can produce a context part even if setContext is never
     * called.
     */
    private SrPagoUtils.Context context = SrPagoUtils.Context.Mobile;
    private String affiliation;
    private String emvRequest;
    /**
     * The overrides below route msr1 to msr3 reads and writes to these fields, including calls
     * made through a TransactionData reference.
     */
    private String msr1;
    private String msr2;
    private String msr3;
    private String zipCode;
    private String merchantName;
    private String merchantAddress;
    private String merchantCity;
    private String amexRegionCode;
    private String amexCountryCode;
    private String sellerID;

    private String merchantEmail;
    private String merchantPhoneNumber;

    private String affiliatedID;
    private String affiliatedShortName;

    private String bEncrypted;

    /**
     * Both IDs default to 0 until set, and getUser then renders each of them as "0".
     */
    private int operatorID;
    private int userID;

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }

    public SrPagoUtils.Context getContext() {
        return context;
    }

    public void setContext(SrPagoUtils.Context context) {
        this.context = context;
    }

    public String getEmvRequest() {
        return emvRequest;
    }

    public void setEmvRequest(String emvRequest) {
        this.emvRequest = emvRequest;
    }

    @Override
    public String getMsr1() {
        return msr1;
    }

    @Override
    public void setMsr1(String msr1) {
        this.msr1 = msr1;
    }

    @Override
    public String getMsr2() {
        return msr2;
    }

    @Override
    public void setMsr2(String msr2) {
        this.msr2 = msr2;
    }

    @Override
    public String getMsr3() {
        return msr3;
    }

    @Override
    public void setMsr3(String msr3) {
        this.msr3 = msr3;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public String getMerchantCity() {
        return merchantCity;
    }

    public void setMerchantCity(String merchantCity) {
        this.merchantCity = merchantCity;
    }

    public String getAmexRegionCode() {
        return amexRegionCode;
    }

    public void setAmexRegionCode(String amexRegionCode) {
        this.amexRegionCode = amexRegionCode;
    }

    public String getAmexCountryCode() {
        return amexCountryCode;
    }

    public void setAmexCountryCode(String amexCountryCode) {
        this.amexCountryCode = amexCountryCode;
    }

    public String getSellerID() {
        return sellerID;
    }

    public void setSellerID(String sellerID) {
        this.sellerID = sellerID;
    }

    public String getMerchantEmail() {
        return merchantEmail;
    }

    public void setMerchantEmail(String merchantEmail) {
        this.merchantEmail = merchantEmail;
    }

    public String getMerchantPhoneNumber() {
        return merchantPhoneNumber;
    }

    public void setMerchantPhoneNumber(String merchantPhoneNumber) {
        this.merchantPhoneNumber = merchantPhoneNumber;
    }

    public String getAffiliatedID() {
        return affiliatedID;
    }

    public void setAffiliatedID(String affiliatedID) {
        this.affiliatedID = affiliatedID;
    }

    public String getAffiliatedShortName() {
        return affiliatedShortName;
    }

    public void setAffiliatedShortName(String affiliatedShortName) {
        this.affiliatedShortName = affiliatedShortName;
    }

    @Override
    public String getUser() {
        // Joins the values with commas. For example, userID 12, operatorID 3 and a context whose
        // ID string is c give "12,3,c". It is computed on every call, so later changes to the IDs
        // or context show up at once.
        return userID + StringUtils.COMMA + operatorID + StringUtils.COMMA + SrPagoUtils.getContextID(context);
    }

    @Override
    public String getReference2() {
        // Overrides the base getter to return affiliation, independent of any value passed to
        // setReference2.
        return affiliation;
    }

    /**
     * Copies field by field, with no null checks of its own, so a null request throws at the first
     * getter. Context, user ID and operator ID are copied too, so getUser reflects the request
     * once this returns.
     */
    public void loadDataFromTransactionDataRequestSrPago(TransactionDataRequestSrPago data) {
        setTransactionID(data.getTransactionID());
        // Fixed literal that is set regardless of what the request carries.
        setTransactionCurrencyCode("484");
        setAmount(data.getAmount());
        setFeeAmount(data.getFeeAmount());
        setTerminalID(data.getTerminalID());
        // Whatever this stores, the overridden getUser reports a value rebuilt from userID,
        // operatorID and context, which are set further down.
        setUser(data.getUser());
        setLatitud(data.getLatitud());
        setLongitud(data.getLongitud());
        setReference1(data.getReference1());
        setReference2(data.getReference2());
        setMesa(data.getMesa());
        setMesero(data.getMesero());
        setTurno(data.getTurno());

        setField1(data.getField1());
        setField2(data.getField2());
        setField3(data.getField3());
        setQuantityPay(data.getQuantityPay());
        setGraceNumber(data.getGraceNumber());
        setPlanId(data.getPlanid());

        setAffiliatedID(data.getAffiliationID());
        setAffiliation(data.getAffiliation());
        setAffiliatedShortName(data.getShortNameAffiliation());

        setContext(data.getContext());
        setUserID(data.getUserID());
        setOperatorID(data.getOperatorID());

        setOperationType(data.getOperation());
    }

    public String getbEncrypted() {
        return bEncrypted;
    }

    public void setbEncrypted(String bEncrypted) {
        this.bEncrypted = bEncrypted;
    }
}
