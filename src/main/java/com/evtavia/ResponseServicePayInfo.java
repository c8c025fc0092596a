/*
 * Response that adds one ArrayOfDtCampo, the wrapper around a list of DtCampo entries, to
 * contentResponseBase.
 */
package com.evtavia;

import com.evtavia.base.contentResponseBase;

public class ResponseServicePayInfo extends contentResponseBase {

	private ArrayOfDtCampo arrayOfDtCampo;

	public ArrayOfDtCampo getArrayOfDtCampo() {
		return arrayOfDtCampo;
	}

	public void setArrayOfDtCampo(ArrayOfDtCampo arrayOfDtCampo) {
		this.arrayOfDtCampo = arrayOfDtCampo;
	}

}
