package com.torvetix.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpUtilsTest {

    private HttpServer server;
    private byte[] logo;

    @Before
    public void startServer() throws IOException {
        logo = new byte[20000];
        for (int i = 0; i < logo.length; i++) {
            logo[i] = (byte) (i * 31);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/ticket.txt", "text/plain; charset=UTF-8", 200, "Comisión: $5.00".getBytes(StandardCharsets.UTF_8));
        serve("/latin.txt", "text/plain", 200, "Señal".getBytes(StandardCharsets.ISO_8859_1));
        serve("/logo.png", "image/png", 200, logo);
        serve("/missing.txt", "text/plain", 404, "no".getBytes(StandardCharsets.US_ASCII));
        serve("/chunked.bin", "application/octet-stream", 200, null);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void fetchesATextAndABinaryFile() throws IOException {
        assertEquals("Comisión: $5.00", HttpUtils.getTextFile(url("/ticket.txt")));
        assertArrayEquals(logo, HttpUtils.getBinaryFile(url("/logo.png")));
    }

    @Test
    public void readsLatin1WithoutCharsetAndRefusesAnErrorStatusOrAnUnknownLength() throws IOException {
        assertEquals("Señal", HttpUtils.getTextFile(url("/latin.txt")));
        assertThrows(IOException.class, () -> HttpUtils.getTextFile(url("/missing.txt")));
        assertThrows(IOException.class, () -> HttpUtils.getBinaryFile(url("/chunked.bin")));
    }

    /** body null: sent chunked, with no length. */
    private void serve(String path, String type, int status, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body == null ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? logo : body);
            }
        });
    }

    private URL url(String path) throws IOException {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }
}
