/*
 * Request that stores numero, replacing the empty string RequestBase.getNumero returns.
 */
package com.evtavia;

import com.evtavia.base.RequestBase;

public class RequestRechargeTAE extends RequestBase {

	private String numero;

	@Override
	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

}
