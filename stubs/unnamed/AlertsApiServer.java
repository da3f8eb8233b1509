/*
 * Stand-in for the app's API server, which can't be had here: an HTTP server on 127.0.0.1 at a
 * free port whose GET /alerts answers the alerts its caller put in `alerts`.
 */
package unnamed;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;

public final class AlertsApiServer implements Closeable {

    public final JSONArray alerts = new JSONArray();
    private final HttpServer server;

    public AlertsApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/alerts", exchange -> {
            byte[] body = alerts.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
    }

    /**
     * The base URL that scheduleAlerts takes.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
