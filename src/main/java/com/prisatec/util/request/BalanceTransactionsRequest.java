/*
 * A setter-only holder: no field has a getter, so its values leave the object when Gson writes it
 * by field inside MessageRequest.toJson, where any field left null is dropped from the JSON.
 */
package com.prisatec.util.request;

import java.io.Serializable;

/**
 * A card's balance and movements enquiry.
 */
public class BalanceTransactionsRequest implements Serializable {

	private Authentication authentication;
	private String cardNumber;
	/**
	 * With field-based JSON the property name is the field name, so renaming transactionSecuence
	 * changes the key the gateway receives.
	 */
	private String transactionSecuence;
	private String latitude;
	private String longitude;
	private String dateTransaction;
	private String hourTransaction;

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setTransactionSecuence(String transactionSecuence) {
		this.transactionSecuence = transactionSecuence;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setDateTransaction(String dateTransaction) {
		this.dateTransaction = dateTransaction;
	}

	public void setHourTransaction(String hourTransaction) {
		this.hourTransaction = hourTransaction;
	}

}
