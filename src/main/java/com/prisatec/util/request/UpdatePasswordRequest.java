/*
 * Holds a password change: the authentication, the new password, the device's latitude and
 * longitude, and the transaction's date and hour, each as a string. There are only setters, and
 * they apply no rule to the new password, so checks such as the confirmation match must be done
 * before the object is filled.
 */
package com.prisatec.util.request;

import java.io.Serializable;

/**
 * Changes the user's password; the current one travels in the authentication.
 */
public class UpdatePasswordRequest implements Serializable {

	private Authentication authentication;
	private String newPassword;
	private String latitude;
	private String longitude;
	private String dateTransaction;
	private String hourTransaction;

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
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
