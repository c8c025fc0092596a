/*
 * Pairs two strings, cCampo and cValor, as one entry of the list held by ArrayOfDtCampo.
 */
package com.evtavia;

public class DtCampo {

	private String cCampo;
	private String cValor;

	public String getcCampo() {
		return cCampo;
	}

	public void setcCampo(String cCampo) {
		this.cCampo = cCampo;
	}

	public String getcValor() {
		return cValor;
	}

	public void setcValor(String cValor) {
		this.cValor = cValor;
	}

}
