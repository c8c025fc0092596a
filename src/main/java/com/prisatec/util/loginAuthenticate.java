package com.prisatec.util;

import java.io.Serializable;

/**
 * The application's credentials that travel with every gateway message: bundle, RSA key and
 * session token. The invokers send "AuthorizationToken: <key> <secret>" when an application key
 * and secret are present, else "Bearer <tokenSession>"; a request already encrypted by the
 * caller (requestEncripted) is sent as it is.
 */
public class loginAuthenticate implements Serializable {

	private String private_key_RSA;
	private String application_bundle;
	private String tokenSession;
	private String application_key;
	private String application_secret;
	private String requestEncripted;

	public String getPrivate_key_RSA() {
		return private_key_RSA;
	}

	public void setPrivate_key_RSA(String private_key_RSA) {
		this.private_key_RSA = private_key_RSA;
	}

	public void setApplication_bundle(String application_bundle) {
		this.application_bundle = application_bundle;
	}

	public String getTokenSession() {
		return tokenSession;
	}

	public void setTokenSession(String tokenSession) {
		this.tokenSession = tokenSession;
	}

	public String getApplication_key() {
		return application_key;
	}

	public String getApplication_secret() {
		return application_secret;
	}

	public String getRequestEncripted() {
		return requestEncripted;
	}

}
