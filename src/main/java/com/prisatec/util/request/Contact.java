package com.prisatec.util.request;

import java.io.Serializable;

/**
 * A frequent contact or provider of the wallet user: alias, phone and card number.
 */
public class Contact implements Serializable {

	private String nameAlias;
	private String numberTelephone;
	private String cardNumber;

	public String getNameAlias() {
		return nameAlias;
	}

	public void setNameAlias(String nameAlias) {
		this.nameAlias = nameAlias;
	}

	public String getNumberTelephone() {
		return numberTelephone;
	}

	public void setNumberTelephone(String numberTelephone) {
		this.numberTelephone = numberTelephone;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

}
