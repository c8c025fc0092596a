package com.prisatec.util.request;

import java.io.Serializable;

/**
 * Reads a card's usage permits, or changes them when isChange is set (with the new marca).
 * The contact services send it with only the authentication, location and time.
 */
public class MarcaRequest implements Serializable {

	private Authentication authentication;
	private String cardNumber;
	private boolean isChange;
	private Marca marca;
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

	public void setIsChange(boolean isChange) {
		this.isChange = isChange;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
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
