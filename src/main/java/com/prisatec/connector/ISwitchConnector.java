/*
 * Declares the calls a switch connector must offer. Every method returns
 * com.prisatec.util.response.Response, not the services gateway's Response of the same simple
 * name, and every method is declared to throw Exception, so each caller must catch or rethrow it.
 */
package com.prisatec.connector;

import com.evtavia.RequestConsultaSaldo;
import com.evtavia.RequestRechargeTAE;
import com.evtavia.RequestSendSMS;
import com.evtavia.RequestServicePayEjecuta;
import com.evtavia.RequestServicePayInfo;
import com.evtavia.base.RequestBase;
import com.prisatec.util.autorizacion.request.RequestAutorizar;
import com.prisatec.util.request.MessageRequest;
import com.prisatec.util.response.Response;

import java.util.Map;

/**
 * The wallet gateway's operations. The map-based ones read their values from P_* keys (see
 * GBMConnector); the others take the services gateway's request objects.
 */
public interface ISwitchConnector {

	/**
	 * Takes the older authorization message rather than a map or a services-gateway request.
	 */
	Response executeRequest(RequestAutorizar autorizar) throws Exception;

	/**
	 * Takes an already assembled MessageRequest instead of a parameter map.
	 */
	Response registerContex(MessageRequest request) throws Exception;

	Response registerUser(Map<String, String> params) throws Exception;

	Response login(Map<String, String> params) throws Exception;

	Response getBalanceTransactions(Map<String, String> params) throws Exception;

	Response changeStatusByCard(Map<String, String> params) throws Exception;

	Response cardToCard(Map<String, String> params) throws Exception;

	Response forgotPassword(Map<String, String> params) throws Exception;

	Response statusByCard(Map<String, String> params) throws Exception;

	Response updatePassword(Map<String, String> params) throws Exception;

	/**
	 * Accepts any RequestBase subtype, not one particular request class.
	 */
	Response getListaServicios(RequestBase request) throws Exception;

	Response sendRechargeTAE(RequestRechargeTAE requestRechargeTAE) throws Exception;

	Response sendPayInfo(RequestServicePayInfo payInfo) throws Exception;

	Response sendPayEjecuta(RequestServicePayEjecuta payEjecuta) throws Exception;

	Response getBalance(RequestConsultaSaldo consultaSaldo) throws Exception;

	Response sendSMS(RequestSendSMS requestSendSMS) throws Exception;

	Response statusMarca(Map<String, String> params) throws Exception;

	Response getContacts(Map<String, String> params) throws Exception;

	/**
	 * registerContac differs from registerContex by one letter and takes a map instead of a
	 * MessageRequest; an implementation must provide both.
	 */
	Response registerContac(Map<String, String> params) throws Exception;

}
