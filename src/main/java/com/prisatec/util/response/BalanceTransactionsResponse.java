/*
 * Holds a card's available balance as a BigDecimal and its list of Transaction movements,
 * converted to and from JSON with Gson.
 */
package com.prisatec.util.response;

import com.google.gson.Gson;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A card's available balance and its latest movements.
 */
public class BalanceTransactionsResponse implements Serializable {

	private BigDecimal availableConsumptions;
	private List<Transaction> transactions;

	public BigDecimal getAvailableConsumptions() {
		return availableConsumptions;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

	/**
	 * Parses into a new instance and returns it as Object, leaving this object unchanged, so
	 * callers must cast the result.
	 */
	public Object fromJSON(String json) {
		return new Gson().fromJson(json, BalanceTransactionsResponse.class);
	}

}
