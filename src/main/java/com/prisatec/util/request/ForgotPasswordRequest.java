package com.prisatec.util.request;

import java.io.Serializable;

/**
 * Asks the gateway to send the user's password to its mail.
 */
public class ForgotPasswordRequest implements Serializable {

	private Authentication authentication;
	private String latitude;
	private String longitude;

	public void setAuthentication(Authentication authentication) {
		this.authentication = authentication;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
