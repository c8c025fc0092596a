package com.torvetix.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {

	/** Default encoding to interprete web */
	private static final String DEFAULT_ENCODING = "ISO-8859-1";

	/**
	 * Retrieve the file denoted by this URL.
	 * 
	 * @param url
	 *            source
	 * @return text representation of file
	 * @throws IOException
	 *             IO problem
	 */
	public static String getTextFile(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// get response code
		int response = connection.getResponseCode();
		// Any status other than 200 is rejected before the body is read.
		if (response != HttpURLConnection.HTTP_OK) {
			throw new IOException("Wrong response code. Got " + response
					+ ", expected " + HttpURLConnection.HTTP_OK);
		}
		// get encoding from header
		String header = connection.getContentType();
		String encoding = DEFAULT_ENCODING;
		String charset = "charset=";
		// Everything after charset= is taken as the encoding, e.g. "text/html; charset=UTF-8"
		// gives UTF-8. Without it, ISO-8859-1 is used.
		int index = header == null ? -1 : header.indexOf(charset);
		if (index != -1) {
			index += charset.length();
			encoding = header.substring(index);
		}
		InputStream in = new BufferedInputStream(connection.getInputStream());
		try {
			Reader r = new InputStreamReader(in, encoding);
			int c;
			StringBuilder sb = new StringBuilder();
			while ((c = r.read()) != -1) {
				sb.append((char) c);
			}
			r.close();
			return sb.toString();
		} finally {
			in.close();
		}
	}

	/**
	 * Retrieves the file denoted by this URL.
	 * 
	 * @param url
	 *            source
	 * @return binary representation of file
	 * 
	 * @throws IOException
	 *             IO problem
	 */
	public static byte[] getBinaryFile(URL url) throws IOException {
		URLConnection conn = url.openConnection();
		// get expected length
		int length = conn.getContentLength();
		// An unknown length of -1 is refused, because the loop below needs a known byte count.
		if (length < 0) {
			throw new IOException("Unknown content length: " + length);
		}
		InputStream in = null;
		try {
			// read data
			in = new BufferedInputStream(conn.getInputStream());
			byte[] buffer = new byte[8192];
			ByteArrayOutputStream data = new ByteArrayOutputStream(
					Math.min(length, buffer.length));
			int index = 0;
			while (index < length) {
				// Never asks for more than remains. For 20000 bytes, reads take at most 8192,
				// 8192, then 3616.
				int nread = in.read(buffer, 0,
						Math.min(buffer.length, length - index));
				if (nread == -1)
					break;
				data.write(buffer, 0, nread);
				index += nread;
			}
			// A stream that ends early is an error, not a short result.
			if (index != length) {
				throw new IOException("Only read " + (index)
						+ " bytes; Expected " + length + " bytes");
			}
			return data.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
}
