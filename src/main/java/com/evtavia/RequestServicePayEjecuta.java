/*
 * A payment execution request holding the service reference and the captured fields; both getters
 * override RequestBase's, so code typed on the base reaches them.
 */
package com.evtavia;

import com.evtavia.base.RequestBase;

public class RequestServicePayEjecuta extends RequestBase {

	private String referencia;
	private ArrayOfDtCampo campos;

	@Override
	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	@Override
	public ArrayOfDtCampo getCampos() {
		return campos;
	}

	public void setCampos(ArrayOfDtCampo campos) {
		this.campos = campos;
	}

}
