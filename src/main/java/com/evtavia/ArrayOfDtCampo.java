/*
 * Holds the list of DtCampo entries that ResponseServicePayInfo carries; null until set.
 */
package com.evtavia;

import java.util.List;

public class ArrayOfDtCampo {
	private List<DtCampo> dtCampo;

	public List<DtCampo> getDtCampo() {
		return dtCampo;
	}

	public void setDtCampo(List<DtCampo> dtCampo) {
		this.dtCampo = dtCampo;
	}
}
