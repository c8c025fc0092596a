/*
 * Response that adds a balance result to contentResponseBase: tipoContrato and clabedeposito as
 * strings, and credito, bolsa and total as BigDecimal amounts.
 */
package com.evtavia;

import com.evtavia.base.contentResponseBase;

import java.math.BigDecimal;

public class ResponseSaldo extends contentResponseBase {

	private String tipoContrato; 
	/**
	 * BigDecimal keeps decimal amounts exact with their scale; each amount is null until set.
	 */
	private BigDecimal credito; 
	private BigDecimal bolsa;
	/**
	 * Stored as given by its setter, not computed from credito and bolsa.
	 */
	private BigDecimal total;
	private String clabedeposito;

	public String getTipoContrato() {
		return tipoContrato;
	}

	public void setTipoContrato(String tipoContrato) {
		this.tipoContrato = tipoContrato;
	}

	public BigDecimal getCredito() {
		return credito;
	}

	public void setCredito(BigDecimal credito) {
		this.credito = credito;
	}

	public BigDecimal getBolsa() {
		return bolsa;
	}

	public void setBolsa(BigDecimal bolsa) {
		this.bolsa = bolsa;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	/**
	 * @return the clabedeposito
	 */
	public String getClabedeposito() {
		return clabedeposito;
	}

	/**
	 * @param clabedeposito the clabedeposito to set
	 */
	public void setClabedeposito(String clabedeposito) {
		this.clabedeposito = clabedeposito;
	}
}
