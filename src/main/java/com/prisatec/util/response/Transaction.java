/*
 * One card movement, held entirely as strings. The amount is not a number here, and the date and
 * hour keep whatever text was received, so any sum or sort must parse them first.
 */
package com.prisatec.util.response;

import java.io.Serializable;

/**
 * One movement of a card: amount, date (yyyyMMdd), hour, authorization number and the
 * merchant or concept.
 */
public class Transaction implements Serializable {

	private String amount;
	private String date;
	private String hour;
	/**
	 * Field names, spelling included, are the keys Gson matches when BalanceTransactionsResponse
	 * parses its list, so renaming one leaves it null.
	 */
	private String numberAutorization;
	private String comerce;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getNumberAutorization() {
		return numberAutorization;
	}

	public void setNumberAutorization(String numberAutorization) {
		this.numberAutorization = numberAutorization;
	}

	public String getComerce() {
		return comerce;
	}

	public void setComerce(String comerce) {
		this.comerce = comerce;
	}

}
