/*
 * Base request holding usuario, contrasena, idServicio, an amount and terminal fields, serialized
 * to and from JSON through Gson. Subclasses add one field each and override the matching
 * placeholder getter, such as getNumeroCuenta or getReferencia; the base returns an empty string,
 * or null for getCampos. Each JSON method builds its own Gson with a yyyy-MM-dd date pattern.
 */
package com.evtavia.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtavia.ArrayOfDtCampo;

import java.io.Serializable;
import java.math.BigDecimal;

public class RequestBase implements JSonable, Serializable {

	private String usuario;
	private String contrasena;
	private String idServicio;
	private BigDecimal amount;
	private String numSerieTerminal;
	private String userComercio;
	/**
	 * A primitive boolean, so it reads false until setIsEnturaNumSeri is called.
	 */
	private boolean isEnturaNumSeri;

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getContrasena() {
		return contrasena;
	}

	public void setContrasena(String contrasena) {
		this.contrasena = contrasena;
	}

	public String getIdServicio() {
		return idServicio;
	}

	public void setIdServicio(String idServicio) {
		this.idServicio = idServicio;
	}

	@Override
	public String toJson() {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		// Gson serializes the runtime class, so a subclass field such as numero appears in the
		// output alongside the base fields.
		String s = gson.toJson(this);
		return s;
	}

	@Override
	public Object fromJSON(String json, Class c) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		return gson.fromJson(json, c);
	}

	@Override
	public Object fromJSON(String s) {
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		// Decodes into RequestBase, so subclass fields in the JSON are dropped; pass the target
		// class to the two-argument form to keep them.
		return gson.fromJson(s, RequestBase.class);
	}

	public String getNumSerieTerminal() {
		return numSerieTerminal;
	}

	public String getUserComercio() {
		return userComercio;
	}

	/**
	 * @return the isEnturaNumSeri
	 */
	public boolean isIsEnturaNumSeri() {
		return isEnturaNumSeri;
	}

	/**
	 * @param isEnturaNumSeri the isEnturaNumSeri to set
	 */
	public void setIsEnturaNumSeri(boolean isEnturaNumSeri) {
		this.isEnturaNumSeri = isEnturaNumSeri;
	}

	/**
	 * @param numSerieTerminal the numSerieTerminal to set
	 */
	public void setNumSerieTerminal(String numSerieTerminal) {
		this.numSerieTerminal = numSerieTerminal;
	}

	/**
	 * @param userComercio the userComercio to set
	 */
	public void setUserComercio(String userComercio) {
		this.userComercio = userComercio;
	}

	/**
	 * @return the amount
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Placeholder getters let callers read any request's value without knowing its subclass,
	 * getting an empty string when that subclass does not override it.
	 */
	public String getNumeroCuenta() {
		return "";
	}

	public String getAffiliation() {
		return "";
	}

	public String getNumero() {
		return "";
	}

	public String getReferencia() {
		return "";
	}

	public String getMensaje() {
		return "";
	}

	public ArrayOfDtCampo getCampos() {
		return null;
	}

}
