/*
 * A setter-only login part held in MessageRequest's loginRequest; because Gson skips null fields
 * by default, leaving activationToken unset drops its key instead of sending an empty value.
 */
package com.prisatec.util.request;

import java.io.Serializable;

/**
 * A wallet login; the activation token goes only with a device not yet activated.
 */
public class LoginRequest implements Serializable {

	private Authentication authentication;
	private String activationToken;
	private String pushToken;
	private String latitude;
	private String longitude;
	/**
	 * Date and hour are two separate texts, and this class neither formats nor checks them.
	 */
	private String dateTransaction;
	private String hourTransaction;

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}

	public void setActivationToken(String activationToken) {
		this.activationToken = activationToken;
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

	public void setDateTransaction(String dateTransaction) {
		this.dateTransaction = dateTransaction;
	}

	public void setHourTransaction(String hourTransaction) {
		this.hourTransaction = hourTransaction;
	}

}
