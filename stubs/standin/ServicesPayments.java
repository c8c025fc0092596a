/*
 * Part of the payment switch stand-in (see PaymentSwitchServer): the services gateway behind the
 * payments URL (operation processServicesTAE). It reads the {key, data} envelope with
 * RequestServices {messageType, contentRequestBase} that MTTConnector sends and answers the
 * com.evtavia.base.Response JSON {success, error, contentResponseBase}: air time (70), bill
 * information (71) and payment (72), the service catalogue (73), SMS (74), the merchant's balance
 * (75) and its data (86). Air time and bills are paid from the merchant's prepaid balance.
 */
package standin;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.PaymentSwitchServer.Bill;
import standin.PaymentSwitchServer.Merchant;
import standin.PaymentSwitchServer.Service;
import standin.PaymentSwitchServer.User;

class ServicesPayments {

	private final PaymentSwitchServer s;

	ServicesPayments(PaymentSwitchServer server) {
		s = server;
	}

	String process(String message) throws JSONException {
		JSONObject data = new JSONObject(new JSONObject(message).getString("data"));
		JSONObject q = new JSONObject(data.optString("contentRequestBase", "{}"));
		try {
			switch (data.optString("messageType")) {
				case "70": return recharge(q);
				case "71": return payInfo(q);
				case "72": return payExecute(q);
				case "73": return catalogue();
				case "74": return sms(q);
				case "75": return balance(q);
				case "86": return commerce(q);
				default: return error("Tipo de mensaje no soportado: " + data.optString("messageType"));
			}
		} catch (IllegalArgumentException e) {
			return error(e.getMessage());
		}
	}

	private String recharge(JSONObject q) throws JSONException {
		Service service = service(q, true);
		String number = q.optString("numero");
		if (!number.matches("\\d{" + service.referenceLength + "}")) throw new IllegalArgumentException("Número telefónico inválido");
		double amount = service.cost > 0 ? service.cost : q.optDouble("amount", 0);
		if (amount <= 0) throw new IllegalArgumentException("Monto inválido");
		String authorization = charge(q, amount);
		return success(answer("Recarga exitosa").put("numeroAutorizacion", authorization));
	}

	private String payInfo(JSONObject q) throws JSONException {
		Service service = service(q, false);
		Bill bill = bill(service, q.optString("referencia"));
		JSONArray fields = new JSONArray().put(field("REFERENCIA", bill.reference))
				.put(field("MONTO", money(bill.amount))).put(field("COMISION", money(service.commission)));
		return success(answer("Adeudo encontrado").put("arrayOfDtCampo", new JSONObject().put("dtCampo", fields)));
	}

	private String payExecute(JSONObject q) throws JSONException {
		Service service = service(q, false);
		Bill bill = bill(service, q.optString("referencia"));
		if (q.has("amount") && Math.abs(q.getDouble("amount") - bill.amount) > 0.005) {
			throw new IllegalArgumentException("El monto no coincide con el adeudo");
		}
		bill.authorization = charge(q, bill.amount + service.commission);
		bill.paid = true;
		return success(answer("Pago aplicado").put("comision", service.commission)
				.put("numeroAutorizacion", bill.authorization)
				.put("leyenda", "Pago de " + service.company + " referencia " + bill.reference));
	}

	private String catalogue() throws JSONException {
		JSONArray list = new JSONArray();
		for (Service service : s.services) {
			list.put(new JSONObject().put("categoria", service.category).put("comision", service.commission)
					.put("compania", service.company).put("costo", service.cost).put("descripcion", service.description)
					.put("estatus", true).put("idServcio", service.id).put("image64", "")
					.put("longReferencia", service.referenceLength).put("nombreCorto", service.shortName)
					.put("tipo", service.type).put("tipoReferencia", service.referenceType));
		}
		return success(answer("Servicios obtenidos").put("listServicesAvailable", new JSONObject().put("cServicio", list)));
	}

	private String sms(JSONObject q) throws JSONException {
		String number = q.optString("numero");
		if (!number.matches("\\+?\\d{10,13}")) throw new IllegalArgumentException("Número telefónico inválido");
		if (q.optString("mensaje").trim().isEmpty()) throw new IllegalArgumentException("El mensaje está vacío");
		s.sentSms.add(number + ": " + q.optString("mensaje"));
		return success(answer("Mensaje enviado"));
	}

	private String balance(JSONObject q) throws JSONException {
		Merchant merchant = null;
		for (Merchant m : s.merchants.values()) {
			if (m.account.length() > 0 && m.account.equals(q.optString("numeroCuenta"))) merchant = m;
		}
		if (merchant == null) merchant = merchant(q);
		return success(answer("Saldo consultado").put("tipoContrato", "PREPAGO").put("credito", merchant.credit)
				.put("bolsa", merchant.balance).put("total", merchant.credit + merchant.balance)
				.put("clabedeposito", merchant.account));
	}

	private String commerce(JSONObject q) throws JSONException {
		for (Merchant m : s.merchants.values()) {
			if (m.affiliation.length() > 0 && m.affiliation.equals(q.optString("affiliation"))) {
				JSONArray branches = new JSONArray();
				for (User u : s.users.values()) {
					if (u.merchant == m) {
						branches.put(new JSONObject().put("idBranchOffice", u.idTerminal).put("branchName", u.terminalAlias)
								.put("addres", u.address).put("colony", "").put("postalCodel", "").put("state", "")
								.put("city", u.areaDescription));
					}
				}
				return success(new JSONObject().put("bussinesName", m.businessName).put("commercialName", m.commercialName)
						.put("despositAcount", m.account).put("discountRate", m.discountRate).put("typeCommerce", m.type)
						.put("listBranchOffices", branches));
			}
		}
		return error("Afiliación no encontrada");
	}

	/** The catalogue service asked for; air time (RECARGAS) or a bill, as the operation needs. */
	private Service service(JSONObject q, boolean airTime) {
		for (Service service : s.services) {
			if (service.id.equals(q.optString("idServicio")) && airTime == "RECARGAS".equals(service.category)) return service;
		}
		throw new IllegalArgumentException("Servicio no encontrado");
	}

	private Bill bill(Service service, String reference) {
		if (!reference.matches("\\d{" + service.referenceLength + "}")) throw new IllegalArgumentException("Referencia inválida");
		for (Bill bill : s.bills) {
			if (bill.service.equals(service.id) && bill.reference.equals(reference) && !bill.paid) return bill;
		}
		throw new IllegalArgumentException("La referencia no tiene adeudo");
	}

	/** The merchant of the user who asks (userComercio, else usuario). */
	private Merchant merchant(JSONObject q) {
		User u = s.users.get(q.optString("userComercio", q.optString("usuario")));
		if (u == null) throw new IllegalArgumentException("Comercio no encontrado");
		return u.merchant;
	}

	/** Takes the amount from the merchant's prepaid balance; the operation's authorization. */
	private String charge(JSONObject q, double amount) {
		Merchant merchant = merchant(q);
		if (merchant.balance < amount) throw new IllegalArgumentException("Saldo insuficiente");
		merchant.balance -= amount;
		return s.nextAuthorization();
	}

	private static JSONObject field(String name, String value) throws JSONException {
		return new JSONObject().put("cCampo", name).put("cValor", value);
	}

	private static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	private static JSONObject answer(String description) throws JSONException {
		return new JSONObject().put("codigoRespuesta", "000").put("codigoDescripcion", description).put("esValido", true);
	}

	private static String success(JSONObject content) throws JSONException {
		return new JSONObject().put("success", true).put("contentResponseBase", content.toString()).toString();
	}

	private static String error(String message) throws JSONException {
		return new JSONObject().put("success", false).put("error", new JSONObject().put("message", message)).toString();
	}
}
