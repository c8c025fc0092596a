/*
 * The services gateway's answer to a payment execution: validity, commission, result description,
 * authorization number and a legend, turned to and from JSON by contentResponseBase's Gson methods
 * field by field.
 */
package com.evtavia;

import com.evtavia.base.contentResponseBase;

import java.math.BigDecimal;

public class ResponseServicePayEjecuta extends contentResponseBase {

	/**
	 * esValido and comision have setters but no getters here, so their values leave the object
	 * only through its JSON form.
	 */
	private boolean esValido;
	private BigDecimal comision;
	private String codigoDescripcion;
	private String numeroAutorizacion;
	private String leyenda;

	public void setEsValido(boolean esValido) {
		this.esValido = esValido;
	}

	public void setComision(BigDecimal comision) {
		this.comision = comision;
	}

	public String getCodigoDescripcion() {
		return codigoDescripcion;
	}

	public void setCodigoDescripcion(String codigoDescripcion) {
		this.codigoDescripcion = codigoDescripcion;
	}

	public String getNumeroAutorizacion() {
		return numeroAutorizacion;
	}

	public void setNumeroAutorizacion(String numeroAutorizacion) {
		this.numeroAutorizacion = numeroAutorizacion;
	}

	public String getLeyenda() {
		return leyenda;
	}

	public void setLeyenda(String leyenda) {
		this.leyenda = leyenda;
	}

}
