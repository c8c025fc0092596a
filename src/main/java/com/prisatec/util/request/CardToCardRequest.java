/*
 * A setter-only holder placed in MessageRequest's cardToCardRequest; nothing is validated or
 * converted, and Gson writes each non-null field under its own name when MessageRequest.toJson
 * runs.
 */
package com.prisatec.util.request;

import java.io.Serializable;

/**
 * A transfer from the user's card to another card or to a phone, with its amount ("123.45").
 */
public class CardToCardRequest implements Serializable {

	private Authentication authentication;
	private String cardNumber;
	private String destinationCard;
	/**
	 * amount stays text, so "123.45" is sent exactly as set; a comma decimal or surrounding spaces
	 * would go out unchanged too.
	 */
	private String amount;
	private String concept;
	private String reference;
	/**
	 * notifyDestiny is a String, not a boolean, so Gson writes it as quoted text.
	 */
	private String notifyDestiny;
	/**
	 * The JSON key follows this field name, so renaming it changes the message the gateway reads.
	 */
	private String transactionSecuence;
	private String dateTransaction;
	private String hourTransaction;
	private String latitude;
	private String longitude;

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setDestinationCard(String destinationCard) {
		this.destinationCard = destinationCard;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setConcept(String concept) {
		this.concept = concept;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setNotifyDestiny(String notifyDestiny) {
		this.notifyDestiny = notifyDestiny;
	}

	public void setTransactionSecuence(String transactionSecuence) {
		this.transactionSecuence = transactionSecuence;
	}

	public void setDateTransaction(String dateTransaction) {
		this.dateTransaction = dateTransaction;
	}

	public void setHourTransaction(String hourTransaction) {
		this.hourTransaction = hourTransaction;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
