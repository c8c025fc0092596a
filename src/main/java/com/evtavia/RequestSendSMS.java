/*
 * Carries an SMS text and its destination number; both getters override RequestBase's, so code
 * holding a RequestBase reads these values.
 */
package com.evtavia;

import com.evtavia.base.RequestBase;

public class RequestSendSMS extends RequestBase {

	private String mensaje;
	private String numero;

	@Override
	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	@Override
	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

}
