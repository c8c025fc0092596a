/*
 * Request that stores numeroCuenta and overrides RequestBase.getNumeroCuenta, which otherwise
 * returns an empty string.
 */
package com.evtavia;

import com.evtavia.base.RequestBase;

public class RequestConsultaSaldo extends RequestBase{

	private String numeroCuenta;

	@Override
	public String getNumeroCuenta() {
		return numeroCuenta;
	}

	public void setNumeroCuenta(String numeroCuenta) {
		this.numeroCuenta = numeroCuenta;
	}
	
}
