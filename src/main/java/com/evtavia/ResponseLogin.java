/*
 * Response that adds three values to contentResponseBase: a boolean aceptMSI flag and two strings,
 * datosTerminal and nombreComercio.
 */
package com.evtavia;

import com.evtavia.base.contentResponseBase;

public class ResponseLogin extends contentResponseBase {

	/**
	 * A primitive boolean, so it reads false when never set; its getter is getAceptMSI, not
	 * isAceptMSI.
	 */
	private boolean aceptMSI;
	private String datosTerminal;
	private String nombreComercio;

	/*Getter*/
	public boolean getAceptMSI() {
		return aceptMSI;
	}

	public String getDatosTerminal() {
		return datosTerminal;
	}

	public String getNombreComercio() {
		return nombreComercio;
	}
	/*Setter*/

	public void setAceptMSI(boolean aceptMSI) {
		this.aceptMSI = aceptMSI;
	}

	public void setDatosTerminal(String datosTerminal) {
		this.datosTerminal = datosTerminal;
	}

	public void setNombreComercio(String nombreComercio) {
		this.nombreComercio = nombreComercio;
	}
	
	

}
