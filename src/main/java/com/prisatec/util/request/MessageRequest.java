/*
 * Builds the JSON body that wallet-gateway services receive. Callers set the service name, the
 * credentials and only the sub-request that service needs, then call toJson. Gson writes the whole
 * object tree and, by default, leaves out null members, so the sub-requests left unset do not
 * appear in the output.
 */
package com.prisatec.util.request;

import com.evtavia.base.RequestServices;
import com.google.gson.Gson;
import com.prisatec.util.loginAuthenticate;

import java.io.Serializable;

/**
 * The message every wallet-gateway service receives: the service's name (the last part of its
 * URL), the application credentials and the one sub-request that service reads.
 */
public class MessageRequest implements Serializable {

	/**
	 * nameService is also written into the JSON, because toJson serializes every non-null field.
	 */
	private String nameService;
	/**
	 * authenticate starts null, unlike RequestAutorizar's, which is created with its object;
	 * getAuthenticate returns null until setAuthenticate runs, and once set, all of its non-null
	 * fields, RSA key and session token included, go into the JSON.
	 */
	private loginAuthenticate authenticate;
	/**
	 * Held as an object, so Gson nests its messageType and contentRequestBase; contentRequestBase
	 * is already JSON text and is therefore written as an escaped string inside it.
	 */
	private RequestServices requestServices;
	private LoginRequest loginRequest;
	private UserRegistrationRequest userRegistrationRequest;
	private BalanceTransactionsRequest balanceTransactionsRequest;
	private ChangeStatusCardRequest changeStatusCardRequest;
	private CardToCardRequest cardToCardRequest;
	private ForgotPasswordRequest forgotPasswordRequest;
	private StatusByCardRequest statusByCardRequest;
	private UpdatePasswordRequest updatePasswordRequest;
	private MarcaRequest marcaRequest;
	private Contact contact;

	public String getNameService() {
		return nameService;
	}

	public void setNameService(String nameService) {
		this.nameService = nameService;
	}

	public loginAuthenticate getAuthenticate() {
		return authenticate;
	}

	public void setAuthenticate(loginAuthenticate authenticate) {
		this.authenticate = authenticate;
	}

	public void setRequestServices(RequestServices requestServices) {
		this.requestServices = requestServices;
	}

	public void setLoginRequest(LoginRequest loginRequest) {
		this.loginRequest = loginRequest;
	}

	public void setUserRegistrationRequest(UserRegistrationRequest userRegistrationRequest) {
		this.userRegistrationRequest = userRegistrationRequest;
	}

	public void setBalanceTransactionsRequest(BalanceTransactionsRequest balanceTransactionsRequest) {
		this.balanceTransactionsRequest = balanceTransactionsRequest;
	}

	public void setChangeStatusCardRequest(ChangeStatusCardRequest changeStatusCardRequest) {
		this.changeStatusCardRequest = changeStatusCardRequest;
	}

	public void setCardToCardRequest(CardToCardRequest cardToCardRequest) {
		this.cardToCardRequest = cardToCardRequest;
	}

	public void setForgotPasswordRequest(ForgotPasswordRequest forgotPasswordRequest) {
		this.forgotPasswordRequest = forgotPasswordRequest;
	}

	public void setStatusByCardRequest(StatusByCardRequest statusByCardRequest) {
		this.statusByCardRequest = statusByCardRequest;
	}

	public void setUpdatePasswordRequest(UpdatePasswordRequest updatePasswordRequest) {
		this.updatePasswordRequest = updatePasswordRequest;
	}

	public void setMarcaRequest(MarcaRequest marcaRequest) {
		this.marcaRequest = marcaRequest;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	/**
	 * A new Gson on each call. For example, with only nameService, authenticate and loginRequest
	 * set, the output has just those three keys, and loginRequest contains only the fields its
	 * setters filled.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}

}
