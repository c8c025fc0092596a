/*
 * Stand-in for the payment switch (the SOAP web service that com.sf.connectors.MTTConnector and
 * MTTConnectorTLV reach through com.sf.utils.WebServiceInvoker), which can't be had here.
 * An HTTP server on 127.0.0.1:18081 answering SOAP 1.1 in the namespace http://webservices.com.sf/:
 * operation "process" (a MobileRequest JSON, encrypted with the CipherSF scheme under
 * "rgb" + originator without ':' + "P") and "processServicesTAE" (the services gateway's plain
 * {key, data} envelope); the originator comes encrypted under the connector's originator key.
 * It keeps merchants, users with their terminal and limits, transactions, contracts, a service
 * catalogue and bills in memory, and does the work of each message type (SwitchMessages,
 * ServicesPayments). start() loads a small seed: one merchant user with its terminal.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaymentSwitchServer {

	public static final int PORT = 18081;
	/** The seed's merchant user, its password and its merchant key (DEFAULT_MERCHANT_ID). */
	public static final String SEED_USER = "maria@tellatec.mx";
	public static final String SEED_PASSWORD = "Clave123";
	public static final String SEED_MERCHANT = "1";

	/** The key MTTConnector encrypts the originator with (its ALPHA_VERSION). */
	private static final String ORIGINATOR_KEY = "YOUR_ORIGINATOR_KEY";
	private static final String NAMESPACE = "http://webservices.com.sf/";
	private static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

	private static PaymentSwitchServer instance;

	final Map<String, Merchant> merchants = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final List<Transaction> transactions = new ArrayList<>();
	final List<Contract> contracts = new ArrayList<>();
	final List<Service> services = new ArrayList<>();
	final List<Bill> bills = new ArrayList<>();
	final List<String> sentSms = new ArrayList<>();
	/** The e-mail that each card's last voucher went to, answered with the card's next sale. */
	final Map<String, String> cardEmails = new HashMap<>();
	private int authorizationSeq = 100000;
	private long traceSeq = 0;
	private int terminalSeq = 0;
	private long lastDate = 0;
	private final SwitchMessages switchMessages = new SwitchMessages(this);
	private final ServicesPayments servicesPayments = new ServicesPayments(this);

	/** A merchant (comercio): its data for the services gateway and its prepaid balance. */
	public static class Merchant {
		public String key, businessName, commercialName, rfc, affiliation, account, discountRate, type;
		public double balance, credit;
	}

	/** A user with its terminal: login, what the terminal prints and its limits. */
	public static class User {
		public String user, password, name, email, phone = "", token = "";
		/** Set while the user's device waits for activation: login asks for it (code 48). */
		public String activationToken;
		public Merchant merchant;
		public String terminalKey, terminalName, terminalAlias, address;
		public double minPerTransaction = 1, maxPerTransaction = 5000, maxPerDay = 20000, maxPerMonth = 200000;
		public String areaDescription = "Ciudad de México";
		public int areaKm = 50, idTerminal, idTerminalUser;
	}

	/**
	 * A transaction: type V (sale), C (cancellation), D (refund), CI/CO (hotel check-in/out);
	 * status APROBADA, DECLINADA, CANCELADA, DEVUELTA or CERRADA (a checked-out check-in).
	 */
	public static class Transaction {
		public String user, type, status, authorization = "", rrc = "", ext = "", card = "", cardHolder = "",
				product = "", currency = "484", email = "", room = "", field1 = "", field2 = "", field3 = "",
				mesero = "", references = "", reason = "", printingInfo = "";
		public double amount, fee;
		public long date;
		public int months, entryMode;
		public boolean signed;
		public Transaction origin;
	}

	/** A recurring-charge contract (messages 52, 53 and 54). */
	public static class Contract {
		public String user, card, number, name, lastName, secondLastName, amount, email, firstPeriod,
				firstCharge, modified, operation;
		public int id, idTerminal, day, periodMonths;
	}

	/** One entry of the services catalogue (com.evtavia.Service's fields). */
	static class Service {
		String id, category, company, description, shortName, referenceType = "Numeric";
		double cost, commission;
		int type, referenceLength;
	}

	/** A bill that a service reference owes. */
	static class Bill {
		String service, reference, authorization;
		double amount;
		boolean paid;
	}

	/** Starts the switch on 127.0.0.1:18081 with its seed, once per class loader. */
	public static synchronized PaymentSwitchServer start() {
		if (instance == null) {
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				PaymentSwitchServer server = new PaymentSwitchServer();
				server.seed();
				http.createContext("/", server::handle);
				// started from a daemon thread, so that the dispatcher is one too and a run ends with its main
				Thread starter = new Thread(http::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				instance = server;
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException("Payment switch stand-in: " + e.getMessage(), e);
			}
		}
		return instance;
	}

	/** Adds a user with a terminal of the seed merchant and the default limits. */
	public synchronized User addUser(String user, String password, String name) {
		return addUser(merchants.get(SEED_MERCHANT), user, password, name, user);
	}

	/**
	 * The wallet gateway's user changed its password. The app logs in to both servers with one
	 * password, so it is this switch user's password too.
	 */
	static void passwordChanged(String user, String password) {
		PaymentSwitchServer s = instance;
		if (s != null) {
			synchronized (s) {
				User u = s.users.get(user);
				if (u != null) u.password = password;
			}
		}
	}

	/** The stored user, or null. */
	public synchronized User user(String user) {
		return users.get(user);
	}

	/** A copy of the user's transactions, oldest first. */
	public synchronized List<Transaction> transactions(String user) {
		List<Transaction> list = new ArrayList<>();
		for (Transaction t : transactions) {
			if (t.user.equals(user)) list.add(t);
		}
		return list;
	}

	/** Adds a bill that the reference owes to a catalogue service. */
	public synchronized void addBill(String serviceId, String reference, double amount) {
		Bill bill = new Bill();
		bill.service = serviceId;
		bill.reference = reference;
		bill.amount = amount;
		bills.add(bill);
	}

	private void seed() {
		Merchant m = addMerchant(SEED_MERCHANT, "Comercio Demo SA de CV");
		m.commercialName = "Comercio Demo";
		m.rfc = "CDE010101AB1";
		m.affiliation = "7654321";
		m.account = "012180001234567891";
		m.type = "RESTAURANTE";
		m.balance = 1000;
		User u = addUser(m, SEED_USER, SEED_PASSWORD, "Maria Fernandez", SEED_USER);
		u.address = "Av. Reforma 100 Col. Centro CDMX";
		u.phone = "5512345678";
		addService("1020", "RECARGAS", "TELCEL", "TAE 20", "TELCEL", 20, 0, 1);
		addService("1022", "RECARGAS", "TELCEL", "TAE 50", "TELCEL", 50, 0, 1);
		addService("1024", "RECARGAS", "TELCEL", "TAE 100", "TELCEL", 100, 0, 1);
		addService("7031", "TELECOMUNICACIONES", "FACTURA IUSACELL", "FACTURA IUSACELL", "FIUSACELL", 0, 8, 2);
		addBill("7031", "1234567890", 350);
	}

	Merchant addMerchant(String key, String name) {
		Merchant m = new Merchant();
		m.key = key;
		m.businessName = name;
		m.commercialName = name;
		m.rfc = m.affiliation = m.account = m.type = "";
		m.discountRate = "2.50";
		merchants.put(key, m);
		return m;
	}

	User addUser(Merchant merchant, String user, String password, String name, String email) {
		User u = new User();
		u.user = user;
		u.password = password;
		u.name = name;
		u.email = email;
		u.merchant = merchant;
		u.idTerminal = u.idTerminalUser = ++terminalSeq;
		u.terminalKey = String.format("T%07d", terminalSeq);
		u.terminalName = merchant.commercialName;
		u.terminalAlias = "Caja " + terminalSeq;
		u.address = "";
		users.put(user, u);
		return u;
	}

	private void addService(String id, String category, String company, String description, String shortName,
			double cost, double commission, int type) {
		Service s = new Service();
		s.id = id;
		s.category = category;
		s.company = company;
		s.description = description;
		s.shortName = shortName;
		s.cost = cost;
		s.commission = commission;
		s.type = type;
		s.referenceLength = 10;
		services.add(s);
	}

	String nextAuthorization() {
		return String.valueOf(++authorizationSeq);
	}

	String nextTrace() {
		return String.format("%012d", ++traceSeq);
	}

	/** Now, in millis, later than every date handed out before (reports order by it). */
	long nextDate() {
		lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
		return lastDate;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		try {
			Element operation = operation(read(exchange.getRequestBody()));
			String originator = decrypt(child(operation, "originator"), ORIGINATOR_KEY);
			String message = child(operation, "message");
			synchronized (this) {
				if ("processServicesTAE".equals(operation.getLocalName())) {
					answer = servicesPayments.process(message);
				} else {
					answer = switchMessages.process(decrypt(message, "rgb" + originator.replace(":", "") + "P"), originator);
				}
			}
			answer = "<S:Envelope xmlns:S=\"" + ENVELOPE + "\"><S:Body><ns2:" + operation.getLocalName()
					+ "Response xmlns:ns2=\"" + NAMESPACE + "\"><return>" + escape(answer) + "</return></ns2:"
					+ operation.getLocalName() + "Response></S:Body></S:Envelope>";
		} catch (Exception e) {
			status = 500;
			answer = "<S:Envelope xmlns:S=\"" + ENVELOPE + "\"><S:Body><S:Fault><faultcode>S:Server</faultcode>"
					+ "<faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></S:Fault></S:Body></S:Envelope>";
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The operation element inside the SOAP body: process or processServicesTAE. */
	private static Element operation(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
		NodeList bodies = doc.getElementsByTagNameNS(ENVELOPE, "Body");
		for (Node n = bodies.getLength() > 0 ? bodies.item(0).getFirstChild() : null; n != null; n = n.getNextSibling()) {
			if (n instanceof Element && NAMESPACE.equals(n.getNamespaceURI())) {
				return (Element) n;
			}
		}
		throw new IllegalArgumentException("No operation of " + NAMESPACE + " in the request");
	}

	private static String child(Element operation, String name) {
		NodeList list = operation.getElementsByTagNameNS("*", name);
		if (list.getLength() == 0) {
			list = operation.getElementsByTagName(name);
		}
		if (list.getLength() == 0) {
			throw new IllegalArgumentException("Parameter " + name + " is missing");
		}
		return list.item(0).getTextContent();
	}

	/** Undoes CipherSF: Base64 of IV + AES-128/CBC/PKCS5, key = first 16 bytes of SHA-256(key text). */
	static String decrypt(String text, String keyText) throws Exception {
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8)), 16);
		byte[] data = Base64.getDecoder().decode(text.trim());
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
		return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
