/*
 * Wraps a wallet-gateway answer in one object: a success flag, an Error on failure, and a slot for
 * each service (login, balance, card status, card-to-card, permits, registration, contacts). Gson
 * maps JSON keys onto the field names here and in the nested classes. Renaming a field therefore
 * leaves it null after parsing rather than failing.
 */
package com.prisatec.util.response;

import com.google.gson.Gson;
import com.prisatec.util.request.Contact;
import com.prisatec.util.request.Marca;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The wallet gateway's answer to every service: success, the error when it failed, and the part
 * that belongs to the service called (a services-gateway answer travels as JSON text in
 * contentResponseBase).
 */
public class Response implements Serializable {

	private boolean success;
	private Error error;
	/**
	 * Kept as text, so it needs a second parse with the target type's fromJSON; toJson writes it
	 * as an escaped JSON string, not as a nested object.
	 */
	private String contentResponseBase;
	private LoginResponse loginResponse;
	private BalanceTransactionsResponse balanceTransactionsResponse;
	private StatusByCardResponse statusByCardResponse;
	private CardToCardResponse cardToCardResponse;
	private MarcaResponse marcaResponse;
	private UserRegistrationResponse userRegistrationResponse;
	private ArrayList<Contact> contacts;

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Only success, error and contentResponseBase have setters. A Response built locally, such as
	 * ChangePassword's failure fallback, can carry only these; the service slots are filled only
	 * by parsing.
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public String getContentResponseBase() {
		return contentResponseBase;
	}

	public void setContentResponseBase(String contentResponseBase) {
		this.contentResponseBase = contentResponseBase;
	}

	public LoginResponse getLoginResponse() {
		return loginResponse;
	}

	public BalanceTransactionsResponse getBalanceTransactionsResponse() {
		return balanceTransactionsResponse;
	}

	public StatusByCardResponse getStatusByCardResponse() {
		return statusByCardResponse;
	}

	public CardToCardResponse getCardToCardResponse() {
		return cardToCardResponse;
	}

	public MarcaResponse getMarcaResponse() {
		return marcaResponse;
	}

	public UserRegistrationResponse getUserRegistrationResponse() {
		return userRegistrationResponse;
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	/**
	 * Returns a fresh Response rather than updating this one, so the result must be cast.
	 */
	public Object fromJSON(String json) {
		return new Gson().fromJson(json, Response.class);
	}

	/**
	 * The answer to a card-to-card transfer, holding only its authorization code.
	 */
	public static class CardToCardResponse implements Serializable {

		private String authorizationCode;

		public String getAuthorizationCode() {
			return authorizationCode;
		}
	}

	/**
	 * The card's usage permits; each flag is "1" allowed, "0" refused or "N" not offered.
	 */
	public static class MarcaResponse implements Serializable {

		private Marca marca;

		public Marca getMarca() {
			return marca;
		}
	}

	/**
	 * The registration answer, holding only the originator value parsed from the gateway's JSON.
	 */
	public static class UserRegistrationResponse implements Serializable {

		private String originator;

		public String getOriginator() {
			return originator;
		}
	}

}
