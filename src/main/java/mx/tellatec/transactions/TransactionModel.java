/*
 * Serializable holder for one transaction row. The list fragment fills it field by field from a
 * report entry and passes it whole, both alone and inside the list, to the details screen through
 * a Bundle. Each property has a plain getter and setter with no validation or conversion, so null
 * strings and zero amounts pass through unchanged.
 */
package mx.tellatec.transactions;

import java.io.Serializable;
import java.sql.Timestamp;

public class TransactionModel implements Serializable {

/**
 * Unlike most fields these carry no m prefix; type holds the entry's type code, which the list
 * fragment only ever fills with "D".
 */
private String cardNumber,type,mesero;
private String mAuthorizationNumber;
/**
 * Amounts are stored as the doubles received from the report; no rounding or currency formatting
 * happens here.
 */
private double mAuthorizationAmount;
private double mAuthorizationAmountAvailable;
private String mStatusDescription;
/**
 * Timestamp is Serializable, which keeps the whole model serializable for Bundle transport; the
 * formatted date is kept separately as a ready-made string.
 */
private Timestamp mDateTransaction;
private String mFormattedDateTransaction;
private String mAuthorizationRRCExt;
private String mReferences;
private String mPrintingInfo;
private String field1,field2,field3,numMSI;
/**
 * The signed flag is kept as an int, exactly as the report entry supplies it.
 */
private int mIsSigned;
private double mAddAmount;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getAuthorizationNumber() {
        return mAuthorizationNumber;
    }

    public void setAuthorizationNumber(String authorizationNumber) {
        this.mAuthorizationNumber = authorizationNumber;
    }

    public double getAuthorizationAmount() {
        return mAuthorizationAmount;
    }

    public void setAuthorizationAmount(double authorizationAmount) {
        this.mAuthorizationAmount = authorizationAmount;
    }

    public double getAuthorizationAmountAvailable() {
        return mAuthorizationAmountAvailable;
    }

    public void setAuthorizationAmountAvailable(double authorizationAmountAvailable) {
        this.mAuthorizationAmountAvailable = authorizationAmountAvailable;
    }

    public String getStatusDescription() {
        return mStatusDescription;
    }

    /**
     * The list fragment stores a localized label here, or leaves it null when the report's status
     * is not one of its four known values.
     */
    public void setStatusDescription(String statusDescription) {
        this.mStatusDescription = statusDescription;
    }

    public Timestamp getDateTransaction() {
        return mDateTransaction;
    }

    public void setDateTransaction(Timestamp dateTransaction) {
        this.mDateTransaction = dateTransaction;
    }


    public String getFormattedDateTransaction() {
        return mFormattedDateTransaction;
    }

    public void setFormattedDateTransaction(String formattedDateTransaction) {
        this.mFormattedDateTransaction = formattedDateTransaction;
    }

    public String getReferences() {
        return mReferences;
    }

    public void setReferences(String references) {
        this.mReferences = references;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthorizationRRCExt() {
        return mAuthorizationRRCExt;
    }

    public void setAuthorizationRRCExt(String authorizationRRCExt) {
        this.mAuthorizationRRCExt = authorizationRRCExt;
    }

    public int getIsSigned() {
        return mIsSigned;
    }

    public void setIsSigned(int isSigned) {
        this.mIsSigned = isSigned;
    }

    public String getPrintingInfo() {
        return mPrintingInfo;
    }

    public void setPrintingInfo(String printingInfo) {
        this.mPrintingInfo = printingInfo;
    }

    public double getAddAmount() {
        return mAddAmount;
    }

    public void setAddAmount(double addAmount) {
        this.mAddAmount = addAmount;
    }

    public String getMesero() {
        return mesero;
    }

    public void setMesero(String mesero) {
        this.mesero = mesero;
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

    public String getNumMSI() {
        return numMSI;
    }

    public void setNumMSI(String numMSI) {
        this.numMSI = numMSI;
    }
}
