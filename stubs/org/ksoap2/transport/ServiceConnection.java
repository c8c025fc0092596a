/*
 * Stand-in for ksoap2-android (org.ksoap2), which no registry here serves: the HTTP
 * connection of the last call.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ServiceConnection {

    private final HttpURLConnection connection;

    ServiceConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void disconnect() throws IOException {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
