package com.prisatec.util.request;

import java.io.Serializable;

/**
 * The user's credentials and the device (originator) a request comes from.
 */
public class Authentication implements Serializable {

	private String user;
	private String password;
	private String mail;
	private String originator;

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public void setOriginator(String originator) {
		this.originator = originator;
	}

}
