package com.prisatec.util.request;

import java.io.Serializable;

/**
 * A card's usage permits, sent to change them and read back from the gateway: ATM, point of
 * sale, abroad, e-commerce and phone orders.
 */
public class Marca implements Serializable {

	private String atm;
	private String pos;
	private String exterior;
	private String ecomerce;
	private String telefonica;

	public String getAtm() {
		return atm;
	}

	public void setAtm(String atm) {
		this.atm = atm;
	}

	public String getPos() {
		return pos;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public String getExterior() {
		return exterior;
	}

	public void setExterior(String exterior) {
		this.exterior = exterior;
	}

	public String getEcomerce() {
		return ecomerce;
	}

	public void setEcomerce(String ecomerce) {
		this.ecomerce = ecomerce;
	}

	public String getTelefonica() {
		return telefonica;
	}

	public void setTelefonica(String telefonica) {
		this.telefonica = telefonica;
	}

}
