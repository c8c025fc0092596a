package com.evtavia;

import com.evtavia.base.contentResponseBase;

/**
 * The recharge's answer: the authorization the air time was applied under.
 */
public class ResponseServiceRechargeTAE extends contentResponseBase {

	private String numeroAutorizacion;

	public String getNumeroAutorizacion() {
		return numeroAutorizacion;
	}
}
