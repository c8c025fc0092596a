/*
 * A mutable holder for one transaction or registration, with most values kept as text and a few
 * counters and the chip flag as primitives. Callers fill it through setters and readers take
 * values through getters; nothing is validated, trimmed or converted on the way. Many fields have
 * a getter but no setter; nothing in this class assigns them, so as far as this class goes those
 * getters return the initial value: null, 0, false, or 1 for planid and quantityPay.
 */
package com.obsatro.upos.reader;

/**
 * What a screen asks of a reader or a switch connector: the sale's amounts and references, the
 * user and terminal, and the registration data. TransactionData copies it through
 * loadDataFromTransactionDataRequest.
 */
public class TransactionDataRequest {

	private String addressHome;
	private String affiliationID;
	/**
	 * The amount is text, so "123.45", an empty string or null reaches whoever calls getAmount
	 * exactly as it was set.
	 */
	private String amount;
	private String authorizationNumber;
	/**
	 * Kept as a String rather than a boolean, so any text, including null, passes through its
	 * getter and setter unchanged.
	 */
	private String b_purchaseAndRecurringCharge;
	private String cardHolderName;
	private String cardVerify;
	private String countBank;
	private String countClabeBank;
	private String currencyCode;
	private String dayRecurringCharge;
	/**
	 * email and mail are separate fields: setEmail writes only email, and mail has no setter, so
	 * getMail does not reflect a value given to setEmail.
	 */
	private String email;
	/**
	 * feeAmount is text like amount and is not parsed or compared with it here.
	 */
	private String feeAmount;
	private String field1;
	private String field2;
	private String field3;
	private String firstName;
	private String firstPeriodCharge;
	private String idTypeAddress;
	private String idTypeDevice;
	private String idTypeIdentification;
	private String idTypeMerchant;
	private String idtokenPromotor;
	private String internalNaturalKeyReturn;
	private String lastName;
	private String last_name_client;
	private String last_second_name_client;
	/**
	 * latitud and longitud are text with no range or format check; a caller can set one without
	 * the other.
	 */
	private String latitud;
	private String longitud;
	private String mail;
	private String merchantID;
	private String mesa;
	private String mesero;
	private String nameAddressA;
	private String nameAddressB;
	private String nameClient;
	private String nameIdentificationA;
	private String nameIdentificationB;
	private String nameMerchant;
	private String numberContract;
	private String numberTelephone;
	/**
	 * operation, transactionType and typeOperation are three independent fields, each with its own
	 * setter; setting one leaves the other two as they were.
	 */
	private String operation;
	private String password;
	private String periodMonthRecurringCharge;
	private String photoAddressA;
	private String photoAddressB;
	private String photoIdentificationA;
	private String photoIdentificationB;
	/**
	 * rawXmlID has no setter and starts at 0, so getRawXmlID returns 0 as far as this class goes.
	 */
	private int rawXmlID;
	private String reference1;
	private String reference2;
	private String reportDate;
	private String terminalID;
	private String tokens;
	private String tracingNumber;
	private String transactionID;
	private String transactionType;
	private String turno;
	private String typeOperation;
	/**
	 * user and userName are independent; setUser does not fill userName, and the reverse holds as
	 * well.
	 */
	private String user;
	private String userName;
	/**
	 * graceNumber and idContract are ints with getters but no setters, so they read 0 as far as
	 * this class goes.
	 */
	private int graceNumber;
	private int idContract;
	/**
	 * planid starts at 1, not 0, so a request that never called setPlanid still reports plan 1;
	 * setPlanid accepts any int, zero and negatives included.
	 */
	private int planid = 1;
	/**
	 * quantityPay also starts at 1, so getQuantityPay gives 1 until setQuantityPay runs; the
	 * setter puts no lower bound on the value.
	 */
	private int quantityPay = 1;
	/**
	 * chipReading starts false, and only setChipReading can turn it on.
	 */
	private boolean chipReading;

	public String getAddressHome() {
		return addressHome;
	}

	public String getAffiliationID() {
		return affiliationID;
	}

	public void setAffiliationID(String affiliationID) {
		this.affiliationID = affiliationID;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAuthorizationNumber() {
		return authorizationNumber;
	}

	public void setAuthorizationNumber(String authorizationNumber) {
		this.authorizationNumber = authorizationNumber;
	}

	public String getB_purchaseAndRecurringCharge() {
		return b_purchaseAndRecurringCharge;
	}

	public void setB_purchaseAndRecurringCharge(String b_purchaseAndRecurringCharge) {
		this.b_purchaseAndRecurringCharge = b_purchaseAndRecurringCharge;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public String getCardVerify() {
		return cardVerify;
	}

	public boolean isChipReading() {
		return chipReading;
	}

	public void setChipReading(boolean chipReading) {
		this.chipReading = chipReading;
	}

	public String getCountBank() {
		return countBank;
	}

	public void setCountBank(String countBank) {
		this.countBank = countBank;
	}

	public String getCountClabeBank() {
		return countClabeBank;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getDayRecurringCharge() {
		return dayRecurringCharge;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(String feeAmount) {
		this.feeAmount = feeAmount;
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

	public String getField3() {
		return field3;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getFirstPeriodCharge() {
		return firstPeriodCharge;
	}

	public int getGraceNumber() {
		return graceNumber;
	}

	public int getIdContract() {
		return idContract;
	}

	public String getIdtokenPromotor() {
		return idtokenPromotor;
	}

	public String getIdTypeAddress() {
		return idTypeAddress;
	}

	public String getIdTypeDevice() {
		return idTypeDevice;
	}

	public String getIdTypeIdentification() {
		return idTypeIdentification;
	}

	public String getIdTypeMerchant() {
		return idTypeMerchant;
	}

	public String getInternalNaturalKeyReturn() {
		return internalNaturalKeyReturn;
	}

	public void setInternalNaturalKeyReturn(String internalNaturalKeyReturn) {
		this.internalNaturalKeyReturn = internalNaturalKeyReturn;
	}

	public String getLast_name_client() {
		return last_name_client;
	}

	public String getLast_second_name_client() {
		return last_second_name_client;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}

	public String getMail() {
		return mail;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public String getMesa() {
		return mesa;
	}

	public String getMesero() {
		return mesero;
	}

	public void setMesero(String mesero) {
		this.mesero = mesero;
	}

	public String getNameAddressA() {
		return nameAddressA;
	}

	public String getNameAddressB() {
		return nameAddressB;
	}

	public String getNameClient() {
		return nameClient;
	}

	public String getNameIdentificationA() {
		return nameIdentificationA;
	}

	public String getNameIdentificationB() {
		return nameIdentificationB;
	}

	public String getNameMerchant() {
		return nameMerchant;
	}

	public void setNameMerchant(String nameMerchant) {
		this.nameMerchant = nameMerchant;
	}

	public String getNumberContract() {
		return numberContract;
	}

	public String getNumberTelephone() {
		return numberTelephone;
	}

	public void setNumberTelephone(String numberTelephone) {
		this.numberTelephone = numberTelephone;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPeriodMonthRecurringCharge() {
		return periodMonthRecurringCharge;
	}

	public String getPhotoAddressA() {
		return photoAddressA;
	}

	public String getPhotoAddressB() {
		return photoAddressB;
	}

	public String getPhotoIdentificationA() {
		return photoIdentificationA;
	}

	public String getPhotoIdentificationB() {
		return photoIdentificationB;
	}

	public int getPlanid() {
		return planid;
	}

	public void setPlanid(int planid) {
		this.planid = planid;
	}

	public int getQuantityPay() {
		return quantityPay;
	}

	public void setQuantityPay(int quantityPay) {
		this.quantityPay = quantityPay;
	}

	public int getRawXmlID() {
		return rawXmlID;
	}

	public String getReference1() {
		return reference1;
	}

	public void setReference1(String reference1) {
		this.reference1 = reference1;
	}

	public String getReference2() {
		return reference2;
	}

	public void setReference2(String reference2) {
		this.reference2 = reference2;
	}

	public String getReportDate() {
		return reportDate;
	}

	public String getTerminalID() {
		return terminalID;
	}

	public String getTokens() {
		return tokens;
	}

	public String getTracingNumber() {
		return tracingNumber;
	}

	public void setTracingNumber(String tracingNumber) {
		this.tracingNumber = tracingNumber;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getTurno() {
		return turno;
	}

	public String getTypeOperation() {
		return typeOperation;
	}

	public void setTypeOperation(String typeOperation) {
		this.typeOperation = typeOperation;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
