/*
 * Request that stores referencia and overrides RequestBase.getReferencia, which otherwise returns
 * an empty string.
 */
package com.evtavia;

import com.evtavia.base.RequestBase;

public class RequestServicePayInfo extends RequestBase {

	private String referencia;

	@Override
	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

}
