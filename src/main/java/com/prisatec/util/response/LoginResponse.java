package com.prisatec.util.response;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * What a login hands back: the card's synonym (cardNumber), its balance and movements, and its
 * status.
 */
public class LoginResponse implements Serializable {

	private String cardNumber;
	private BalanceTransactionsResponse balanceTransactionsResponse;
	private StatusByCardResponse statusByCardResponse;

	public String getCardNumber() {
		return cardNumber;
	}

	public BalanceTransactionsResponse getBalanceTransactionsResponse() {
		return balanceTransactionsResponse;
	}

	public StatusByCardResponse getStatusByCardResponse() {
		return statusByCardResponse;
	}

	public Object fromJSON(String json) {
		return new Gson().fromJson(json, LoginResponse.class);
	}

}
