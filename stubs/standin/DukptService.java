/*
 * Stand-in for the DUKPT decryption service (the .NET "Service1" SOAP service that
 * com.sf.cipher.DukptMethod calls through org.tempuri.Service1Soap), which can't be had here.
 * An HTTP server answering the SOAP 1.1 operation getData(sData, sKSN, sIPEK): from the given
 * initial key (IPEK) and the KSN it derives the KSN's session key and its data variant (ANSI
 * X9.24-1 DUKPT), decrypts sData (hex, TDES-CBC, zero IV) and answers the clear data in hex, or a
 * text starting with "Error" when it can't.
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

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DukptService {

	private static final byte[] KEY_MASK = hex("C0C0C0C000000000C0C0C0C000000000");
	private static final byte[] DATA_VARIANT = hex("0000000000FF00000000000000FF0000");

	private final HttpServer server;

	private DukptService(HttpServer server) {
		this.server = server;
	}

	/** Starts the service on 127.0.0.1:port; the SOAP endpoint is any path on it. */
	public static DukptService start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", DukptService::handle);
		server.start();
		return new DukptService(server);
	}

	public void stop() {
		server.stop(0);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String result;
		try {
			Document request = parse(exchange.getRequestBody());
			result = getData(text(request, "sData"), text(request, "sKSN"), text(request, "sIPEK"));
		} catch (Exception e) {
			result = "Error: " + e.getMessage();
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<getDataResponse xmlns=\"http://tempuri.org/\"><getDataResult>" + result
				+ "</getDataResult></getDataResponse></soap:Body></soap:Envelope>";
		byte[] body = envelope.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Document parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(in);
	}

	private static String text(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagNameNS("*", name);
		if (nodes.getLength() == 0)
			throw new IllegalArgumentException("falta " + name);
		return nodes.item(0).getTextContent().trim();
	}

	/** The operation: sData and the answer in hex, sKSN 10 bytes in hex, sIPEK the initial key (16 bytes). */
	static String getData(String data, String ksnHex, String keyHex) throws Exception {
		byte[] ksn = hex(ksnHex);
		byte[] key = hex(keyHex);
		byte[] cipherText = hex(data);
		if (ksn.length != 10 || key.length != 16)
			return "Error: KSN o llave de longitud no valida";
		if (cipherText.length == 0 || cipherText.length % 8 != 0)
			return "Error: dato de longitud no valida";
		byte[] dataKey = dataKey(sessionKey(key, ksn));
		Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, tdesKey(dataKey), new IvParameterSpec(new byte[8]));
		return toHex(cipher.doFinal(cipherText));
	}

	/** Session key: one non-reversible key generation per counter bit set, from the highest down. */
	static byte[] sessionKey(byte[] ipek, byte[] ksn) throws Exception {
		byte[] key = ipek.clone();
		byte[] reg = new byte[8];
		System.arraycopy(ksn, 2, reg, 0, 8);
		int counter = (ksn[7] & 0x1F) << 16 | (ksn[8] & 0xFF) << 8 | (ksn[9] & 0xFF);
		reg[5] &= (byte) 0xE0;
		reg[6] = 0;
		reg[7] = 0;
		for (int bit = 1 << 20; bit != 0; bit >>>= 1) {
			if ((counter & bit) == 0)
				continue;
			reg[5] |= (byte) (bit >>> 16);
			reg[6] |= (byte) (bit >>> 8);
			reg[7] |= (byte) bit;
			key = generateKey(key, reg);
		}
		return key;
	}

	private static byte[] generateKey(byte[] key, byte[] reg) throws Exception {
		byte[] right = halfKey(key, reg);
		byte[] left = halfKey(xor(key, KEY_MASK), reg);
		byte[] next = new byte[16];
		System.arraycopy(left, 0, next, 0, 8);
		System.arraycopy(right, 0, next, 8, 8);
		return next;
	}

	/** (reg xor right half) DES-encrypted under the left half, xor the right half. */
	private static byte[] halfKey(byte[] key, byte[] reg) throws Exception {
		byte[] kr = new byte[8];
		System.arraycopy(key, 8, kr, 0, 8);
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
		return xor(des.doFinal(xor(reg, kr)), kr);
	}

	/** Data encryption key: the data variant, each half then TDES-encrypted under that variant. */
	static byte[] dataKey(byte[] sessionKey) throws Exception {
		byte[] variant = xor(sessionKey, DATA_VARIANT);
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, tdesKey(variant));
		return cipher.doFinal(variant);
	}

	private static SecretKeySpec tdesKey(byte[] key16) {
		byte[] key24 = new byte[24];
		System.arraycopy(key16, 0, key24, 0, 16);
		System.arraycopy(key16, 0, key24, 16, 8);
		return new SecretKeySpec(key24, "DESede");
	}

	private static byte[] xor(byte[] a, byte[] b) {
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = (byte) (a[i] ^ b[i]);
		return r;
	}

	private static byte[] hex(String s) {
		if (s.length() % 2 != 0)
			throw new IllegalArgumentException("hexadecimal no valido");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i += 2)
			out.write(Integer.parseInt(s.substring(i, i + 2), 16));
		return out.toByteArray();
	}

	private static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}
}
