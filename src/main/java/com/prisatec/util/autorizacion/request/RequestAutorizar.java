package com.prisatec.util.autorizacion.request;

import com.google.gson.Gson;
import com.prisatec.util.loginAuthenticate;

import java.io.Serializable;

/**
 * An authorization request of the older gateway service "autorizar": transaction type and
 * subtype (type 129 is a balance enquiry, subtype "1" with movements), date (yyyyMMdd) and time
 * (HHmmss). The application credentials sit in its authenticate, which the caller fills.
 */
public class RequestAutorizar implements Serializable {

	private String nameService;
	private String tipoTransaccion;
	private String subTipoTransaccion;
	private String fechaTransaccion;
	private String horaTransaccion;
	private boolean bTransaction;
	private loginAuthenticate authenticate = new loginAuthenticate();

	public boolean isbTransaction() {
		return bTransaction;
	}

	public void setTipoTransaccion(String tipoTransaccion) {
		this.tipoTransaccion = tipoTransaccion;
	}

	public void setSubTipoTransaccion(String subTipoTransaccion) {
		this.subTipoTransaccion = subTipoTransaccion;
	}

	public void setFechaTransaccion(String fechaTransaccion) {
		this.fechaTransaccion = fechaTransaccion;
	}

	public void setHoraTransaccion(String horaTransaccion) {
		this.horaTransaccion = horaTransaccion;
	}

	public String getNameService() {
		return nameService;
	}

	public void setNameService(String nameService) {
		this.nameService = nameService;
	}

	public loginAuthenticate getAuthenticate() {
		return authenticate;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
