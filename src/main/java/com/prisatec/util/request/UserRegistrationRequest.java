/*
 * Holds a wallet user's registration data: the authentication, card number, DNI, telephone, push
 * token and the device's latitude and longitude. Unlike the other requests, it carries no
 * transaction date or hour. Each value is stored exactly as set, with no check of format or
 * presence.
 */
package com.prisatec.util.request;

import java.io.Serializable;

/**
 * A wallet user's registration: the card it owns, its DNI and phone.
 */
public class UserRegistrationRequest implements Serializable {

	private Authentication authentication;
	private String cardNumber;
	private String dni;
	private String telephone;
	private String pushToken;
	private String latitude;
	private String longitude;

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setDni(String dni) {
		this.dni = dni;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
