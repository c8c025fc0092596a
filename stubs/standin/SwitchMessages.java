/*
 * Part of the payment switch stand-in (see PaymentSwitchServer): the work of each MobileRequest
 * type that MessageFactory builds, answered as the MobileResponse JSON ("mT", "or", "rC", "aN", "arc",
 * "de", ...) that MTTConnector reads; "de" carries PrintingInfo, AuthDetailList,
 * TerminalDataResponse, TerminalsUsersList or ContractDetailList JSON where the callers parse it.
 */
package standin;

import com.sf.cipher.OwnMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import standin.PaymentSwitchServer.Contract;
import standin.PaymentSwitchServer.Merchant;
import standin.PaymentSwitchServer.Transaction;
import standin.PaymentSwitchServer.User;

class SwitchMessages {

	static final String APPROVED = "APROBADA", DECLINED = "DECLINADA", CANCELED = "CANCELADA",
			REFUNDED = "DEVUELTA", CLOSED = "CERRADA";
	private static final Pattern TRACK2 = Pattern.compile("(\\d{12,19})[=D](\\d{4})");
	private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private final PaymentSwitchServer s;

	SwitchMessages(PaymentSwitchServer server) {
		s = server;
	}

	/** Answers one decrypted MobileRequest {"mT": type, "ms": payload}. */
	String process(String request, String originator) throws JSONException {
		JSONObject envelope = new JSONObject(request);
		int type = envelope.getInt("mT");
		JSONObject m = new JSONObject(envelope.optString("ms", "{}"));
		JSONObject r = new JSONObject();
		r.put("mT", type);
		r.put("or", originator);
		switch (type) {
			case 18: return login(m, r);
			case 5: case 46: case 54: return purchase(type, m, r, "V");
			case 19: return purchase(type, m, r, "CI");
			case 76: return purchaseQr(m, r);
			case 35: return report(m, r);
			case 16: return terminalData(m, r);
			case 49: return terminalsUsers(m, r);
			case 15: return revert(m, r, "C", CANCELED);
			case 26: return revert(m, r, "D", REFUNDED);
			case 32: return reverse(m, r);
			case 39: return voucher(m, r);
			case 13: case 51: case 85: return register(m, r, true);
			case 50: return register(m, r, false);
			case 52: return registerContract(m, r);
			case 53: return reportContracts(m, r);
			case 28: return initialize(m, r);
			case 20: case 21: case 24: case 40: case 42: case 43: case 45: return hotel(type, m, r);
			default: return fail(r, 12, "Tipo de mensaje no soportado: " + type);
		}
	}

	private String login(JSONObject m, JSONObject r) throws JSONException {
		User u = s.users.get(m.optString("us"));
		if (u == null || !u.password.equals(m.optString("ps", null))) {
			return fail(r, 55, "Usuario o contraseña incorrectos");
		}
		if (u.activationToken != null) {
			if (!u.activationToken.equals(m.optString("tk"))) {
				return fail(r, 48, "48: dispositivo no activado, ingrese el token de activación");
			}
			u.activationToken = null;
		}
		return ok(r, u.name, "Bienvenido " + u.name);
	}

	/** Sale (5 with card fields, 46/54 with EMV tags or tracks) or check-in (19). */
	private String purchase(int type, JSONObject m, JSONObject r, String kind) throws JSONException {
		User u = s.users.get(m.optString("us"));
		if (u == null) return fail(r, 3, "Terminal no registrada");
		Transaction t = newTransaction(u, kind, m.optString("rrc"));
		t.amount = m.optDouble("am", 0);
		t.fee = m.optDouble("fam", 0);
		t.currency = m.optString("cc", "484");
		t.entryMode = m.optInt("pe");
		t.months = m.optInt("qpy", 1);
		t.room = m.optString("room");
		t.field1 = m.optString("field1");
		t.field2 = m.optString("field2");
		t.field3 = m.optString("field3");
		t.mesero = m.optString("mesero");
		t.references = (m.optString("ref1") + " " + m.optString("ref2")).trim();
		String[] card = readCard(m);
		t.card = mask(card[0]);
		t.cardHolder = card[2];
		t.product = product(card[0]);
		// the app's amount already holds the tip; fam is its part of it
		double total = t.amount;
		String today = day(t.date);
		int code = 0;
		if (t.amount <= 0) {
			code = 13;
			t.reason = "Monto inválido";
		} else if (card[0] == null && card[3] == null) {
			code = 14;
			t.reason = "Datos de tarjeta incompletos";
		} else if (card[1] != null && card[1].compareTo(today.substring(2, 6)) < 0) {
			code = 54;
			t.reason = "Tarjeta Expirada";
		} else if (total < u.minPerTransaction || total > u.maxPerTransaction) {
			code = 61;
			t.reason = "El monto está fuera del límite por transacción de la terminal";
		} else if (approvedTotal(u, today) + total > u.maxPerDay) {
			code = 61;
			t.reason = "El monto excede el límite diario de la terminal";
		} else if (approvedTotal(u, today.substring(0, 6)) + total > u.maxPerMonth) {
			code = 61;
			t.reason = "El monto excede el límite mensual de la terminal";
		}
		t.status = code == 0 ? APPROVED : DECLINED;
		t.authorization = code == 0 ? s.nextAuthorization() : "";
		t.printingInfo = printingInfo(t, u, "V".equals(kind) ? "VENTA" : "CHECK IN").toString();
		if (code != 0) return fail(r, code, t.reason);
		if (s.cardEmails.containsKey(t.card)) r.put("em", s.cardEmails.get(t.card));
		if (type == 54 && "V".equals(m.optString("bprc"))) {
			Contract c = contract(u, m.optString("nct"), 0);
			c.card = t.card;
			c.name = m.optString("ncl");
			c.lastName = m.optString("lnc");
			c.secondLastName = m.optString("lsnc");
			c.email = m.optString("eml");
			c.amount = String.valueOf(t.amount);
			c.firstPeriod = m.optString("fpc");
			c.operation = m.optString("top");
			c.day = parseInt(m.optString("drc"));
			c.periodMonths = parseInt(m.optString("pmrc"));
			c.firstCharge = firstCharge(c);
		}
		return ok(r, t.authorization, t.printingInfo);
	}

	/**
	 * A customer pays a merchant's QR (76): the sale of the merchant user "um" for "am", with the
	 * QR's description "odc" and, in "fd1", the QR's retrieval reference, by which the merchant's
	 * screen finds it in the report; "cnbk" is the customer's masked card.
	 */
	private String purchaseQr(JSONObject m, JSONObject r) throws JSONException {
		User u = s.users.get(m.optString("um"));
		if (u == null) return fail(r, 3, "Comercio no registrado");
		Transaction t = newTransaction(u, "V", m.optString("fd1"));
		t.amount = m.optDouble("am", 0);
		t.card = m.optString("cnbk");
		t.cardHolder = m.optString("usr");
		t.product = "QR";
		t.field1 = m.optString("odc");
		String today = day(t.date);
		if (t.amount <= 0) {
			t.reason = "Monto inválido";
		} else if (t.amount < u.minPerTransaction || t.amount > u.maxPerTransaction) {
			t.reason = "El monto está fuera del límite por transacción de la terminal";
		} else if (approvedTotal(u, today) + t.amount > u.maxPerDay) {
			t.reason = "El monto excede el límite diario de la terminal";
		}
		t.status = t.reason.isEmpty() ? APPROVED : DECLINED;
		t.authorization = t.reason.isEmpty() ? s.nextAuthorization() : "";
		t.printingInfo = printingInfo(t, u, "VENTA QR").toString();
		if (!t.reason.isEmpty()) return fail(r, 61, t.reason);
		return ok(r, t.authorization, t.printingInfo);
	}

	/**
	 * The card's PAN, expiry (yyMM), holder and, for tracks that only the reader's keys open, a
	 * marker: from EMV tags (5A, 57, 5F24, 5F20), the own-method card fields of message 5, or
	 * a plain track 2.
	 */
	private static String[] readCard(JSONObject m) {
		String[] card = new String[4];
		card[2] = m.optString("chn");
		for (Map.Entry<String, String> tag : Card.parse(m.optString("tlv", m.optString("datatlv"))).entrySet()) {
			if ("5A".equals(tag.getKey())) card[0] = tag.getValue().replace("F", "");
			if ("5F24".equals(tag.getKey())) card[1] = tag.getValue().substring(0, 4);
			if ("5F20".equals(tag.getKey())) card[2] = ascii(tag.getValue()).trim();
			if ("57".equals(tag.getKey())) track2(card, tag.getValue());
		}
		OwnMethod own = new OwnMethod();
		String cn = m.optString("cn");
		if (card[0] == null && cn.matches("\\d{12,19}")) {
			card[0] = cn;
		} else if (card[0] == null && cn.length() > 0) {
			card[0] = own.decryptCardNumber(cn);
		}
		String tr = m.optString("tr");
		if (tr.length() > 2) {
			String track = own.decryptTrackII(tr);
			if (track.length() >= 4) card[1] = track.substring(0, 4);
		}
		String ed = m.optString("ed", m.optString("expdate"));
		if (card[1] == null && ed.matches("\\d{4}")) card[1] = ed;
		if (card[0] == null) track2(card, m.optString("msr3"));
		if (card[0] == null && m.optString("msr1").length() > 0 && m.optString("msr3").length() > 0) card[3] = "encrypted";
		return card;
	}

	private static void track2(String[] card, String track) {
		Matcher matcher = TRACK2.matcher(track.toUpperCase(Locale.US));
		if (matcher.find()) {
			if (card[0] == null) card[0] = matcher.group(1);
			if (card[1] == null) card[1] = matcher.group(2);
		}
	}

	private static String ascii(String hex) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i + 2 <= hex.length(); i += 2) text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		return text.toString();
	}

	private String report(JSONObject m, JSONObject r) throws JSONException {
		User u = s.users.get(m.optString("us"));
		if (u == null) return fail(r, 25, "Usuario no encontrado");
		String type = m.optString("tt"), tracing = m.optString("ns"), date = m.optString("dt").replaceAll("\\D", "");
		StringBuilder list = new StringBuilder();
		for (Transaction t : s.transactions(u.user)) {
			if ((type.isEmpty() || type.equals(t.type)) && (tracing.isEmpty() || tracing.equals(t.rrc) || tracing.equals(t.ext))
					&& (date.isEmpty() || day(t.date).equals(date))) {
				list.append(list.length() > 0 ? "|" : "").append(authDetail(t));
			}
		}
		if (!tracing.isEmpty() && list.length() == 0) return fail(r, 25, "Transacción no encontrada");
		return ok(r, "", new JSONObject().put("ht", list.toString()).toString());
	}

	private static JSONObject authDetail(Transaction t) throws JSONException {
		Date date = new Date(t.date);
		return new JSONObject().put("cn", t.card).put("an", t.authorization).put("aa", String.valueOf(t.amount))
				.put("ama", String.valueOf(APPROVED.equals(t.status) ? t.amount : 0)).put("dt", t.date)
				.put("dtf", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date)).put("sd", t.status)
				.put("fdt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)).put("tp", t.type)
				.put("ref", t.references).put("ext", t.ext).put("iss", t.signed ? 1 : 0).put("pin", t.printingInfo)
				.put("addA", t.fee).put("mes", t.mesero).put("f1", t.field1).put("f2", t.field2).put("f3", t.field3)
				.put("nmsi", String.valueOf(t.months));
	}

	private String terminalData(JSONObject m, JSONObject r) throws JSONException {
		User u = s.users.get(m.optString("us"));
		if (u == null) return fail(r, 25, "Usuario no encontrado");
		return ok(r, u.terminalKey, terminalData(u).toString());
	}

	/** The TerminalDataResponse of a user's terminal, with the day's approved sales. */
	private JSONObject terminalData(User u) throws JSONException {
		int count = 0;
		for (Transaction t : s.transactions(u.user)) {
			if ("V".equals(t.type) && APPROVED.equals(t.status) && day(t.date).equals(day(System.currentTimeMillis()))) count++;
		}
		int active = 0;
		for (User other : s.users.values()) {
			if (other.merchant == u.merchant) active++;
		}
		return new JSONObject().put("au", active).put("tik", u.terminalKey).put("ptn", u.terminalName)
				.put("pta", u.terminalAlias).put("ptr", u.merchant.rfc).put("ptad", u.address).put("lik", "L" + u.terminalKey)
				.put("lmit", String.valueOf(u.minPerTransaction)).put("lmat", String.valueOf(u.maxPerTransaction))
				.put("lmad", String.valueOf(u.maxPerDay)).put("lmam", String.valueOf(u.maxPerMonth))
				.put("lad", u.areaDescription).put("tad", u.areaKm).put("em", u.email).put("naml", u.name)
				.put("urtk", u.token).put("idtm", String.valueOf(u.idTerminal)).put("idtu", String.valueOf(u.idTerminalUser))
				.put("cst", "1").put("dcst", "ACTIVA")
				.put("ad", String.format(Locale.US, "%.2f", approvedTotal(u, day(System.currentTimeMillis()))))
				.put("ctd", String.valueOf(count));
	}

	private String terminalsUsers(JSONObject m, JSONObject r) throws JSONException {
		User u = s.users.get(m.optString("us"));
		if (u == null) return fail(r, 25, "Usuario no encontrado");
		StringBuilder list = new StringBuilder();
		for (User other : s.users.values()) {
			if (other.merchant == u.merchant) list.append(list.length() > 0 ? "|" : "").append(terminalData(other));
		}
		return ok(r, "", new JSONObject().put("tru", list.toString()).toString());
	}

	/** Cancellation (15, same day) or refund (26) of an approved sale, found by authorization and tracing. */
	private String revert(JSONObject m, JSONObject r, String kind, String newStatus) throws JSONException {
		User u = s.users.get(m.optString("us"));
		if (u == null) return fail(r, 3, "Terminal no registrada");
		Transaction sale = null;
		for (Transaction t : s.transactions(u.user)) {
			if ("V".equals(t.type) && t.authorization.equals(m.optString("an"))
					&& (m.optString("ns").isEmpty() || m.optString("ns").equals(t.ext))) sale = t;
		}
		if (sale == null) return fail(r, 25, "Transacción original no encontrada");
		if (!APPROVED.equals(sale.status)) return fail(r, 12, "La venta está " + sale.status);
		if (Math.abs(m.optDouble("am", -1) - sale.amount) > 0.005) return fail(r, 13, "El monto no coincide con la venta");
		if ("C".equals(kind) && !day(sale.date).equals(day(System.currentTimeMillis()))) {
			return fail(r, 12, "Solo se cancelan ventas del día");
		}
		Transaction t = newTransaction(u, kind, m.optString("rrc"));
		t.status = APPROVED;
		t.authorization = s.nextAuthorization();
		t.amount = sale.amount;
		t.fee = sale.fee;
		t.card = sale.card;
		t.cardHolder = sale.cardHolder;
		t.product = sale.product;
		t.currency = m.optString("cc", sale.currency);
		t.origin = sale;
		t.printingInfo = printingInfo(t, u, "C".equals(kind) ? "CANCELACION" : "DEVOLUCION").toString();
		sale.status = newStatus;
		return ok(r, t.authorization, t.printingInfo);
	}

	/** Reversal (32) of the sale sent under the retrieval reference code. */
	private String reverse(JSONObject m, JSONObject r) throws JSONException {
		Transaction sale = null;
		for (Transaction t : s.transactions(m.optString("us"))) {
			if ("V".equals(t.type) && t.rrc.equals(m.optString("rrc"))) sale = t;
		}
		if (sale == null) return fail(r, 25, "Transacción no encontrada");
		if (APPROVED.equals(sale.status)) sale.status = CANCELED;
		return ok(r, sale.authorization, "Reverso aplicado");
	}

	/** Sends (records) the voucher of a transaction to an e-mail, with its signature. */
	private String voucher(JSONObject m, JSONObject r) throws JSONException {
		Transaction found = null;
		for (Transaction t : s.transactions(m.optString("us"))) {
			if (t.authorization.length() > 0 && t.authorization.equals(m.optString("an"))
					&& (m.optString("ext").isEmpty() || m.optString("ext").equals(t.ext))) found = t;
		}
		if (found == null) return fail(r, 25, "Transacción no encontrada");
		String email = m.optString("em");
		if (!MAIL.matcher(email).matches()) return fail(r, 30, "Correo electrónico inválido");
		found.email = email;
		found.signed |= m.optString("sg").length() > 0;
		if (found.card.length() > 0) s.cardEmails.put(found.card, email);
		r.put("em", email);
		return ok(r, found.authorization, "Comprobante enviado a " + email);
	}

	/** Registration of a merchant terminal (13, 51, 85) or of one more user of a merchant (50). */
	private String register(JSONObject m, JSONObject r, boolean newMerchant) throws JSONException {
		String user = m.optString("us"), password = m.optString("ps"), key = m.optString("ink");
		if (user.isEmpty() || password.isEmpty()) return fail(r, 30, "Usuario y contraseña son requeridos");
		if (s.users.containsKey(user)) return fail(r, 26, "El usuario ya está registrado");
		Merchant merchant = s.merchants.get(key);
		if (merchant == null && !newMerchant) return fail(r, 25, "Comercio no encontrado");
		if (merchant == null) {
			merchant = s.addMerchant(key.isEmpty() ? String.valueOf(s.merchants.size() + 1) : key,
					m.optString("nmc", m.optString("nm", user)));
			merchant.affiliation = m.optString("aff");
			merchant.account = m.optString("cbk");
		}
		String name = (m.optString("fsn") + " " + m.optString("lsn")).trim();
		User u = s.addUser(merchant, user, password, name.isEmpty() ? m.optString("nm", user) : name, m.optString("em", user));
		u.phone = m.optString("nmt");
		u.address = m.optString("adh").replace(",", " ");
		return ok(r, u.terminalKey, "Registro exitoso");
	}

	private String registerContract(JSONObject m, JSONObject r) throws JSONException {
		User u = s.users.get(m.optString("usr"));
		if (u == null) return fail(r, 25, "Usuario no encontrado");
		String cn = m.optString("cnb");
		String card = mask(cn.matches("\\d{12,19}") ? cn : cn.isEmpty() ? null : new OwnMethod().decryptCardNumber(cn));
		if (card.isEmpty()) return fail(r, 14, "Tarjeta inválida");
		if (m.optDouble("amnt", 0) <= 0) return fail(r, 13, "Monto inválido");
		Contract c = contract(u, m.optString("nct"), m.optInt("idc"));
		c.card = card;
		c.name = m.optString("ncl");
		c.lastName = m.optString("lnc");
		c.secondLastName = m.optString("lsnc");
		c.amount = m.optString("amnt");
		c.email = m.optString("eml");
		c.firstPeriod = m.optString("fpc");
		c.operation = m.optString("top");
		c.day = m.optInt("day");
		c.periodMonths = m.optInt("pmn");
		c.firstCharge = firstCharge(c);
		return ok(r, String.valueOf(c.id), "Contrato registrado");
	}

	/** The user's contract under that id or number, else a new one. */
	private Contract contract(User u, String number, int id) {
		for (Contract c : s.contracts) {
			if (c.user.equals(u.user) && (id != 0 ? c.id == id : c.number.equals(number))) {
				c.modified = modified();
				return c;
			}
		}
		Contract c = new Contract();
		c.user = u.user;
		c.number = number;
		c.id = s.contracts.size() + 1;
		c.idTerminal = u.idTerminal;
		c.modified = modified();
		s.contracts.add(c);
		return c;
	}

	private String reportContracts(JSONObject m, JSONObject r) throws JSONException {
		StringBuilder list = new StringBuilder();
		for (Contract c : s.contracts) {
			if (c.user.equals(m.optString("usr")) && (m.optString("nct").isEmpty() || m.optString("nct").equals(c.number))
					&& (m.optInt("idc") == 0 || m.optInt("idc") == c.id)) {
				list.append(list.length() > 0 ? "|" : "").append(new JSONObject().put("usr", c.user).put("cnb", c.card)
						.put("nct", c.number).put("ncl", c.name).put("lnc", c.lastName).put("lsnc", c.secondLastName)
						.put("amnt", c.amount).put("eml", c.email).put("cvr", "").put("fpc", c.firstPeriod)
						.put("fpcc", c.firstCharge).put("ldm", c.modified).put("top", c.operation).put("idc", c.id)
						.put("idt", c.idTerminal).put("day", c.day).put("pmn", c.periodMonths));
			}
		}
		return ok(r, "", new JSONObject().put("ht", list.toString()).toString());
	}

	/** The first charge, yyyyMMdd: the charge day in the first period (yyyyMM). */
	private static String firstCharge(Contract c) {
		return c.firstPeriod.matches("\\d{6}") ? c.firstPeriod + String.format("%02d", Math.max(1, c.day)) : "";
	}

	private static String modified() {
		return new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS", Locale.US).format(new Date());
	}

	/** Key initialisation (28): a new working key token for the user's terminal. */
	private String initialize(JSONObject m, JSONObject r) throws JSONException {
		User u = s.users.get(m.optString("us"));
		if (u == null) return fail(r, 3, "Terminal no registrada");
		byte[] key = new byte[16];
		new java.security.SecureRandom().nextBytes(key);
		StringBuilder token = new StringBuilder();
		for (byte b : key) token.append(String.format("%02X", b));
		u.token = token.toString();
		r.put("tex", u.token);
		String authorization = s.nextAuthorization();
		return ok(r, authorization, new JSONObject().put("tex", u.token).put("ini", "1").put("us", u.user)
				.put("an", authorization).put("tn", u.terminalKey).toString());
	}

	/** Check-out (20), its adjustment (21), reversal (43) and cancellation (42), check-in adjustment (40) and cancellation (24), sale adjustment (45). */
	private String hotel(int type, JSONObject m, JSONObject r) throws JSONException {
		User u = s.users.get(m.optString("us"));
		if (u == null) return fail(r, 3, "Terminal no registrada");
		String room = m.optString("rn"), authorization = m.optString("an");
		Transaction checkIn = null, checkOut = null, sale = null;
		for (Transaction t : s.transactions(u.user)) {
			if ("CI".equals(t.type) && APPROVED.equals(t.status) && (room.isEmpty() ? t.authorization.equals(authorization) : t.room.equals(room))) checkIn = t;
			if ("CO".equals(t.type) && APPROVED.equals(t.status) && (type == 43 ? t.room.equals(room) : t.authorization.equals(authorization))) checkOut = t;
			if ("V".equals(t.type) && APPROVED.equals(t.status) && t.authorization.equals(authorization)) sale = t;
		}
		double amount = m.optDouble("am", 0);
		if (type == 45) {
			if (sale == null) return fail(r, 25, "Venta no encontrada");
			if (amount <= 0 || amount > u.maxPerTransaction) return fail(r, 61, "Monto fuera del límite de la terminal");
			sale.amount = amount;
			return ok(r, sale.authorization, "Venta ajustada");
		}
		if (type == 21 || type == 42 || type == 43) {
			if (checkOut == null) return fail(r, 25, "Check-out no encontrado");
			if (type == 21 && amount > checkOut.origin.amount) return fail(r, 51, "El monto excede lo autorizado en el check-in");
			if (type == 21) checkOut.amount = amount;
			else {
				checkOut.status = CANCELED;
				checkOut.origin.status = APPROVED;
			}
			return ok(r, checkOut.authorization, type == 21 ? "Check-out ajustado" : "Check-out cancelado");
		}
		if (checkIn == null) return fail(r, 25, "No hay check-in abierto para la habitación " + room);
		if (type == 40) {
			if (amount <= 0 || amount > u.maxPerTransaction) return fail(r, 61, "Monto fuera del límite de la terminal");
			checkIn.amount = amount;
			return ok(r, checkIn.authorization, "Check-in ajustado");
		}
		if (type == 24) {
			checkIn.status = CANCELED;
			return ok(r, checkIn.authorization, "Check-in cancelado");
		}
		if (amount > checkIn.amount) return fail(r, 51, "El monto excede lo autorizado en el check-in");
		Transaction t = newTransaction(u, "CO", m.optString("rrc"));
		t.status = APPROVED;
		t.authorization = s.nextAuthorization();
		t.amount = amount;
		t.card = checkIn.card;
		t.room = checkIn.room;
		t.origin = checkIn;
		t.printingInfo = printingInfo(t, u, "CHECK OUT").toString();
		checkIn.status = CLOSED;
		return ok(r, t.authorization, t.printingInfo);
	}

	private Transaction newTransaction(User u, String type, String rrc) {
		Transaction t = new Transaction();
		t.user = u.user;
		t.type = type;
		t.rrc = rrc;
		t.ext = s.nextTrace();
		t.date = s.nextDate();
		s.transactions.add(t);
		return t;
	}

	/** The approved sales of a user on a day (yyyyMMdd) or in a month (yyyyMM); their amounts hold the tips. */
	private double approvedTotal(User u, String period) {
		double total = 0;
		for (Transaction t : s.transactions(u.user)) {
			if ("V".equals(t.type) && APPROVED.equals(t.status) && day(t.date).startsWith(period)) total += t.amount;
		}
		return total;
	}

	/** What the voucher prints (PrintingInfo's keys). */
	private static JSONObject printingInfo(Transaction t, User u, String operation) throws JSONException {
		Date date = new Date(t.date);
		return new JSONObject().put("am", String.format(Locale.US, "%.2f", t.amount)).put("an", t.authorization)
				.put("bat", "000001").put("cn", t.card).put("cc", t.currency)
				.put("dt", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date))
				.put("ht", new SimpleDateFormat("HH:mm:ss", Locale.US).format(date)).put("etc", t.rrc)
				.put("fam", String.format(Locale.US, "%.2f", t.fee)).put("nm", t.cardHolder).put("ope", operation)
				.put("pem", String.valueOf(t.entryMode)).put("pnm", t.product).put("pt", "CREDITO").put("tn", t.ext)
				.put("tit", u.merchant.commercialName).put("ti1", u.address).put("ns", t.ext).put("us", t.user)
				.put("rrc", t.rrc).put("issn", t.product);
	}

	private static String mask(String pan) {
		return pan == null || pan.length() < 10 ? "" : pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
	}

	private static String product(String pan) {
		if (pan == null) return "TARJETA";
		if (pan.startsWith("4")) return "VISA";
		if (pan.startsWith("5")) return "MASTERCARD";
		if (pan.startsWith("3")) return "AMEX";
		return "TARJETA";
	}

	private static String day(long date) {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(date));
	}

	private static int parseInt(String text) {
		return text.matches("\\d+") ? Integer.parseInt(text) : 0;
	}

	private static String ok(JSONObject r, String authorization, String description) throws JSONException {
		return r.put("rC", 0).put("aN", authorization).put("arc", "00").put("de", description).toString();
	}

	private static String fail(JSONObject r, int code, String description) throws JSONException {
		return r.put("rC", code).put("arc", String.format(Locale.US, "%02d", code % 100)).put("de", description).toString();
	}
}
