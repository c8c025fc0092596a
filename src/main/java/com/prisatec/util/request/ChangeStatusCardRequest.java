/*
 * A setter-only part that MessageRequest carries as changeStatusCardRequest; fields left unset are
 * null and Gson leaves them out of the JSON by default.
 */
package com.prisatec.util.request;

import java.io.Serializable;

/**
 * Locks or unlocks a card: newState "01" active, "28" locked by its owner.
 */
public class ChangeStatusCardRequest implements Serializable {

	private Authentication authentication;
	private String cardNumber;
	/**
	 * newState is free text, so any value besides the two documented codes is passed on without a
	 * check.
	 */
	private String newState;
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

	public void setNewState(String newState) {
		this.newState = newState;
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
