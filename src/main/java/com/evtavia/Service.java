package com.evtavia;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One service of the catalogue (air time or a bill), as the services gateway writes it.
 */
public class Service implements Serializable {

	private String categoria;
	private BigDecimal comision;
	private String compania;
	private BigDecimal costo;
	private String descripcion;
	private boolean estatus;
	private String idServcio;
	private String image64;
	private int longReferencia;
	private String nombreCorto;
	private int tipo;
	private String tipoReferencia;

	public String getCategoria() {
		return categoria;
	}

	public String getCompania() {
		return compania;
	}

	public BigDecimal getCosto() {
		return costo;
	}

	public String getIdServcio() {
		return idServcio;
	}

	public String getImage64() {
		return image64;
	}

	public int getLongReferencia() {
		return longReferencia;
	}

}
